/*
 * Picks the first login screen from the "action_type" intent extra. A value of -1 adds
 * SignContainerFragment. Any other value goes to showLoginAction, which opens a provider dialog
 * when the FB_WEB or GOOGLE token is absent or expired, and otherwise shows a
 * LoadingDialogFragment that is given the type. The Back key pops the fragment back stack first;
 * only when the stack is empty does it tell the static loginListener that login was cancelled
 * before the default handling runs.
 */
package com.lormebex.sdk;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.lormebex.sdk.a.dialog.FacebookDialogFragment;
import com.lormebex.sdk.a.dialog.GoogleDialogFragment;
import com.lormebex.sdk.a.dialog.LoadingDialogFragment;
import com.lormebex.sdk.a.dialog.SignContainerFragment;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.passport.google.GoogleAccessToken;
import com.lormebex.sdk.passport.fb.FBAccessToken;

/**
 * Hosts the login flow: resumes the last login type if one is given,
 * otherwise shows the sign-in container.
 */
public class ContainerActivity extends FragmentActivity {

	private static final String TAG = "Nova Passport in ContainerActivity";

	public static final String USER_ID = "userId";
	public static final String ACCOUNT_TYPE = "accountType";
	public static final String SESSION_KEY = "sessionKey";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation comes from the shared SDKSettings and is set before the layout is inflated.
		this.setRequestedOrientation(GumpSDK.getSettings().isScreenLandscape ? 
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// -1 is used when the extra is missing; GumpSDK.openContainer fills it from the stored
		// login type, which is -1 after logout.
		int lastType = getIntent().getIntExtra("action_type", -1);
		setContentView(ResourceUtil.getLayoutId(this, "login_container"));
		GumpLog.debug(TAG, "Last login Type=" + lastType);
		// The early return keeps the sign container from being added on top of the login dialog.
		if (lastType != -1) {
			showLoginAction(lastType);
			return;
		}
		showSignContainer(lastType);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if(keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
			handled = true;
		} else {
			// The cancel callback fires before super handles Back, which usually finishes this
			// activity.
			if(keyCode == KeyEvent.KEYCODE_BACK && GumpSDK.loginListener != null)  GumpSDK.loginListener.onLoginCanceled();
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void showSignContainer(int lastType) {
		// The tag lookup finds the fragment the fragment manager restored after recreation, so a
		// second container is not stacked on it.
		Fragment signContainer = getSupportFragmentManager()
				.findFragmentByTag(SignContainerFragment.CONTAINER_TAG);
		if (signContainer == null) {
			signContainer = new SignContainerFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.add(ResourceUtil.getViewId(this, "login_root"), signContainer,
							SignContainerFragment.CONTAINER_TAG).commit();
		} 
	}

	private void showLoginAction(int lastType) {
		// A missing or expired token forces a new provider login; a valid token falls through to
		// the loading dialog with that type.
		if(lastType == GumpPreference.ACCOUNT_TYPE_FB_WEB 
				&& (FBAccessToken.getCurrentAccessToken() == null ||
				FBAccessToken.getCurrentAccessToken().isExpired())) {
			FacebookDialogFragment facebookDialog = new FacebookDialogFragment();
			facebookDialog.show(getSupportFragmentManager(), "fb_token_refresh");
		} else if (lastType == GumpPreference.ACCOUNT_TYPE_GOOGLE
				&& (GoogleAccessToken.getCurrentAccessToken() == null || GoogleAccessToken.getCurrentAccessToken().isExpired())) {
			GoogleDialogFragment googleFragment = new GoogleDialogFragment();
			googleFragment.show(getSupportFragmentManager(), "google_login");
		} else {
			// The dialog is retained across recreation, so this lookup can find it and show it
			// again instead of creating a duplicate.
			LoadingDialogFragment loadingDialog = (LoadingDialogFragment) getSupportFragmentManager()
					.findFragmentByTag("loging");
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialogFragment();
				loadingDialog.setRetainInstance(true);
				Bundle args = new Bundle();
				// The loading dialog reads the login type from the "actionType" argument.
				args.putInt("actionType", lastType);
				loadingDialog.setArguments(args);
				loadingDialog.show(getSupportFragmentManager(), "loging");
			} else {
				getSupportFragmentManager().beginTransaction().show(loadingDialog).commit();
			}
		}
	}

}
