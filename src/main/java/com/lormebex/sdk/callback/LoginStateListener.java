package com.lormebex.sdk.callback;

import com.lormebex.sdk.bean.GumpUser;

/** The host app's listener for login and logout. */
public interface LoginStateListener {
	void onLoginSuccess(GumpUser user);

	void onLoginFailed(int error, String message);

	void onLoginCanceled();

	void onLogout();
}
