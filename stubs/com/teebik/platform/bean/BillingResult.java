package com.teebik.platform.bean;

/** Stand-in for the Teebik SDK's third-party billing result. */
public class BillingResult {
}
