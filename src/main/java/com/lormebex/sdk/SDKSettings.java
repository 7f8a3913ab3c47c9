package com.lormebex.sdk;

import android.content.Context;

import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.util.ResourceUtil;

/**
 * The SDK's switches, held by GumpSDK.getSettings().
 */
public class SDKSettings {

	/** Talk to the development server instead of the live one. */
	public boolean isDebug = false;
	/**
	 * Public, so the host can set it directly or through setScreenLandscape; both write the same
	 * field.
	 */
	public boolean isScreenLandscape = false;
	/**
	 * Off until the host calls setFBEnable; unlike Google, nothing about the device is checked.
	 */
	private boolean fbEnable = false;
	private boolean vkEnable = false;

	/** Shows or hides the SDK's debug log output. */
	public static void enableDebugLogging(boolean enable) {
		GumpLog.setDebugEnabled(enable);
	}

	public void setFBEnable(boolean enable) {
		fbEnable = enable;
	}

	public boolean isFbEnable() {
		return fbEnable;
	}

	public void setVkEnable(boolean enable) {
		vkEnable = enable;
	}

	public boolean isVkEnable() {
		return vkEnable;
	}

	/** Google sign-in is offered where the Google Play Store is installed. */
	public boolean isGoogleEnable() {
		// Checked on every call, so a Play Store installed or removed later is seen; false while
		// the SDK has no application context.
		Context context = GumpSDK.getApplicationContext();
		return context != null && DeviceUtils.isGooglePlayInstalled(context);
	}

	public void setScreenLandscape(boolean landscape) {
		isScreenLandscape = landscape;
	}

	/** The sign-in screen shows a logo when the app ships a drawable named "logo". */
	public boolean isShowLogo() {
		Context context = GumpSDK.getApplicationContext();
		return context != null && ResourceUtil.getDrawableId(context, "logo") != 0;
	}

	/** The path segment of the payment pages. */
	public String getPaymentVersion() {
		return "/v2";
	}
}
