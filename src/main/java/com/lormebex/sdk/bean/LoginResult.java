package com.lormebex.sdk.bean;

/** The account a login or registration answer names (see JsonParser.parseLoginResult). */
public class LoginResult {
	/**
	 * uid becomes GumpSDK.productId, and sessionKey is handed on in GumpUser.
	 */
	public String uid;
	public String sessionKey;
	/** The account name. */
	public String userName;
	/** The password the server made, for a quick (device) account. */
	public String password;
}
