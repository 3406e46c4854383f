package com.teebik.platform.comm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.teebik.platform.listener.NoticeListener;

/** Stand-in for the Teebik SDK's notice receiver: sign-in answers come as this broadcast's status. */
public class NoticeReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.teebik.platform.NOTICE";
	private final Activity activity;
	private final NoticeListener listener;

	public NoticeReceiver(Activity activity, NoticeListener listener) {
		this.activity = activity;
		this.listener = listener;
		activity.registerReceiver(this, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
	}

	public static void send(Context context, int status) {
		context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName()).putExtra("status", status));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		listener.noticeResult(intent.getIntExtra("status", -1));
	}

	public void onDestory() {
		activity.unregisterReceiver(this);
	}
}
