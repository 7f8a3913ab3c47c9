package com.lormebex.sdk.passport;

/** A token or sign-in that failed; its type says whether the user refused. */
public class AccessTokenException extends RuntimeException {

	public static final int TYPE_OTHER = 0;
	public static final int TYPE_ACCESS_DENIED = 1;

	/**
	 * Stays TYPE_OTHER unless it is set through the int constructor or setType.
	 */
	private int type = TYPE_OTHER;

	public AccessTokenException() {
		super();
	}

	public AccessTokenException(String message) {
		super(message);
	}

	public AccessTokenException(int type) {
		// Any type but TYPE_ACCESS_DENIED gets the general message.
		super(type == TYPE_ACCESS_DENIED ? "access denied" : "access token error");
		this.type = type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
