package com.teebik.platform.comm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.teebik.android.trivialdrivesample.util.IabResult;
import com.teebik.platform.bean.BillingResult;
import com.teebik.platform.billing.BillingStatus;
import com.teebik.platform.listener.BillingResultListener;

/**
 * Stand-in for the Teebik SDK's billing receiver: a broadcast with a BillingStatus name is a
 * third-party result, one with a response code and message an in-app billing result.
 */
public class BillingReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.teebik.platform.BILLING";
	private final Activity activity;
	private final BillingResultListener listener;

	public BillingReceiver(Activity activity, BillingResultListener listener) {
		this.activity = activity;
		this.listener = listener;
		activity.registerReceiver(this, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
	}

	public static void send(Context context, int response, String message) {
		context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
				.putExtra("response", response).putExtra("message", message));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String status = intent.getStringExtra("status");
		if (status != null) {
			listener.thirdPartyBillingResult(BillingStatus.valueOf(status), new BillingResult());
		} else {
			listener.billingResult(null, new IabResult(intent.getIntExtra("response", 1), intent.getStringExtra("message")));
		}
	}

	public void onDestory() {
		activity.unregisterReceiver(this);
	}
}
