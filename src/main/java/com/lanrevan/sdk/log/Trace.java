/*
 * Writes the pay SDK's info messages to the Android log under one tag.
 */
package com.lanrevan.sdk.log;

import android.util.Log;

/**
 * The pay SDK's log.
 */
public final class Trace {
	private static final String TAG = "BluePay";

	private Trace() {
	}

	public static void i(String message) {
		Log.i(TAG, message);
	}
}
