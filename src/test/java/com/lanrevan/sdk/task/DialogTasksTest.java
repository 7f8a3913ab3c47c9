/*
 * Drives the three dialog tasks under Robolectric on a fresh Activity and checks what each dialog
 * shows and where its button presses go. Each task's run() is called directly on the test thread.
 * The click() helper takes the most recently shown AlertDialog, presses a button and drains the
 * main looper so posted work finishes before the asserts. Listener and callback results are
 * appended to the shared answers list, so each test checks the order of events through its string
 * form.
 */
package com.lanrevan.sdk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lanrevan.interfaceClass.InputCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogTasksTest {
	private final List<String> answers = new ArrayList<String>();
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Presses a button on the latest AlertDialog. The idle() matters because dismissal and
	 * callbacks may be posted to the main looper; without it, isShowing() or answers could still
	 * show the state from before the press.
	 */
	private AlertDialog click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void messageDialogClosesOnOk() {
		new ShowMessageTask(activity, "Title", "Paid").run();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Paid", shadowOf(dialog).getMessage());
		assertFalse(click(DialogInterface.BUTTON_POSITIVE).isShowing());
	}

	@Test
	public void confirmDialogButtonsReachTheListener() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				answers.add(String.valueOf(which));
			}
		};
		// With the final argument 2 the negative button is usable, and its press reaches the
		// listener as which = -2. With 1, in the next call, the negative button is GONE, so only
		// the positive press (which = -1) follows.
		new ShowConfirmTask(activity, "Title", "Buy?", listener, 2).run();
		click(DialogInterface.BUTTON_NEGATIVE);
		new ShowConfirmTask(activity, "Title", "Buy?", listener, 1).run();
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[-2, -1]", answers.toString());
	}

	@Test
	public void phoneDialogHidesLoadingAndHandsOverTheNumber() {
		InputCallback callback = new InputCallback() {
			@Override
			public void onInput(String text) {
				answers.add(text);
			}

			@Override
			public void onCancel() {
				answers.add("cancel");
			}
		};
		// A loading dialog is shown first so the test can check that PhoneInputTask hides it; as
		// the first dialog shown, it is index 0 of getShownDialogs() below.
		UiHelper.showLoading(activity, "", "Loading");
		shadowOf(Looper.getMainLooper()).idle();
		new PhoneInputTask(activity, "Your phone", callback).run();
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("0812345678");
		click(DialogInterface.BUTTON_POSITIVE);
		new PhoneInputTask(activity, "Your phone", callback).run();
		// A second input dialog closed with the negative button calls onCancel, giving the
		// expected order: the number, then cancel.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("[0812345678, cancel]", answers.toString());
	}
}
