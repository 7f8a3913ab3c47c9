package com.lormebex.sdk.bean;

/** One push message from the vendor server. */
public class PushMessage {
	public int id;
	/** How long to wait before asking for messages again, in milliseconds. */
	public long interval;
	public String title;
	public String content;
	/** The address opened when the notification is tapped; empty opens the app. */
	public String url;
}
