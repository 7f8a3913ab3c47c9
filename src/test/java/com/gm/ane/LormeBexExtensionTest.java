/*
 * Drives the LormeBex AIR extension through AirHost. Each test calls functions by their AIR names
 * with FREObject arguments, then checks what followed: the status events the context dispatched,
 * the paths VendorServer recorded, and SDK state such as GumpSDK settings, GumpPreference values
 * and the saved access tokens. Work started by a call can finish later, so results are read
 * through AirHost.await, which idles the main looper until the wanted event shows up.
 */
package com.gm.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.example.vendorserver.VendorServer;
import com.facebook.appevents.AppEventsLogger;
import com.lormebex.promoter.activity.PromoterActivity;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.passport.AccessToken;
import com.lormebex.sdk.passport.AccessTokenManager;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.google.GoogleAccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The game SDK's functions as AIR calls them, against the vendor server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LormeBexExtensionTest {

    private AirHost host;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        host = new AirHost();
        activity = host.activity;
        // Preferences are wiped after the host starts, so no login type or last login from an
        // earlier test carries over; with nothing set, getLoginType gives -1.
        GumpPreference.getInstance(activity).clearAll();
    }

    @Test
    public void initFetchesFacebookParamAndFollowsLoginFlags() throws Exception {
        // App 10001 with its key, Facebook login off and VK login on; the helper passes "fb" as
        // the Facebook id and "1000" as the channel.
        host.init("10001", "key-10001", false, true);
        assertEquals("yes", host.event("init_done", 1));
        assertTrue(VendorServer.calls().toString().contains("/v1/facebookparam.do"));
        // The Facebook id comes from the facebookparam answer and not from the "fb" argument that
        // init passed.
        assertEquals("fb-10001", GumpSDK.FBID);
        assertFalse(GumpSDK.getSettings().isFbEnable());
        assertTrue(GumpSDK.getSettings().isVkEnable());
    }

    @Test
    public void initFailsForUnknownAppOrMissingArguments() throws Exception {
        // Seven arguments but a key the server rejects: init_fail arrives with level "yes".
        host.call("LormeBex_FUNCTION_INIT", "10001", "wrong-key", "fb", "1000", false, true, false);
        assertEquals("yes", host.await("init_fail"));

        // Only six arguments, so the VK flag is missing; the error comes back as an event under
        // its own code, which await waits for whatever its level.
        host.call("LormeBex_FUNCTION_INIT", "10001", "key-10001", "fb", "1000", false, true);
        host.await("初始化出错2");
    }

    @Test
    public void checkRiskDispatchesTheAppsSwitch() throws Exception {
        host.init("10001", "key-10001", true, false);
        host.call("LORMEBEX_FUNCTION_CHECKRISK");
        assertEquals("0", host.await("checkRisk"));

        // reopen gives a new context with its own event list, so await reads only the second app's
        // checkRisk answer.
        host.reopen();
        host.init("10002", "key-10002", true, false);
        host.call("LORMEBEX_FUNCTION_CHECKRISK");
        // App 10001's switch answers 0 and app 10002's answers 1.
        assertEquals("1", host.await("checkRisk"));

        // an answer that is no JSON (a proxy's error page) still answers, as risk off
        VendorServer.Route errorPage = call -> call.text("text/html", "<html>502 Bad Gateway</html>");
        VendorServer.route("/content_display_switch.do", errorPage);
        try {
            host.call("LORMEBEX_FUNCTION_CHECKRISK");
            // This context now holds two checkRisk events, so the second one is read; the instance
            // await would return only the first.
            assertEquals("0", AirHost.await(() -> host.event("checkRisk", 2)));
        } finally {
            // The route is removed in finally so the error page can't leak into later tests, even
            // when the assertion fails.
            VendorServer.unroute(errorPage);
        }
    }

    @Test
    public void exitLogsOutAndClearsTheLastLoginsToken() throws Exception {
        host.init("10001", "key-10001", true, false);
        GumpPreference prefs = GumpPreference.getInstance(activity);
        prefs.setLoginType(GumpPreference.ACCOUNT_TYPE_FB_WEB);
        prefs.setLastLoginType(GumpPreference.ACCOUNT_TYPE_FB_WEB);
        // Both a Facebook and a Google token are set, while the last login is Facebook.
        FBAccessToken.setCurrentAccessToken(new FBAccessToken("fb-token", null));
        GoogleAccessToken.setCurrentAccessToken(new GoogleAccessToken("g-token", null));

        host.call("LormeBex_FUNCTION_EXIT");
        // Exit clears only the last login type's token: the Facebook token is gone and can't be
        // restored, while the Google token survives.
        assertEquals("yes", host.await("logout_done"));
        assertEquals(-1, prefs.getLoginType());
        assertNull(FBAccessToken.getCurrentAccessToken());
        assertFalse(AccessTokenManager.getInstance().restoreToken(AccessToken.TokenProvider.FB_TOKEN));
        assertNotNull(GoogleAccessToken.getCurrentAccessToken());

        prefs.setLastLoginType(GumpPreference.ACCOUNT_TYPE_GOOGLE);
        // With the last login switched to Google, a second exit clears the Google token as well;
        // the asserts follow the call with no await, so the clearing must happen within the call.
        host.call("LormeBex_FUNCTION_EXIT");
        assertNull(GoogleAccessToken.getCurrentAccessToken());
        assertFalse(AccessTokenManager.getInstance().restoreToken(AccessToken.TokenProvider.GOOGLE_TOKEN));
    }

    @Test
    public void facebookFunctionsReachFacebookOrReportTheirError() throws Exception {
        host.call("LORMEBEX_FUNCTION_ACTIVATE_APP", "fb-app-1");
        host.call("Facebook_LogEvent", "level_up");
        assertTrue(AppEventsLogger.getActivatedAppIds().contains("fb-app-1"));
        List<AppEventsLogger.LoggedEvent> events = AppEventsLogger.getLoggedEvents();
        // Only the last logged event is checked, since events from earlier calls may sit before it
        // in the list.
        assertEquals("level_up", events.get(events.size() - 1).name);

        // Without an argument, each function dispatches its own error code instead of throwing out
        // of call.
        host.call("LORMEBEX_FUNCTION_ACTIVATE_APP");
        host.call("Facebook_LogEvent");
        host.await("AppEventsLogger.activateApp Error");
        host.await("AppEventsLogger.logEvent Error");
    }

    @Test
    public void promoterOpensPromoterActivityWithTheFourValues() throws Exception {
        // The four strings travel in order as the extras uId, appId, serverId and ruleId.
        host.call("LORMEBEX_FUNCTION_PROMOTER", "u1", "10001", "s2", "r3");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PromoterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("u1", started.getStringExtra("uId"));
        assertEquals("10001", started.getStringExtra("appId"));
        assertEquals("s2", started.getStringExtra("serverId"));
        assertEquals("r3", started.getStringExtra("ruleId"));
    }

    @Test
    public void activityCallbacksOnlyLog() throws Exception {
        LormeBexExtension extension = new LormeBexExtension();
        // This context is never given an activity and isn't the host's, so any event it dispatched
        // would show up only in its own list.
        FREContext context = extension.createContext("");
        // Logs are cleared so that only the callbacks' own output gets counted.
        ShadowLog.clear();
        extension.onActivityResult(1, Activity.RESULT_OK, new Intent());
        for (AndroidActivityWrapper.ActivityState state : AndroidActivityWrapper.ActivityState.values()) {
            extension.onActivityStateChanged(state);
        }
        // Two lines from onActivityResult plus one per activity state, all logged under the
        // system.out tag.
        assertEquals(2 + AndroidActivityWrapper.ActivityState.values().length, ShadowLog.getLogsForTag("system.out").size());
        assertTrue(context.getStatusEvents().isEmpty());
        // Nothing reaches AIR and the login type stays unset.
        assertEquals(-1, GumpPreference.getInstance(activity).getLoginType());
    }
}
