package com.teebik.platform.listener;

import com.teebik.android.trivialdrivesample.util.IabResult;
import com.teebik.android.trivialdrivesample.util.Purchase;
import com.teebik.platform.bean.BillingResult;
import com.teebik.platform.billing.BillingStatus;

/** Stand-in for the Teebik SDK's billing callback. */
public interface BillingResultListener {
	void billingResult(Purchase purchase, IabResult result);

	void thirdPartyBillingResult(BillingStatus status, BillingResult ret);
}
