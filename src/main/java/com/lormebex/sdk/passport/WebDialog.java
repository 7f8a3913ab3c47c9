package com.lormebex.sdk.passport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormebex.sdk.GumpConstants;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.google.GoogleAccessToken;
import com.lormebex.sdk.util.GumpLog;

/**
 * A dialog with the vendor's Facebook (type 5) or Google (type 8) sign-in page. Each redirect back
 * to the SDK's base URL goes through the ErrorParser; a redirect that carries a "token"
 * ("token_expiresSeconds") stores it as the current token of its provider and finishes the login
 * through PassportLoginManager; one that carries an "error" (and no token) ends it with that error,
 * also where no ErrorParser is set. The listener hears of the end: the redirect's values, or the error
 * (the user closing the dialog is an access-denied error).
 */
public class WebDialog extends Dialog {

	private static final String TAG = "WebDialog";

	public interface ErrorParser {
		/** The error that the redirect address tells of, or null. */
		Exception parseError(String url);
	}

	public interface OnCompleteListener {
		void onComplete(Bundle values, AccessTokenException error);
	}

	public static class Builder {
		private final Context context;
		private ErrorParser errorParser;
		private OnCompleteListener listener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setErrorParser(ErrorParser errorParser) {
			this.errorParser = errorParser;
			return this;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		/** type: GumpPreference.ACCOUNT_TYPE_FB (5) or ACCOUNT_TYPE_GOOGLE (8). */
		public WebDialog create(int type) {
			return new WebDialog(context, type, errorParser, listener);
		}
	}

	private final int type;
	private final ErrorParser errorParser;
	private final OnCompleteListener listener;
	private WebView webView;
	/**
	 * Guards complete so the listener hears of the end only once, whichever comes first: a
	 * redirect, a load error or a cancel.
	 */
	private boolean completed = false;

	private WebDialog(Context context, int type, ErrorParser errorParser, OnCompleteListener listener) {
		super(context);
		this.type = type;
		this.errorParser = errorParser;
		this.listener = listener;
		// finishLogin needs the owner activity. With a non-Activity context the token is still
		// stored, but the login is not finished.
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
	}

	/** The sign-in page's address for this dialog's type. */
	public String getLoginUrl() {
		String path = type == GumpPreference.ACCOUNT_TYPE_GOOGLE ? GumpConstants.GOOGLE_LOGIN_PATH
				: GumpConstants.FACEBOOK2_LOGIN_PATH;
		return Uri.parse(GumpConstants.getBaseUrl() + path).buildUpon()
				.appendQueryParameter(GumpConstants.ParamKeys.KEY_APP_ID, GumpSDK.appId)
				.appendQueryParameter(GumpConstants.ParamKeys.KEY_APP_KEY, GumpSDK.appKey)
				.appendQueryParameter(GumpConstants.ParamKeys.KEY_FROM, "android")
				.build().toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation passes through here, so the method always returns true.
				// Addresses that do not end the sign-in are loaded in this same WebView.
				if (!handleRedirect(url)) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A failed page load ends the sign-in as a general error.
				AccessTokenException error = new AccessTokenException(description);
				error.setType(AccessTokenException.TYPE_OTHER);
				complete(null, error);
			}
		});
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Sized after setContentView, once the window exists.
		updateLayout();
		webView.loadUrl(getLoginUrl());
	}

	/**
	 * Looks at one redirect; true when it ended the sign-in (with an error or a token).
	 */
	boolean handleRedirect(String url) {
		// Pages outside the SDK's base URL just load, and only redirects back to it are read.
		if (!url.startsWith(GumpConstants.getBaseUrl())) {
			return false;
		}
		// The parser runs before the token check, so an error it finds wins even when the redirect
		// also carries a token.
		Exception parsed = errorParser == null ? null : errorParser.parseError(url);
		if (parsed != null) {
			complete(null, parsed instanceof AccessTokenException ? (AccessTokenException) parsed
					: new AccessTokenException(parsed.getMessage()));
			return true;
		}
		Bundle values = new Bundle();
		Uri uri = Uri.parse(url);
		// Each query parameter becomes a string in the bundle handed to the listener. For a
		// repeated name only the first value is kept.
		for (String name : uri.getQueryParameterNames()) {
			values.putString(name, uri.getQueryParameter(name));
		}
		String token = values.getString("token");
		if (TextUtils.isEmpty(token)) {
			// With no token and no error this is not the final redirect, so the page goes on
			// loading.
			if (values.containsKey("error")) {
				complete(null, new AccessTokenException(values.getString("error")));
				return true;
			}
			return false;
		}
		// A token string that cannot be read ends the sign-in with that error, before any login
		// call.
		try {
			if (type == GumpPreference.ACCOUNT_TYPE_GOOGLE) {
				GoogleAccessToken.setCurrentAccessToken(GoogleAccessToken.createAccessTokenFromString(token));
			} else {
				FBAccessToken.setCurrentAccessToken(FBAccessToken.createAccessTokenFromString(token));
			}
		} catch (AccessTokenException e) {
			complete(null, e);
			return true;
		}
		// The token must already be current here, because loginWithGoogle and loginWithFacebook
		// read the current token.
		finishLogin();
		complete(values, null);
		return true;
	}

	private void finishLogin() {
		final Activity activity = getOwnerActivity();
		if (activity == null) {
			return;
		}
		PassportCallback callback = new PassportCallback() {
			@Override
			public void onResult(boolean success, Object... results) {
				// Only result 0 closes the owner activity, and any other code leaves it open.
				if (success && Integer.valueOf(0).equals(results[0])) {
					activity.finish();
				}
			}
		};
		if (type == GumpPreference.ACCOUNT_TYPE_GOOGLE) {
			// getInstance also makes this dialog's owner the manager's stored activity.
			PassportLoginManager.getInstance(activity).loginWithGoogle(callback);
		} else {
			PassportLoginManager.getInstance(activity).loginWithFacebook(callback);
		}
	}

	private void complete(Bundle values, AccessTokenException error) {
		if (completed) {
			return;
		}
		completed = true;
		GumpLog.debug(TAG, "sign-in ended" + (error == null ? "" : ": " + error.getMessage()));
		// complete can also run from cancel or a load error, so dismiss only while the dialog is
		// showing.
		if (isShowing()) {
			dismiss();
		}
		if (listener != null) {
			listener.onComplete(values, error);
		}
	}

	@Override
	public void cancel() {
		// complete runs first, so the listener sees the access-denied error. If the sign-in has
		// already ended, this call is ignored.
		complete(null, new AccessTokenException(AccessTokenException.TYPE_ACCESS_DENIED));
		super.cancel();
	}

	/** Sizes the dialog to the screen as it is now (after a rotation too). */
	public void updateLayout() {
		Window window = getWindow();
		if (window == null) {
			return;
		}
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		// Sets each side to 90% of the screen, e.g. 1080x1920 gives 972x1728. Multiplying before
		// dividing keeps the integer result exact.
		window.setLayout(metrics.widthPixels * 9 / 10, metrics.heightPixels * 9 / 10);
	}
}
