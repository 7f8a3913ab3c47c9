package com.lanrevan.sdk.exception;

/**
 * A failed pay request: a result code and the exception that caused it.
 */
public class PayException extends Exception {
	private final int code;

	/**
	 * The message is taken from the cause, so a null cause throws NullPointerException.
	 */
	public PayException(int code, Throwable cause) {
		super(cause.getMessage(), cause);
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}
}
