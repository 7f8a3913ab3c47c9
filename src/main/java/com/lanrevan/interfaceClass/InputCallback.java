package com.lanrevan.interfaceClass;

/**
 * Receives what the user typed into an input dialog, or that the dialog was cancelled.
 */
public interface InputCallback {
	/**
	 * Receives the typed text trimmed, which is empty when nothing was typed.
	 */
	void onInput(String text);

	void onCancel();
}
