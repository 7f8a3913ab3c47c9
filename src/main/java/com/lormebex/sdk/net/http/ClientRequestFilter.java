package com.lormebex.sdk.net.http;

import android.os.Build;

import java.util.Locale;

/**
 * Adds what describes the client to a tracking request: platform, OS version, model and locale.
 */
public class ClientRequestFilter implements HttpRequestBuilder.RequestHandler {

	@Override
	public void onRequest(HttpRequestBuilder request) {
		request.param("platform", "android");
		request.param("os_ver", Build.VERSION.RELEASE);
		request.param("model", Build.MODEL);
		request.param("locale", Locale.getDefault().toString());
	}
}
