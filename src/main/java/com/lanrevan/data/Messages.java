/*
 * Maps byte ids to the SDK's user-facing texts; get returns null for an id that has no entry.
 */
package com.lanrevan.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's texts, by number.
 */
public final class Messages {
	private static final Map<Byte, String> TEXTS = new HashMap<Byte, String>();

	static {
		TEXTS.put((byte) 45, "Query order failed, please try again later");
	}

	private Messages() {
	}

	public static String get(byte id) {
		return TEXTS.get(id);
	}
}
