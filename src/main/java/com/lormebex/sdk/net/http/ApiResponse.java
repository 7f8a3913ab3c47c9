package com.lormebex.sdk.net.http;

/**
 * One server answer: the status, the raw text and, when an entity handler read it, the parsed body
 * (a JSONObject or JSONArray). A server that can't be reached gives status -1 and no body.
 */
public class ApiResponse {

	private final int statusCode;
	private final String body;
	private final Object data;

	public ApiResponse(int statusCode, String body, Object data) {
		this.statusCode = statusCode;
		this.body = body;
		this.data = data;
	}

	/** The parsed body, or null when there was none or it could not be parsed. */
	public Object getData() {
		return data;
	}

	/** The raw body text, or null when the server could not be reached. */
	public String getBody() {
		return body;
	}
}
