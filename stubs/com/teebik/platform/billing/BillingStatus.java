package com.teebik.platform.billing;

/** Stand-in for the Teebik SDK's third-party billing statuses. */
public enum BillingStatus {
	SUCCESS, FAIL, CANCEL
}
