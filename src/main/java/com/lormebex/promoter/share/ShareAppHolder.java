/*
 * Asks the package manager which activities can receive plain-text shares and describes each one
 * as a ShareAppInfo.
 */
package com.lormebex.promoter.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public final class ShareAppHolder {

	/**
	 * The installed activities that take ACTION_SEND with text/plain.
	 */
	public static List<ShareAppInfo> loadShareApps(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		List<ShareAppInfo> apps = new ArrayList<ShareAppInfo>();
		// There is one entry per matching activity, in the package manager's order, so an app with
		// two such activities appears twice. An empty list means none.
		for (ResolveInfo ri : pm.queryIntentActivities(intent, 0)) {
			ShareAppInfo app = new ShareAppInfo();
			app.packageName = ri.activityInfo.packageName;
			app.activityName = ri.activityInfo.name;
			// Label and icon are loaded here once, so the adapter does not query the package
			// manager again.
			app.label = ri.loadLabel(pm);
			app.icon = ri.loadIcon(pm);
			apps.add(app);
		}
		return apps;
	}
}
