package com.lanrevan.sdk.task;

import android.content.DialogInterface;

/**
 * The message dialog's OK button: closes the dialog.
 */
class MessageOkListener implements DialogInterface.OnClickListener {
	MessageOkListener() {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only dismisses the dialog; no callback is told.
		dialog.dismiss();
	}
}
