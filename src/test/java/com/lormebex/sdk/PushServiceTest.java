/*
 * Checks PushService end to end. GumpSDK.init for an app registered with SdkRoutes starts the
 * service, the test builds the service from that started Intent and then calls its pushCheckTask
 * directly. Messages are scripted per app id with PushRoutes.setMessages, and shown notifications
 * are read through the shadow NotificationManager. Acks the service sends back are read from
 * PushRoutes.acks(). Preferences are cleared before each test so the push ids stored by an earlier
 * test do not carry over.
 */
package com.lormebex.sdk;

import static com.gm.ane.AirHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.vendorserver.PushRoutes;
import com.example.vendorserver.SdkRoutes;
import com.example.vendorserver.VendorServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;

/** The push service's check against the vendor server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private static final long HOUR = 3600000L;
    private Application app;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        VendorServer.start();
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
        // Clears saved preferences, including the stored push ids that decide which messages count
        // as new.
        GumpPreference.getInstance(app).clearAll();
    }

    /**
     * HOUR is one hour in milliseconds, so messages with that interval cause no further check
     * during a test, while the 300 used below makes one come quickly.
     */
    private static JSONObject message(int id, long interval, String title, String content, String url) throws Exception {
        return new JSONObject().put("id", id).put("interval", interval).put("title", title)
                .put("content", content).put("url", url);
    }

    /** Inits the SDK for a new app and creates the service that init started. */
    private PushService initAndCreateService(String appId) {
        SdkRoutes.addApp(appId, "key-" + appId, "fb-" + appId, 0, false);
        GumpSDK.init(app, appId, "key-" + appId, null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        // startCommand runs onStartCommand the way the system would after the startService call
        // made during init.
        return Robolectric.buildService(PushService.class, started).create().startCommand(0, 1).get();
    }

    private int acksFor(String appId) {
        int n = 0;
        for (Map<String, String> ack : PushRoutes.acks()) {
            n += appId.equals(ack.get("sdk_app_id")) ? 1 : 0;
        }
        return n;
    }

    private String title(int notificationId) {
        return notifications.getNotification(notificationId).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void initStartsServiceWhoseCheckShowsEachNewMessageOnceAndAcksIt() throws Exception {
        PushRoutes.setMessages("20901", message(7, HOUR, "Sale", "Half price today", "http://shop.example/sale"),
                message(8, HOUR, "News", "A new level", ""));
        PushService service = initAndCreateService("20901");

        service.pushCheckTask.run();
        assertEquals(2, notifications.size());
        // A message shows under its id plus one: message 7 (Sale) appears as notification 8 and
        // message 8 (News) as notification 9.
        Notification sale = notifications.getNotification(8);
        assertEquals("Sale", title(8));
        assertEquals("Half price today", sale.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the Sale notification opens its url as the Intent data.
        assertEquals("http://shop.example/sale", shadowOf(sale.contentIntent).getSavedIntent().getDataString());
        assertEquals("News", title(9));
        // The acks arrive asynchronously, so the test waits for both and then checks that no third
        // one came.
        await(() -> acksFor("20901") >= 2);
        assertEquals(2, acksFor("20901"));
        Map<String, String> ack = PushRoutes.acks().get(PushRoutes.acks().size() - 1);
        assertEquals("sdk", ack.get("app"));

        // After clearing, a second check with the same messages shows nothing and sends no new
        // ack, because ids 7 and 8 are already stored. The sleep gives any late ack time to arrive
        // before the count is checked.
        manager.cancelAll();
        service.pushCheckTask.run();
        assertEquals(0, notifications.size());
        Thread.sleep(200);
        assertEquals(2, acksFor("20901"));
    }

    @Test
    public void checkShowsNothingWithoutMessagesOrWithAnEmptyOne() throws Exception {
        PushService service = initAndCreateService("20902");
        service.pushCheckTask.run();
        // A message with empty title, content and url is neither shown nor acked.
        PushRoutes.setMessages("20902", message(3, HOUR, "", "", ""));
        service.pushCheckTask.run();
        assertEquals(0, notifications.size());
        Thread.sleep(200);
        assertEquals(0, acksFor("20902"));
    }

    @Test
    public void serviceChecksAgainAfterTheMessagesInterval() throws Exception {
        PushRoutes.setMessages("20903", message(1, 300, "First", "one", ""));
        PushService service = initAndCreateService("20903");
        service.pushCheckTask.run();
        // The second listing adds message 2. The service checks again on its own after message 1's
        // interval of 300, without a direct call, so message 2 appears as notification 3.
        PushRoutes.setMessages("20903", message(1, 300, "First", "one", ""), message(2, HOUR, "Second", "two", ""));
        await(() -> notifications.getNotification(3));
        assertEquals("Second", title(3));
        assertEquals(2, notifications.size());
        // The stored push ids now include 2, preceded by a comma.
        assertTrue(GumpPreference.getInstance(app).getPushIds().contains(",2"));
    }
}
