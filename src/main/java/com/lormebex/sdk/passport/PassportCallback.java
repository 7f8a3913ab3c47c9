package com.lormebex.sdk.passport;

/** Told how a passport action (login, password change) ended; results[0] is its code. */
public interface PassportCallback {
	/**
	 * Every call in this SDK passes success as true. PassportLoginManager's own calls put 0 for
	 * done and -1 for failed in results[0].
	 */
	void onResult(boolean success, Object... results);
}
