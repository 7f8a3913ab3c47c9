package com.lormebex.sdk.passport.google;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lormebex.sdk.DefaultRestClient;
import com.lormebex.sdk.GumpConstants;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.LoginResult;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.parser.JsonParser;
import com.lormebex.sdk.passport.AccessToken;
import com.lormebex.sdk.passport.EmptyAccessToken;
import com.lormebex.sdk.util.GumpLog;

import org.json.JSONObject;

/**
 * Google sign-in with a token from the vendor's Google page: checks it on the server
 * (/google/clientChecklogin.do) and logs the user in as account type 8.
 */
public class GoogleLoginHelper {
	private static final String TAG = "GoogleLoginHelper";

	private final Activity activity;
	private LoginTask loginTask;

	public interface GoogleLoginListener {
		/** 0 when logged in, -1 otherwise. */
		void onLoginResult(int result);
	}

	public GoogleLoginHelper(Activity activity) {
		this.activity = activity;
	}

	public void login(String token, GoogleLoginListener listener) {
		// A call made while a check is running is dropped, and its listener is never called.
		if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
			GumpLog.info(TAG, "Google login is being checked, the task is duplicated.");
			return;
		}
		loginTask = new LoginTask(token, listener);
		loginTask.execute();
	}

	/** Clears the stored Google token. */
	public static void logout(Activity activity) {
		// Clears only the token. Unlike the Facebook logout, no cookies are touched.
		GoogleAccessToken.setCurrentAccessToken(new EmptyAccessToken(AccessToken.TokenProvider.GOOGLE_TOKEN));
	}

	/**
	 * An AsyncTask runs once, so login creates a new one for each accepted call.
	 */
	private class LoginTask extends AsyncTask<Void, Void, ApiResponse> {
		private final String token;
		private final GoogleLoginListener listener;

		LoginTask(String token, GoogleLoginListener listener) {
			this.token = token;
			this.listener = listener;
		}

		@Override
		protected ApiResponse doInBackground(Void... voids) {
			// Background thread. Without device info no request is sent, and null means failure.
			String deviceInfo = DefaultRestClient.getDeviceInfo(activity);
			if (TextUtils.isEmpty(deviceInfo)) {
				return null;
			}
			return DefaultRestClient.createDefaultClient()
					.path(GumpConstants.GOOGLE_CLIENT_CHECK_LOGIN_PATH)
					.param(GumpConstants.ParamKeys.KEY_DEVICE_ID, deviceInfo)
					.param(GumpConstants.ParamKeys.KEY_APP_ID, GumpSDK.appId)
					.param(GumpConstants.ParamKeys.KEY_APP_KEY, GumpSDK.appKey)
					.param("token", token)
					.param(GumpConstants.ParamKeys.KEY_FROM, "android")
					.execute();
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			// Runs on the main thread. A missing response and an unparsable result both count as
			// failure.
			LoginResult result = response == null ? null : JsonParser.parseLoginResult((JSONObject) response.getData());
			if (result == null) {
				logout(activity);
				if (listener != null) {
					listener.onLoginResult(-1);
				}
				return;
			}
			// Preferences and productId are set before the listeners run, so they see the new
			// login.
			GumpPreference.getInstance(activity).setLoginType(GumpPreference.ACCOUNT_TYPE_GOOGLE);
			GumpPreference.getInstance(activity).setLastLoginType(GumpPreference.ACCOUNT_TYPE_GOOGLE);
			GumpPreference.getInstance(activity).setQuickUname(result.userName);
			GumpSDK.productId = result.uid;
			if (GumpSDK.loginListener != null) {
				GumpUser user = new GumpUser();
				user.setAccountType(GumpPreference.ACCOUNT_TYPE_GOOGLE);
				user.setSessionKey(result.sessionKey);
				user.setUid(result.uid);
				GumpSDK.loginListener.onLoginSuccess(user);
			}
			if (listener != null) {
				listener.onLoginResult(0);
			}
		}
	}
}
