package com.lormebex.sdk.passport.google;

import android.text.TextUtils;

import com.lormebex.sdk.passport.AccessToken;
import com.lormebex.sdk.passport.AccessTokenException;
import com.lormebex.sdk.passport.AccessTokenManager;
import com.lormebex.sdk.passport.Validate;
import com.lormebex.sdk.passport.fb.FBAccessToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/** The vendor's Google sign-in token, kept like FBAccessToken. */
public final class GoogleAccessToken extends AccessToken {

	private static final String VERSION_KEY = "version";
	private static final String EXPIRES_AT_KEY = "expires_at";
	private static final String TOKEN_KEY = "token";
	private static final int CURRENT_JSON_FORMAT = 1;

	private final Date expires;
	private final String token;

	/** A token that never expires when no date is given. */
	public GoogleAccessToken(String token, Date expires) {
		Validate.notNull(token, "accessToken");
		this.token = token;
		this.expires = expires != null ? expires : new Date(Long.MAX_VALUE);
		this.origin = TokenProvider.GOOGLE_TOKEN;
	}

	public static GoogleAccessToken getCurrentAccessToken() {
		return AccessTokenManager.getInstance().getGoogleAccessToken();
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessTokenManager.getInstance().saveToken(accessToken);
	}

	public String getToken() {
		return token;
	}

	/**
	 * Strict after(): still valid at exactly the expiry instant. Never expired without a date.
	 */
	public boolean isExpired() {
		return new Date().after(expires);
	}

	@Override
	public JSONObject toJSONObject() {
		try {
			JSONObject json = new JSONObject();
			json.put(VERSION_KEY, CURRENT_JSON_FORMAT);
			json.put(TOKEN_KEY, token);
			json.put(EXPIRES_AT_KEY, expires.getTime());
			return json;
		} catch (JSONException e) {
			// Unlike FBAccessToken, this wraps the error in an AccessTokenException that keeps
			// only the message.
			throw new AccessTokenException(e.getMessage());
		}
	}

	public static GoogleAccessToken createFromJSONObject(JSONObject json) {
		try {
			// Newer formats are rejected. Equal and older formats are read as they are.
			if (json.getInt(VERSION_KEY) > CURRENT_JSON_FORMAT) {
				throw new AccessTokenException("Unknown AccessToken serialization format.");
			}
			// expires_at comes back as written, so Long.MAX_VALUE stays "never expires".
			return new GoogleAccessToken(json.getString(TOKEN_KEY), new Date(json.getLong(EXPIRES_AT_KEY)));
		} catch (JSONException e) {
			throw new AccessTokenException(e.getMessage());
		}
	}

	/** A token from "token_expiresSeconds", as the vendor's sign-in page hands it. */
	public static GoogleAccessToken createAccessTokenFromString(String response) {
		if (TextUtils.isEmpty(response)) {
			throw new AccessTokenException();
		}
		// Example: "abc_3600" gives "abc", expiring an hour from now. Trailing empty pieces are
		// dropped, so "abc_" throws.
		String[] pairs = response.split("_");
		if (pairs.length <= 1) {
			throw new AccessTokenException();
		}
		// An unparsable lifetime gives null, and so a token that never expires.
		return new GoogleAccessToken(pairs[0], FBAccessToken.getStringAsDate(pairs[1], new Date()));
	}
}
