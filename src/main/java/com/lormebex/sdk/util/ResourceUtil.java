package com.lormebex.sdk.util;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the app's package (the SDK ships no R class of its own).
 */
public class ResourceUtil {

	private static int find(Context context, String name, String type) {
		// Returns 0 when no resource has this name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return find(context, name, "layout");
	}

	/**
	 * Same as getLayoutId.
	 */
	public static int getLayout(Context context, String name) {
		return getLayoutId(context, name);
	}

	public static int getId(Context context, String name) {
		return find(context, name, "id");
	}

	/**
	 * Same as getId.
	 */
	public static int getViewId(Context context, String name) {
		return getId(context, name);
	}

	public static int getDrawableId(Context context, String name) {
		return find(context, name, "drawable");
	}

	/** The text of the string resource with this name. */
	public static String getString(Context context, String name) {
		// A missing name gives id 0, and getString then throws Resources.NotFoundException.
		return context.getString(find(context, name, "string"));
	}
}
