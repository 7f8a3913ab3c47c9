package com.lanrevan.sdk.task;

import android.content.DialogInterface;

import com.lanrevan.interfaceClass.InputCallback;

/**
 * The phone dialog's Cancel button: tells the callback the input was cancelled.
 */
class PhoneCancelListener implements DialogInterface.OnClickListener {
	private final InputCallback callback;

	PhoneCancelListener(InputCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only reports the cancel; this listener does not dismiss the dialog.
		this.callback.onCancel();
	}
}
