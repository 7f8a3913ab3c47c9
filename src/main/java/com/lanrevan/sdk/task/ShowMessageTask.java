package com.lanrevan.sdk.task;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows a one-button message dialog; meant to run on the UI thread.
 */
class ShowMessageTask implements Runnable {
	private final Activity activity;
	private final CharSequence title;
	private final CharSequence message;

	ShowMessageTask(Activity activity, CharSequence title,
			CharSequence message) {
		this.activity = activity;
		this.title = title;
		this.message = message;
	}

	@Override
	public void run() {
		AlertDialog dialog = UiHelper.createDialog(this.activity, this.title,this.message);
		// Button id -1 is the positive button.
		dialog.setButton(-1, "OK", new MessageOkListener(this));
		dialog.show();
	}
}
