package com.lanrevan.data;

/**
 * Result codes: the pay server's order statuses, and the SDK's own codes for what went wrong
 * before an answer came.
 */
public final class ResultCode {
	/**
	 * Positive codes come from the pay server's answers.
	 */
	public static final int SUCCESS = 200;
	/** 201 and 404 are the unsettled statuses: the order is polled again. */
	public static final int PENDING = 201;
	public static final int PROCESSING = 404;
	public static final int FAILED = 601;
	public static final int REJECTED = 602;
	/**
	 * Negative codes are the SDK's own; REQUEST_ERROR marks a failed HTTP request.
	 */
	public static final int ERROR = -1;
	public static final int REQUEST_ERROR = -2;

	private ResultCode() {
	}
}
