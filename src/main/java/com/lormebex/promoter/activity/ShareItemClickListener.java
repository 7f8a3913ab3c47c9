/*
 * Handles a tap on an app in the share dialog. It copies the share text to the clipboard and then
 * sends the text straight to the tapped app with an explicit ACTION_SEND intent.
 */
package com.lormebex.promoter.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;

import com.lormebex.promoter.share.ShareAppAdapter;
import com.lormebex.promoter.share.ShareAppInfo;

final class ShareItemClickListener implements AdapterView.OnItemClickListener {
	private PromoterActivity activity;
	private final String shareText;
	private final ShareAppAdapter adapter;

	ShareItemClickListener(PromoterActivity activity, String shareText, ShareAppAdapter adapter) {
		this.activity = activity;
		this.shareText = shareText;
		this.adapter = adapter;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The text is copied before sending, so it stays available to paste even if the target app
		// ignores EXTRA_TEXT.
		clipboard.setText(shareText);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// position indexes the same adapter that fills the grid, so it picks the app that was
		// tapped.
		ShareAppInfo appInfo = adapter.getApp(position);
		// Setting the component sends the intent to that one activity instead of showing the
		// system chooser.
		shareIntent.setComponent(new ComponentName(appInfo.packageName, appInfo.activityName));
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(shareIntent);
	}
}
