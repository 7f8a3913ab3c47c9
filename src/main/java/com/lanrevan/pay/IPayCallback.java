package com.lanrevan.pay;

/**
 * Receives the outcome of a pay request, on the UI thread.
 */
public interface IPayCallback {
	/**
	 * Called after the loading dialog is hidden, once per delivered result.
	 */
	void onFinished(BlueMessage message);
}
