package com.example.airhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.example.vendorserver.VendorServer;
import com.gm.ane.LormeBexExtension;
import com.pribevik.ane.UmengExtension;
import com.talvotia.ane.UnZipExtension;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.velveLor.ane.ACTExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plays Adobe AIR's part: opens an activity, loads each extension through its FREExtension class,
 * calls its functions by name with arguments and prints every status event in order.
 * One method per extension: a new extension gets its own method, called from run().
 * Run: mvn -B -q test -Dtest=AirHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {
    /**
     * Set once in run() before any extension loads; load() hands it to every context.
     */
    private Activity activity;

    /**
     * The extensions run in this fixed order against one activity, and the game SDK goes last
     * because it needs its server started.
     */
    @Test
    public void run() throws Exception {
        // A view intent with a query string, so the activity starts as if opened from a link.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/open?gclid=demo"));
        // setup() takes the activity through create, start and resume, so every extension gets a
        // live activity.
        activity = Robolectric.buildActivity(Activity.class, launch).setup().get();
        conversionTracking();
        umeng();
        unZip();
        gameSdk();
    }

    /** Loads an extension as AIR does: initialize, then a context that runs in the activity. */
    private FREContext load(FREExtension extension) {
        System.out.println("== " + extension.getClass().getName());
        // initialize() must come before createContext(), and the activity is set before any
        // function can ask for it.
        extension.initialize();
        FREContext ctx = extension.createContext("");
        ctx.setActivity(activity);
        return ctx;
    }

    /** Calls a function by name and prints the status events it dispatched. */
    private void call(FREContext ctx, String name, Object... args) throws Exception {
        call(ctx, 0, name, args);
    }

    /** The same, first waiting (up to 10 s, the main looper running) for this many events. */
    private void call(FREContext ctx, int await, String name, Object... args) throws Exception {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            // Integer, Double and Boolean keep their type; anything else is cast to String, so any
            // other type throws ClassCastException.
            objects[i] = a instanceof Integer ? FREObject.newObject((Integer) a)
                    : a instanceof Double ? FREObject.newObject((Double) a)
                    : a instanceof Boolean ? FREObject.newObject((Boolean) a)
                    : FREObject.newObject((String) a);
        }
        // Events already dispatched are counted first, so only this call's events are printed.
        int seen = ctx.getStatusEvents().size();
        ctx.getFunctions().get(name).call(ctx, objects);
        // At most 500 rounds of idling the main looper and sleeping 20 ms, about 10 s in all; with
        // await 0 no round runs.
        for (int i = 0; i < 500 && ctx.getStatusEvents().size() < seen + await; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Printed after the wait, so late events still appear under the call that caused them.
        System.out.println(name + Arrays.toString(args));
        List<String[]> events = ctx.getStatusEvents();
        for (String[] event : events.subList(seen, events.size())) {
            System.out.println("  status event: code=" + event[0] + " level=" + event[1]);
        }
    }

    private void conversionTracking() throws Exception {
        FREContext ctx = load(new ACTExtension());
        call(ctx, "ACTInit");
        call(ctx, "EnableAutomatedUsageReporting", "AW-123456");
        call(ctx, "RegisterReferrer");
        // The amount goes as a String and the last argument as an Integer; the extension receives
        // exactly these types.
        call(ctx, "ReportWithConversionId", "AW-123456", "purchase", "4.99", 1);
        call(ctx, "DisableAutomatedUsageReporting", "AW-123456");
    }

    private void umeng() throws Exception {
        FREContext ctx = load(new UmengExtension());
        Application app = RuntimeEnvironment.getApplication();
        // The AIR app's launcher activity, which a push notification opens.
        ComponentName launcher = new ComponentName(app, Activity.class);
        // A MAIN/LAUNCHER filter on this activity lets the package manager resolve the app's
        // launch intent.
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // The push service's part: hand a custom message to the handler MyApplication registered.
        String custom = "{\"text\":\"Your energy is full\",\"title\":\"Dornelix\",\"sendType\":1}";
        System.out.println("push service -> " + custom);
        PushAgent.getInstance(app).getMessageHandler().dealWithCustomMessage(app, new UMessage(custom));
        // Runs what the handler posted to the main looper before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Notification id 1 must have been posted, or n is null and the next line throws.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        System.out.println("  notification 1: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        call(ctx, "UmengManually");
    }

    private void unZip() throws Exception {
        FREContext ctx = load(new UnZipExtension());
        File dir = Files.createTempDirectory("airhost").toFile();
        File zip = new File(dir, "assets.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry with no data, so extraction has to create levels/ from the entry
            // itself.
            out.putNextEntry(new ZipEntry("levels/"));
            out.putNextEntry(new ZipEntry("levels/1.json"));
            out.write("{\"level\":1}".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("hello".getBytes("UTF-8"));
        }
        File target = new File(dir, "out");
        // The target directory comes first and the archive second; the target does not exist
        // beforehand.
        call(ctx, "UnZip", target.getPath(), zip.getPath());
        // Lists both directories and whether the archive is still there after extraction.
        System.out.println("  extracted: " + Arrays.toString(new File(target, "levels").list())
                + " " + Arrays.toString(target.list()) + ", archive left: " + zip.exists());
    }

    /** The game SDK, against the vendor server's stand-in (app 10001 is one the stand-in knows). */
    private void gameSdk() throws Exception {
        // Started before the extension loads, so INIT can reach it.
        VendorServer.start();
        FREContext ctx = load(new LormeBexExtension());
        // INIT waits for two events, CHECKRISK and EXIT for one each; the other calls print only
        // what arrived at once.
        call(ctx, 2, "LormeBex_FUNCTION_INIT", "10001", "key-10001", "fb-10001", "1000", false, true, false);
        call(ctx, 1, "LORMEBEX_FUNCTION_CHECKRISK");
        call(ctx, 0, "LORMEBEX_FUNCTION_ACTIVATE_APP", "fb-10001");
        call(ctx, 0, "Facebook_LogEvent", "level_up");
        call(ctx, 1, "LormeBex_FUNCTION_EXIT");
    }
}
