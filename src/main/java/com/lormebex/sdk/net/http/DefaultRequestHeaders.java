package com.lormebex.sdk.net.http;

import android.os.Build;

import com.lormebex.sdk.GumpSDK;

/**
 * Puts the headers every request carries: the body's type, the accepted types and encodings, and
 * the client's user agent.
 */
public class DefaultRequestHeaders implements HttpRequestBuilder.RequestHandler {

	@Override
	public void onRequest(HttpRequestBuilder request) {
		request.addHeader("Content-Type", request.getRequestType().getMimeType() + "; charset=UTF-8");
		StringBuilder accept = new StringBuilder();
		for (RequestType type : request.getAcceptTypes()) {
			accept.append(accept.length() == 0 ? "" : ", ").append(type.getMimeType());
		}
		if (accept.length() > 0) {
			request.addHeader("Accept", accept.toString());
		}
		String[] encodings = request.getAcceptEncodings();
		if (encodings.length > 0) {
			request.addHeader("Accept-Encoding", android.text.TextUtils.join(", ", encodings));
		}
		request.addHeader("User-Agent", "GumpSDK/" + GumpSDK.VERSION + " (Android " + Build.VERSION.RELEASE
				+ "; " + Build.MODEL + ")");
	}
}
