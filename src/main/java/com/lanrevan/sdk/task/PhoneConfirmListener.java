/*
 * Handles the OK press of a phone-number dialog. It first hides the soft keyboard attached to the
 * input field, then passes the field's text, with leading and trailing whitespace trimmed, to the
 * InputCallback.
 */
package com.lanrevan.sdk.task;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanrevan.interfaceClass.InputCallback;

/**
 * The phone dialog's OK button: closes the keyboard and hands the typed number to the callback.
 */
class PhoneConfirmListener implements DialogInterface.OnClickListener {
	private final EditText input;
	private final Context context;
	private final InputCallback callback;

	PhoneConfirmListener(EditText input, Context context, InputCallback callback) {
		this.input = input;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(this.input.getWindowToken(), 0);
		// The trimmed text can be empty; the callback gets it as is.
		this.callback.onInput(this.input.getText().toString().trim());
	}
}
