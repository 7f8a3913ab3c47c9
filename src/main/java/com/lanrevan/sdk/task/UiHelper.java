package com.lanrevan.sdk.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.IPayCallback;

/**
 * The tasks' UI: the loading dialog, their dialogs, result delivery on the UI thread, and the
 * waits between order polls.
 */
final class UiHelper {
	/** PayPollTask's wait before each further poll, in ms, indexed by the polls left. */
	static int[] retryDelays = { 0, 30000, 20000, 15000, 10000, 5000, 5000 };

	/**
	 * Only one loading dialog exists at a time; it is touched only on the UI thread.
	 */
	private static ProgressDialog loading;

	private UiHelper() {
	}

	/** Shows the loading dialog over the activity, in place of any shown before. */
	static void showLoading(final Activity activity, final String title, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The previous dialog is dismissed first, so a second show does not leave the
				// first one open.
				hideLoading();
				loading = ProgressDialog.show(activity, title, message);
			}
		});
	}

	/** Hides the loading dialog, if one is shown; call on the UI thread. */
	static void hideLoading() {
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}

	/**
	 * Returned unshown; the caller shows it.
	 */
	static AlertDialog createDialog(Context context, CharSequence title, CharSequence message) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message).create();
	}

	/** Hides the loading dialog and hands the message to the callback, on the UI thread. */
	static void deliverResult(final IPayCallback callback, Activity activity, final BlueMessage message) {
		Runnable deliver = new Runnable() {
			@Override
			public void run() {
				hideLoading();
				// With a null callback this only hides the dialog.
				if (callback != null) {
					callback.onFinished(message);
				}
			}
		};
		// Without an activity, the result still reaches the main thread through a main-looper
		// handler.
		if (activity != null) {
			activity.runOnUiThread(deliver);
		} else {
			new Handler(Looper.getMainLooper()).post(deliver);
		}
	}

	/** The result code a status string stands for: its number, or the default when it is none. */
	static int toResultCode(String status, int defaultCode) {
		try {
			// " 201 " gives 201 and "ok" gives the default; a null status throws
			// NullPointerException.
			return Integer.parseInt(status.trim());
		} catch (NumberFormatException e) {
			return defaultCode;
		}
	}
}
