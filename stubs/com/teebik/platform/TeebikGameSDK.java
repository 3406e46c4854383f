package com.teebik.platform;

import android.app.Activity;
import android.util.Log;

import com.teebik.billing.BillingUtils;
import com.teebik.platform.bean.AppflyerEvent;
import com.teebik.platform.comm.BillingReceiver;
import com.teebik.platform.comm.NoticeReceiver;

import java.util.Map;

/**
 * Stand-in for the Teebik game SDK (sign-in and billing, not rebuilt): it logs what it is given,
 * signs nobody in and answers every payment unpaid.
 */
public class TeebikGameSDK {
	private static final TeebikGameSDK instance = new TeebikGameSDK();

	public static TeebikGameSDK getInstance() {
		return instance;
	}

	private static void log(String text) {
		Log.i("TeebikGameSDK", text);
	}

	public void initialize(Activity activity, String appId, int mode) {
		log("initialize " + appId + " " + mode);
	}

	/** There is no saved account to sign in with: notice 9. */
	public void login(Activity activity) {
		log("login");
		NoticeReceiver.send(activity, 9);
	}

	/** Nobody signs in here: notice 1, login failed. */
	public void regularLogin(Activity activity) {
		log("regularLogin");
		NoticeReceiver.send(activity, 1);
	}

	public void showNavigationbar(Activity activity) {
		log("showNavigationbar");
	}

	public void invisibleNavigationbar(Activity activity) {
		log("invisibleNavigationbar");
	}

	public void onDestoryNavigationbar(Activity activity) {
		log("onDestoryNavigationbar");
	}

	public void showInfoBoard(Activity activity) {
		log("showInfoBoard");
	}

	public void setGameServer(Activity activity, String url) {
		log("setGameServer " + url);
	}

	public void setPaymentFinishCloseView(boolean close) {
		log("setPaymentFinishCloseView " + close);
	}

	public void pay(Activity activity, BillingUtils billingUtils, String productId) {
		log("pay " + productId);
		BillingReceiver.send(activity, 1, "unpaid " + productId);
	}

	public void reportGamePlay(Activity activity, String serverId, String roleId) {
		log("reportGamePlay " + serverId + " " + roleId);
	}

	public void reportEvent(AppflyerEvent event, Map<String, Object> eventValues) {
		log("reportEvent " + event + " " + eventValues);
	}
}
