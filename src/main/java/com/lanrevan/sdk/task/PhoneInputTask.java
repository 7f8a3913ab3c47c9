/*
 * Replaces the loading indicator with a dialog that asks for a phone number. OK hands the EditText
 * to PhoneConfirmListener and Cancel goes to PhoneCancelListener, both of which share the same
 * callback. The task creates views, so it must run on the UI thread.
 */
package com.lanrevan.sdk.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.lanrevan.interfaceClass.InputCallback;

class PhoneInputTask implements Runnable {
	private final Context context;
	private final CharSequence message;
	private final InputCallback callback;

	PhoneInputTask(Context context, CharSequence message, InputCallback callback) {
		this.context = context;
		this.message = message;
		this.callback = callback;
	}

	@Override
	public void run() {
		// The loading indicator is hidden before the dialog appears, so the two are never on
		// screen together.
		UiHelper.hideLoading();
		
		AlertDialog dialog = UiHelper.createDialog(this.context, "Tips", this.message);
		EditText phoneInput = new EditText(this.context);
		phoneInput.setHint("please input your phone number");
		// The phone number class shows a dial-pad keyboard.
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		dialog.setView(phoneInput);
		// The listener receives the EditText itself, so it reads the number at click time, not
		// when the dialog is built.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new PhoneConfirmListener(phoneInput, this.context, this.callback));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new PhoneCancelListener(this.callback));
		dialog.show();
	}
}
