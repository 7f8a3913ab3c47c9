package com.lanrevan.core.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the pay server's JSON answers.
 */
public final class ResponseParser {
	private ResponseParser() {
	}

	/**
	 * A malformed body throws JSONException; the caller chooses the fallback.
	 */
	public static Result parse(String body) throws JSONException {
		return new Result(body);
	}

	/** One answer's fields; getString and getInt read a field as either type. */
	public static class Result extends JSONObject {
		Result(String body) throws JSONException {
			super(body);
		}
	}
}
