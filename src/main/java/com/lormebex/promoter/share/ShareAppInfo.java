package com.lormebex.promoter.share;

import android.graphics.drawable.Drawable;

/**
 * An app that takes shared text: the activity to send to, and the label and icon to show.
 */
public class ShareAppInfo {
	/**
	 * packageName and activityName together name the exact activity to send to.
	 */
	public String packageName;
	public String activityName;
	public CharSequence label;
	public Drawable icon;
}
