package com.lormebex.sdk.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * What the SDK reads from the device.
 */
public class DeviceUtils {

	private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";
	private static final String PREFS = "gump_device";

	/**
	 * The phone's device id; without one (no phone, or no permission) the Android id; without that
	 * an id made once and kept in the app's preferences. Never empty.
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm == null ? null : tm.getDeviceId();
		} catch (RuntimeException e) {
			// no phone permission or no telephony: fall back below
		}
		// isEmpty treats null and "" alike.
		if (TextUtils.isEmpty(id)) {
			id = getAndroidId(context);
		}
		if (TextUtils.isEmpty(id)) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			id = prefs.getString("uuid", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				// commit() writes synchronously, so later calls return this same id.
				prefs.edit().putString("uuid", id).commit();
			}
		}
		return id;
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// False when there is no connectivity service or no active network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The mobile network's operator code (MCC+MNC), empty without one. */
	public static String getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony service the result is "", never null.
		String op = tm == null ? null : tm.getNetworkOperator();
		return op == null ? "" : op;
	}

	/** Whether the Google Play Store is installed. */
	public static boolean isGooglePlayInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GOOGLE_PLAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Only checks that the Play Store package is installed.
	 */
	public static boolean isGooglePlayAvailable(Context context) {
		return isGooglePlayInstalled(context);
	}

	public static boolean isValidEmail(String email) {
		// False for null or empty input.
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** The device's Google accounts; none without the permission to read them. */
	public static List<Account> getAccounts(Context context) {
		try {
			// Copied into an ArrayList because Arrays.asList is fixed-size; callers may add to or
			// remove from the result.
			return new ArrayList<Account>(Arrays.asList(AccountManager.get(context).getAccountsByType("com.google")));
		} catch (SecurityException e) {
			return new ArrayList<Account>();
		}
	}
}
