/*
 * Shows a confirmation dialog built by UiHelper.createDialog. A single listener serves every
 * button, so it has to tell the buttons apart by the which argument it receives. A buttonMode of 2
 * adds a Cancel button.
 */
package com.lanrevan.sdk.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

class ShowConfirmTask implements Runnable {
	private final Activity activity;
	private final CharSequence title;
	private final CharSequence message;
	private final DialogInterface.OnClickListener listener;
	private final int buttonMode;

	ShowConfirmTask(Activity activity, CharSequence title,
			CharSequence message,
			DialogInterface.OnClickListener listener, int buttonMode) {
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.listener = listener;
		this.buttonMode = buttonMode;
	}

	@Override
	public void run() {
		AlertDialog dialog = UiHelper.createDialog(this.activity, this.title,
				this.message);
		// BUTTON_POSITIVE reaches this listener as which for OK, and BUTTON_NEGATIVE for Cancel in
		// mode 2.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", this.listener);
		// Mode 2 adds a Cancel button; any other mode shows OK only.
		if (this.buttonMode == 2)
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", this.listener);
		dialog.show();
	}
}
