/*
 * Builds the pay server's endpoint addresses by appending a fixed path to one base address.
 */
package com.lanrevan.data;

/**
 * The pay server's addresses.
 */
public final class UrlConfig {
	private static final String BASE_URL = "http://pay.partner.example";

	private UrlConfig() {
	}

	public static String getQueryUrl() {
		return BASE_URL + "/v1/blue/query.do";
	}
}
