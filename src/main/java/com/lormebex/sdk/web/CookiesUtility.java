/*
 * Reads the cookie header of each listed domain from the shared CookieManager and overwrites every
 * named cookie with an empty value and a past expiry, then calls flush to persist the change.
 */
package com.lormebex.sdk.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

/** Clears the web views' Facebook cookies, so the next Facebook sign-in asks again. */
public class CookiesUtility {

	private static final String[] FACEBOOK_DOMAINS = {"facebook.com", ".facebook.com",
			"https://facebook.com", "https://.facebook.com", "https://m.facebook.com", "https://www.facebook.com"};

	public static void clearFacebookCookies(Context context) {
		CookieManager cookieManager = CookieManager.getInstance();
		for (String domain : FACEBOOK_DOMAINS) {
			String cookies = cookieManager.getCookie(domain);
			if (TextUtils.isEmpty(cookies)) {
				continue;
			}
			// A header such as "a=1; b=2" splits into "a=1" and " b=2"; trim removes the leading
			// space, so the name written back is "b".
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.split("=");
				if (pair.length > 0) {
					cookieManager.setCookie(domain, pair[0].trim() + "=;expires=Sat, 1 Jan 2000 00:00:01 UTC;");
				}
			}
		}
		cookieManager.flush();
	}
}
