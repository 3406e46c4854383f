package com.teebik.android.trivialdrivesample.util;

import android.content.Context;
import android.content.Intent;

import com.teebik.platform.comm.BillingReceiver;

/** Stand-in for the in-app billing helper (billing is not rebuilt): every store result is unpaid. */
public class IabHelper {
	private final Context context;

	public IabHelper(Context context) {
		this.context = context;
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// This ignores requestCode and data, whereas TrivialDrive's helper rejects other request
		// codes.
		BillingReceiver.send(context, 1, "unpaid result " + resultCode);
	}
}
