package com.teebik.platform.billing;

import android.app.Activity;

/** Stand-in for the Teebik SDK's exit handler: it closes the game. */
public class ExitHandler {
	private static final ExitHandler instance = new ExitHandler();

	public static ExitHandler getInstance() {
		return instance;
	}

	public void onDestory(Activity activity) {
		activity.finish();
	}
}
