package com.gm.ane;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.example.vendorserver.VendorServer;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** AIR's part in the game SDK's tests: an activity with a LormeBex context, its calls and status events. */
public class AirHost {
    public final Activity activity;
    public FREContext ctx;

    /** Starts the vendor server stand-in and opens a context in a new activity. */
    public AirHost() throws Exception {
        VendorServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        reopen();
    }

    /** A new context in the same activity, as when the game starts again. */
    public void reopen() {
        // Each reopen replaces ctx, so event() and count() no longer see the earlier context's
        // status events.
        ctx = new LormeBexExtension().createContext("");
        ctx.setActivity(activity);
    }

    /** Calls the function as AIR does, each String, Boolean or Double made an FREObject. */
    public void call(String name, Object... args) throws Exception {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            // Only Boolean, Double and String are mapped. Any other type, Integer included, fails
            // the String cast, and null goes to the String branch.
            objects[i] = a instanceof Boolean ? FREObject.newObject((Boolean) a)
                    : a instanceof Double ? FREObject.newObject((Double) a) : FREObject.newObject((String) a);
        }
        // A name missing from the map gives null here and a NullPointerException.
        ctx.getFunctions().get(name).call(ctx, objects);
    }

    /** LormeBex_FUNCTION_INIT with its seven arguments (debug off), then waits for one more init_done. */
    public void init(String appId, String appKey, String facebookId, String channelId, boolean facebook, boolean vk)
            throws Exception {
        // Counting before the call lets a second init wait for its own init_done, not one already
        // recorded.
        int done = count("init_done");
        call("LormeBex_FUNCTION_INIT", appId, appKey, facebookId, channelId, false, facebook, vk);
        await(() -> count("init_done") > done);
    }

    public void init(String appId, String appKey, boolean facebook, boolean vk) throws Exception {
        init(appId, appKey, "fb", "1000", facebook, vk);
    }

    /** Idles the main looper until the answer is neither null nor false, and returns it. */
    public static <T> T await(Callable<T> what) throws Exception {
        // 500 rounds with a 20 ms sleep give about ten seconds, plus idling time, before the
        // timeout.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = what.call();
            // Boolean false counts as not yet, so checks such as isFinishing can be awaited.
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the first event with this code and returns its level. */
    public String await(String code) throws Exception {
        return await(() -> event(code, 1));
    }

    /** The level of the n-th event with this code (n from 1), or null. */
    public String event(String code, int n) {
        for (String[] e : ctx.getStatusEvents()) {
            // n only counts down on matching codes, and n below 1 never reaches 0, so it gives
            // null.
            if (e[0].equals(code) && --n == 0) {
                return e[1];
            }
        }
        return null;
    }

    public int count(String code) {
        int n = 0;
        for (String[] e : ctx.getStatusEvents()) {
            n += e[0].equals(code) ? 1 : 0;
        }
        return n;
    }
}
