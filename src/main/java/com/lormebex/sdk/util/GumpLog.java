package com.lormebex.sdk.util;

import android.util.Log;

/**
 * The SDK's log. Debug output (debug, log) shows only while debug logging is on
 * (SDKSettings.enableDebugLogging); info, warnings and errors always show.
 */
public class GumpLog {

	/**
	 * volatile so a change made on one thread is seen by logging on every other thread.
	 */
	private static volatile boolean debugEnabled = false;

	public static void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}

	public static void debug(String tag, String msg) {
		if (debugEnabled) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Same as debug.
	 */
	public static void log(String tag, String msg) {
		debug(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * Same as error.
	 */
	public static void e(String tag, String msg) {
		error(tag, msg);
	}
}
