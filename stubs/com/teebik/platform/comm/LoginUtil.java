package com.teebik.platform.comm;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the Teebik SDK's account holder: nobody is signed in, so uid and token are null. */
public class LoginUtil {
	private static final LoginUtil instance = new LoginUtil();

	public static LoginUtil getInstance() {
		return instance;
	}

	/** The account exit notice, 4. */
	public void logout(Activity activity) {
		NoticeReceiver.send(activity, 4);
	}

	public String getUid(Context context) {
		return null;
	}

	public String getToken(Context context) {
		return null;
	}
}
