/*
 * Tests the Umeng extension's push handling and one of its AIR functions. push() hands a custom
 * message JSON with text, title and sendType to PushAgent's message handler, then idles the
 * looper. The test reads the posted notifications from Robolectric's NotificationManager shadow.
 * The asserts show a notification posted under an id equal to its sendType, unless a preference
 * switch turns that type off. setUp registers a launcher activity so the content intent has a
 * target.
 */
package com.pribevik.ane;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class UmengContextTest {
    private Application app;
    /**
     * The shadow records every notification posted, so tests read them back by id.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The AIR app's launcher activity, which the notification opens.
        ComponentName launcher = new ComponentName(app, Activity.class);
        // The MAIN action with the LAUNCHER category lets a launch-intent lookup resolve to
        // Activity.class.
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
    }

    private void push(String custom) {
        // Idling afterwards runs anything the handler posted before the asserts.
        PushAgent.getInstance(app).getMessageHandler().dealWithCustomMessage(app, new UMessage(custom));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCustomMessagePostsItsNotification() {
        push("{\"text\":\"Dinner is served\",\"title\":\"Energy\",\"sendType\":1}");
        // sendType 1 is posted under notification id 1.
        Notification n = notifications.getNotification(1);
        assertEquals("Energy", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Dinner is served", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Masking leaves only the auto-cancel bit, so the values are equal only if that flag is
        // set.
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
        // Tapping the notification opens the launcher activity registered in setUp.
        assertEquals(Activity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aSwitchTurnedOffPostsNone() {
        // commit writes synchronously, so the handler reads isNew as false before the first push.
        app.getSharedPreferences("switch", Context.MODE_PRIVATE).edit().putBoolean("isNew", false).commit();
        push("{\"text\":\"New hero\",\"title\":\"News\",\"sendType\":2}");
        push("{\"text\":\"Season 2\",\"title\":\"Series\",\"sendType\":3}");
        // sendType 2 was suppressed by the switch; only sendType 3 was posted, under id 3.
        assertEquals(1, notifications.size());
        assertEquals("Series", notifications.getNotification(3).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void umengManuallyDispatchesUpdate() {
        // The function is looked up by name and called with no arguments.
        FREContext ctx = new UmengExtension().createContext("");
        ctx.getFunctions().get("UmengManually").call(ctx, new FREObject[0]);
        // The first status event has code Update, followed by the given level text.
        assertArrayEquals(new String[] {"Update", "手动更新了"}, ctx.getStatusEvents().get(0));
    }
}
