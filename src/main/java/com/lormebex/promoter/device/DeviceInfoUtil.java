package com.lormebex.promoter.device;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class DeviceInfoUtil {

	/**
	 * The phone's device id, or the Android id where there is no phone or no permission for it.
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			id = null;
		}
		// Falls back when the id is empty as well as when it is null. The Android id it falls back
		// to may itself be null.
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}
}
