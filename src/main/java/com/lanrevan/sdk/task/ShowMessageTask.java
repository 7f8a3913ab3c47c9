/*
 * Shows an informational dialog built by UiHelper.createDialog with one OK button, handled by a
 * new MessageOkListener. The title and message pass through unchanged, and the task must run on
 * the UI thread.
 */
package com.lanrevan.sdk.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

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
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new MessageOkListener());
		dialog.show();
	}
}
