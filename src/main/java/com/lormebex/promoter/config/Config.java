/*
 * Holds the endpoint settings and picks the base URL used by JsonRequest. The development URL is
 * used when debugEnabled is set, and the production URL otherwise.
 */
package com.lormebex.promoter.config;

/**
 * 各个环境的参数
 */
public final class Config {
	private static String version = "1.0.3";
	private static String devBaseUrl = "http://dev.promoter.example";
	private static String baseUrl = "http://api.promoter.example/";
	private static String codeKey = "code";
	private static int successCode = 100000;
	/**
	 * Set through Entrance.enableDebug, and read only when getBaseUrl is called.
	 */
	public static boolean debugEnabled = false;

	public static String getBaseUrl() {
		return debugEnabled?devBaseUrl:baseUrl;
	}

}
