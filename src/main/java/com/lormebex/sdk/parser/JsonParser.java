package com.lormebex.sdk.parser;

import com.lormebex.sdk.bean.LoginResult;

import org.json.JSONObject;

/**
 * Reads the vendor server's answers.
 */
public class JsonParser {

	/**
	 * The account of a login or registration answer ({"code":100000,"data":{"uid","sessionKey",
	 * "uname","passwd"}}), or null unless the code is 100000 and the answer names an account.
	 */
	public static LoginResult parseLoginResult(JSONObject json) {
		// optInt gives 0 for a missing or non-numeric code, so such answers count as failures.
		if (json == null || json.optInt("code") != 100000) {
			return null;
		}
		JSONObject data = json.optJSONObject("data");
		// A missing or empty uid means no account. The other fields may still come back as empty
		// strings, since optString never returns null.
		if (data == null || data.optString("uid").length() == 0) {
			return null;
		}
		LoginResult result = new LoginResult();
		result.uid = data.optString("uid");
		result.sessionKey = data.optString("sessionKey");
		result.userName = data.optString("uname");
		result.password = data.optString("passwd");
		return result;
	}
}
