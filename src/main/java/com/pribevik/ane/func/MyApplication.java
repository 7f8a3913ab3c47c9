/*
 * Sets up push messaging when the app process starts and turns custom push messages into system
 * notifications, filtered by per-category switches in the "switch" preferences. onCreate opens
 * those preferences, publishes an editor through a static field and registers two handlers with
 * the PushAgent. The message handler moves to the main thread and reads title, text and sendType
 * from the message's custom JSON. It drops the message if its category switch is off, and
 * otherwise posts a notification. The click handler shows a custom action's payload as a toast.
 */
package com.pribevik.ane.func;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
	private PushAgent mPushAgent;
	/**
	 * These static values default to true; the message handler reads the stored preference values,
	 * not these fields.
	 */
	public static Boolean isLunchAndDinner = true;
	public static Boolean isSeries = true;
	public static Boolean isNew = true;
	private SharedPreferences sharedPreferences;
	/**
	 * A shared editor for the "switch" file, so other code can write the category flags that the
	 * handler reads.
	 */
	public static SharedPreferences.Editor editor;

	@Override
	public void onCreate() {
		super.onCreate();

		sharedPreferences = getSharedPreferences("switch", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(false);
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				new Handler(getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						// The message is recorded as clicked as soon as it arrives, before parsing
						// or filtering.
						UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
						String text = null;
						String title = null;
						int sendType = 0;
						// All three keys are required; a missing key or invalid JSON ends the
						// handler with no notification.
						try {
							JSONObject obj = new JSONObject(msg.custom);
							text = obj.getString("text");
							title = obj.getString("title");
							sendType = obj.getInt("sendType");
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						sharedPreferences = getSharedPreferences("switch", MODE_PRIVATE);
						// Each listed sendType maps to one stored flag, which defaults to true
						// when unset. For example, sendType 2 with isNew stored as false returns
						// here. sendType 4, or any value without a case, is never filtered.
						switch (sendType) {
						case 1:
							if (!sharedPreferences.getBoolean("isLunchAndDinner", true)) {
								return;
							}
							break;
						case 2:
							if (!sharedPreferences.getBoolean("isNew", true)) {
								return;
							}
							break;
						case 3:
							if (!sharedPreferences.getBoolean("isSeries", true)) {
								return;
							}
							break;
						case 5:
							if (!sharedPreferences.getBoolean("isUinonBattle", true)) {
								return;
							}
							break;
						case 6:
							if (!sharedPreferences.getBoolean("custom1", true)) {
								return;
							}
							break;
						case 7:
							if (!sharedPreferences.getBoolean("custom2", true)) {
								return;
							}
							break;
						case 8:
							if (!sharedPreferences.getBoolean("custom3", true)) {
								return;
							}
							break;
						case 9:
							if (!sharedPreferences.getBoolean("custom4", true)) {
								return;
							}
							break;
						case 10:
							if (!sharedPreferences.getBoolean("custom5", true)) {
								return;
							}
							break;
						case 11:
							if (!sharedPreferences.getBoolean("custom6", true)) {
								return;
							}
							break;
						case 12:
							if (!sharedPreferences.getBoolean("custom7", true)) {
								return;
							}
							break;
						case 13:
							if (!sharedPreferences.getBoolean("custom8", true)) {
								return;
							}
							break;
						case 14:
							if (!sharedPreferences.getBoolean("custom9", true)) {
								return;
							}
							break;
						case 15:
							if (!sharedPreferences.getBoolean("custom10", true)) {
								return;
							}
							break;
						case 16:
							if (!sharedPreferences.getBoolean("custom11", true)) {
								return;
							}
							break;
						case 17:
							if (!sharedPreferences.getBoolean("custom12", true)) {
								return;
							}
							break;
						case 18:
							if (!sharedPreferences.getBoolean("custom13", true)) {
								return;
							}
							break;
						}

						long when = System.currentTimeMillis();
						final int icon = context.getApplicationInfo().icon;
						Notification notification = new Notification(icon, title + ":" + text, when);
						Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
						notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Tapping the notification opens the app's launch activity in a new task.
						final PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
						notification.contentIntent = pIntent;
						notification.setLatestEventInfo(context, title, text, pIntent);
						// Auto-cancel removes the notification once it is tapped; vibration and
						// sound use the system defaults.
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						notification.defaults |= Notification.DEFAULT_VIBRATE;
						notification.defaults |= Notification.DEFAULT_SOUND;
						NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						// sendType is the notification id, so a new message of the same category
						// replaces the earlier one instead of stacking.
						notificationManager.notify(sendType, notification);

					}
				});
			}
		};
		mPushAgent.setMessageHandler(messageHandler);
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				// Shows the raw custom payload when a custom-action notification is clicked.
				Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
	}
}
