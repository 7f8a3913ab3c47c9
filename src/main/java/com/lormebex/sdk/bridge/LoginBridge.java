package com.lormebex.sdk.bridge;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

/** A third-party login (VK) that PassportLoginManager loads by name when it is switched on. */
public interface LoginBridge {
	void init(Activity context);

	/**
	 * Stores the activity that later logins and results use. VKLoginBridgeImpl needs it set before
	 * login.
	 */
	void refreshContext(Activity context);

	/**
	 * In VKLoginBridgeImpl, showLoading false marks a silent login that interruptAutoLogin may
	 * cancel.
	 */
	void login(Fragment fragment, boolean showLoading);

	/**
	 * Returns true when the bridge consumed the result.
	 */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data);

	void interruptAutoLogin(boolean interrupt);
}
