package com.lormebex.sdk.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lormebex.sdk.bean.PushMessage;

/**
 * Turns a push message into a notification that opens the message's address, or the app.
 */
public class NotificationBuilder {

	/** The notification for the message, or null when it has nothing to show. */
	public Notification build(Context context, PushMessage msg) {
		// Only a message with neither title nor content is skipped.
		if (TextUtils.isEmpty(msg.title) && TextUtils.isEmpty(msg.content)) {
			return null;
		}
		// getLaunchIntentForPackage gives null for an app without a launcher activity. The
		// notification then opens nothing.
		Intent open = TextUtils.isEmpty(msg.url)
				? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				: new Intent(Intent.ACTION_VIEW, Uri.parse(msg.url));
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(msg.title)
				.setContentText(msg.content)
				.setAutoCancel(true);
		if (open != null) {
			// Needed to start an activity from a context that is not an activity.
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// msg.id is the request code. A repeated id reuses the same PendingIntent with the new
			// intent, while distinct ids stay apart.
			builder.setContentIntent(PendingIntent.getActivity(context, msg.id, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return builder.build();
	}
}
