package com.teebik.billing;

import android.app.Activity;

import com.teebik.android.trivialdrivesample.util.IabHelper;

/** Stand-in for the Teebik SDK's billing holder: it keeps the in-app billing helper. */
public class BillingUtils {
	private final IabHelper helper;

	public BillingUtils(Activity activity) {
		helper = new IabHelper(activity);
	}

	public IabHelper IabHelper() {
		return helper;
	}
}
