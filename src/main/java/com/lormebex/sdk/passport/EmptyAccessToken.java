package com.lormebex.sdk.passport;

import org.json.JSONObject;

/** No token of a provider: saving it clears that provider's stored token. */
public class EmptyAccessToken extends AccessToken {

	/**
	 * Only origin is set, and updateToken uses it to pick which provider's slot and stored token
	 * to clear.
	 */
	public EmptyAccessToken(TokenProvider origin) {
		this.origin = origin;
	}

	@Override
	public JSONObject toJSONObject() {
		return new JSONObject();
	}
}
