package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for AppsFlyer's attribution SDK (an ad service, not rebuilt): it logs what it is given. */
public class AppsFlyerLib {
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	private static void log(String text) {
		Log.i("AppsFlyerLib", text);
	}

	public void setImeiData(String imei) {
		log("setImeiData " + imei);
	}

	public void setAndroidIdData(String androidId) {
		log("setAndroidIdData " + androidId);
	}

	public void startTracking(Application application, String devKey) {
		log("startTracking " + devKey);
	}

	public void setCustomerUserId(String uid) {
		log("setCustomerUserId " + uid);
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		// This stub only logs, unlike AppsFlyer's SDK, which sends the event and its values to
		// AppsFlyer.
		log("trackEvent " + eventName + " " + eventValues);
	}
}
