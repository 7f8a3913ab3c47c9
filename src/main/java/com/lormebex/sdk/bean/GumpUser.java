package com.lormebex.sdk.bean;

/** The logged-in user handed to the host app. */
public class GumpUser {
	private String uid;
	private String sessionKey;
	/**
	 * Holds a GumpPreference.ACCOUNT_TYPE_* value, such as ACCOUNT_TYPE_REG or ACCOUNT_TYPE_VK as
	 * set by the login paths.
	 */
	private int accountType;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}
}
