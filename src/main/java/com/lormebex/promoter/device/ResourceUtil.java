/*
 * Looks up resource ids by name and type within the context's own package.
 */
package com.lormebex.promoter.device;

import android.content.Context;

/**
 * Finds resources by name in the app's package.
 */
public final class ResourceUtil {

	private static int getId(Context context, String name, String type) {
		// getIdentifier gives 0 when no such resource exists, and callers get that 0 back.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static String getString(Context context, String name) {
		// A missing string resource gives id 0, which context.getString rejects by throwing.
		return context.getString(getId(context, name, "string"));
	}
}
