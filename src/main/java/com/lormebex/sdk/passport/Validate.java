package com.lormebex.sdk.passport;

/** Argument checks. */
public final class Validate {

	private Validate() {
	}

	/**
	 * Throws with the argument's name, e.g. "Argument 'accessTokenCache' cannot be null".
	 */
	public static void notNull(Object arg, String name) {
		if (arg == null) {
			throw new NullPointerException("Argument '" + name + "' cannot be null");
		}
	}
}
