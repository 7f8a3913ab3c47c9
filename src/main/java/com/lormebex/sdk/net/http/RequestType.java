package com.lormebex.sdk.net.http;

/**
 * How a request body is encoded, and which answers a request accepts.
 */
public enum RequestType {
	/**
	 * Each constant carries the MIME type of its body encoding, returned by getMimeType.
	 */
	FORM("application/x-www-form-urlencoded"),
	JSON("application/json");

	private final String mimeType;

	RequestType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getMimeType() {
		return mimeType;
	}
}
