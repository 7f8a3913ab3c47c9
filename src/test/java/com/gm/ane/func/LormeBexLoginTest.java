/*
 * Walks the screens that LormeBex_FUNCTION_LOGIN opens: the daily exchange ad window, the sign-in
 * form's input checks, email sign-in and sign-up, quick play on a device account, password change
 * and reset, cancelling with back, and an unreadable login answer. Each test inits an app through
 * AirHost, calls LOGIN, takes the Intent the host activity started, builds that ContainerActivity
 * or ExchangeWindow with Robolectric, then fills and clicks views found by resource name. Results
 * are read from login_done events, VendorServer's call log, LoginRoutes' accounts, pings and
 * mails, and toasts matched against string resources.
 */
package com.gm.ane.func;

import static com.gm.ane.AirHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.vendorserver.LoginRoutes;
import com.example.vendorserver.PayRoutes;
import com.example.vendorserver.VendorServer;
import com.gm.ane.AirHost;
import com.lormebex.sdk.ContainerActivity;
import com.lormebex.sdk.ExchangeWindow;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.PaymentActivity;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.web.JSPay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The login screens that LormeBex_FUNCTION_LOGIN opens, against the vendor server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LormeBexLoginTest {

    private AirHost host;
    private Activity activity;
    private GumpPreference prefs;

    @Before
    public void setUp() throws Exception {
        host = new AirHost();
        activity = host.activity;
        prefs = GumpPreference.getInstance(activity);
        // Cleared after the host starts, so no saved login type or quick account from an earlier
        // test decides which screen opens.
        prefs.clearAll();
    }

    /** Inits app 10001 with today's exchange ad already shown. */
    private void initAdShown() throws Exception {
        host.init("10001", "key-10001", false, false);
        // With the ad marked as shown now, LOGIN skips ExchangeWindow and opens the sign-in screen
        // directly.
        prefs.setShowExchangeTime(System.currentTimeMillis());
    }

    private void login() throws Exception {
        host.call("LormeBex_FUNCTION_LOGIN");
    }

    private void awaitToast(String name) throws Exception {
        // The expected text comes from the app's string resources, so it matches whatever locale
        // those resources resolve to.
        String text = ResourceUtil.getString(activity, name);
        await(() -> ShadowToast.showedToast(text));
        // Resetting the toast record keeps a later awaitToast from matching this toast again.
        ShadowToast.reset();
    }

    private Intent nextStarted(Activity from, Class<?> type) throws Exception {
        // getNextStartedActivity gives null until an activity is started, so await keeps idling
        // the looper; each call also takes the intent off the queue, so every start is seen once.
        Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** LOGIN, then the started login screen. */
    private FragmentActivity openLogin(int actionType) throws Exception {
        login();
        Intent intent = nextStarted(activity, ContainerActivity.class);
        // action_type picks the screen: these tests expect -1 for the sign-in form, and the saved
        // login type (1 for email, 4 for quick play) for an automatic login.
        assertEquals(actionType, intent.getIntExtra("action_type", 0));
        FragmentActivity screen = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        // Idling lets the screen's fragment and any request it starts on creation run before the
        // test touches its views.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static View view(Activity a, String id) {
        // The id is resolved by name; a name that has no id gives 0, and findViewById then finds
        // nothing.
        return a.findViewById(ResourceUtil.getId(a, id));
    }

    private static void fill(Activity a, String... idsAndTexts) {
        // The arguments come as id, text pairs, so their count must be even.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) view(a, idsAndTexts[i])).setText(idsAndTexts[i + 1]);
        }
    }

    private void click(Activity a, String id) {
        view(a, id).performClick();
        // Idling after the click runs the handler and any work it posted, such as a fragment
        // switch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long count(String path) {
        // Counts logged calls whose text has the path right after a space, so a longer path that
        // merely ends the same way isn't counted.
        return VendorServer.calls().stream().filter(c -> c.contains(" " + path)).count();
    }

    private String[] loginDone(int n, String type) throws Exception {
        // Waits for the n-th login_done and splits its level "session|uid|type"; the session must
        // map to that uid in LoginRoutes.SESSIONS, so the uid the game receives was really issued
        // by the server.
        String[] done = await(() -> host.event("login_done", n)).split("\\|");
        assertEquals(type, done[2]);
        assertEquals(done[1], LoginRoutes.SESSIONS.get(done[0]));
        return done;
    }

    @Test
    public void exchangeAdShowsOncePerDayThenSignIn() throws Exception {
        // No ad time is saved yet, so this first LOGIN opens ExchangeWindow.
        host.init("10001", "key-10001", false, false);
        login();
        Intent ad = nextStarted(activity, ExchangeWindow.class);
        // The ad image reaches the window as a file path in the bitmap extra, and the file must
        // not be empty.
        assertTrue(new File(ad.getStringExtra("bitmap")).length() > 0);
        ActivityController<ExchangeWindow> window = Robolectric.buildActivity(ExchangeWindow.class, ad).setup();
        click(window.get(), "web");
        Intent download = shadowOf(window.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download link is the app's ad URL with "&deviceId=" and this device's id appended.
        assertEquals(LoginRoutes.ADS.get("10001") + "&deviceId=" + DeviceUtils.getDeviceId(window.get()), download.getDataString());
        assertTrue(window.get().isFinishing());
        window.pause().stop().destroy();
        // Once the window is gone, the host activity starts the sign-in screen with action_type
        // -1.
        assertEquals(-1, nextStarted(activity, ContainerActivity.class).getIntExtra("action_type", 0));

        long asked = count("/v1/pay/appExchange.do");
        login();
        nextStarted(activity, ContainerActivity.class);
        // On the same day, a second LOGIN doesn't ask for an ad again: the appExchange.do count
        // stays the same.
        assertEquals(asked, count("/v1/pay/appExchange.do"));

        // Moving the shown time back 25 hours (90,000,000 ms) makes the ad due again; close also
        // finishes the window, and the sign-in screen follows.
        prefs.setShowExchangeTime(System.currentTimeMillis() - 25 * 3600 * 1000L);
        login();
        window = Robolectric.buildActivity(ExchangeWindow.class, nextStarted(activity, ExchangeWindow.class)).setup();
        click(window.get(), "close");
        assertTrue(window.get().isFinishing());
        window.pause().stop().destroy();
        nextStarted(activity, ContainerActivity.class);
    }

    @Test
    public void failedAdRequestGoesStraightToSignIn() throws Exception {
        host.init("10002", "key-10002", false, false);
        long asked = count("/v1/pay/appExchange.do");
        openLogin(-1);
        // App 10002's ad request still counts as exactly one call, and the sign-in screen opens
        // without an ad window.
        assertEquals(asked + 1, count("/v1/pay/appExchange.do"));
    }

    @Test
    public void signInFormChecksInputThenShowsTheServersAnswer() throws Exception {
        initAdShown();
        LoginRoutes.addUser("form@example.com", "secret1");
        FragmentActivity screen = openLogin(-1);
        long sent = count("/gump/login.do");
        // Each row holds a username, a password and the expected toast: a name with no @, an email
        // with no @, a 5-character and a 21-character password; the 7-character passwords used
        // below get through.
        String[][] bad = {{"abc", "secret1", "illegal_uname_tip"}, {"form.example.com", "secret1", "invalid_email"},
                {"form@example.com", "12345", "illegal_pwd_tip"}, {"form@example.com", "123456789012345678901", "illegal_pwd_tip"}};
        for (String[] b : bad) {
            fill(screen, "username", b[0], "pwd", b[1]);
            click(screen, "gump_login");
            assertEquals(ResourceUtil.getString(activity, b[2]), ShadowToast.getTextOfLatestToast());
        }
        // The form's own checks reject all four rows before any login.do request is sent.
        assertEquals(sent, count("/gump/login.do"));

        fill(screen, "username", "form@example.com", "pwd", "wrong12");
        click(screen, "gump_login");
        // Wrong password and unknown user each come back from the server as their own toast; the
        // screen stays open and no login_done is sent.
        awaitToast("illegal_pwd_invalid");
        fill(screen, "username", "nobody@example.com", "pwd", "secret1");
        click(screen, "gump_login");
        awaitToast("illegal_user_not_exist");
        assertFalse(screen.isFinishing());
        assertEquals(null, host.event("login_done", 1));
    }

    @Test
    public void signInWithKnownEmailThenNextLoginSkipsTheForm() throws Exception {
        initAdShown();
        LoginRoutes.Account account = LoginRoutes.addUser("ann@example.com", "secret1");
        FragmentActivity screen = openLogin(-1);
        fill(screen, "username", "ann@example.com", "pwd", "secret1");
        click(screen, "gump_login");
        // Type "1" in login_done marks an email login.
        assertEquals(account.uid, loginDone(1, "1")[1]);
        assertTrue(screen.isFinishing());
        assertEquals(1, prefs.getLoginType());
        // The saved type and email make the next LOGIN open with action_type 1 and sign in without
        // the form.
        assertEquals("ann@example.com", prefs.getQuickUname());

        screen = openLogin(1);
        assertEquals(account.uid, loginDone(2, "1")[1]);
        // After an automatic login the screen finishes by itself, which may take a few looper
        // passes.
        await(screen::isFinishing);

        // Once the server-side password changes, the saved one fails: a toast, then the
        // sign_container fragment with the sign-in form, and no third login_done.
        account.password = "changed1";
        screen = openLogin(1);
        awaitToast("illegal_pwd_invalid");
        FragmentActivity failed = screen;
        assertNotNull(await(() -> failed.getSupportFragmentManager().findFragmentByTag("sign_container")));
        // Idling lets the fragment's views be created before gump_login is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(view(screen, "gump_login"));
        assertEquals(null, host.event("login_done", 3));
    }

    @Test
    public void signUpMakesTheAccountSignsInAndPings() throws Exception {
        initAdShown();
        LoginRoutes.addUser("taken@example.com", "secret1");
        // The ping count is noted now, so only pings from this test are checked below.
        int pings = LoginRoutes.PINGS.size();
        FragmentActivity screen = openLogin(-1);
        click(screen, "gump_reg");
        fill(screen, "username", "taken@example.com", "pwd", "secret2");
        click(screen, "signup");
        // An email that is already registered is refused with illegal_user_exist.
        awaitToast("illegal_user_exist");

        fill(screen, "username", "new@example.com", "pwd", "secret2");
        click(screen, "signup");
        // Sign-up creates the account, logs it in as type 1, and saves its email and password for
        // the next quick login.
        String[] done = loginDone(1, "1");
        assertEquals(done[1], LoginRoutes.USERS.get("new@example.com").uid);
        assertEquals("new@example.com", prefs.getQuickUname());
        assertEquals("secret2", prefs.getQuickPwd());
        assertTrue(screen.isFinishing());

        // Each expected ping is written as the event, a space, then its JSON payload; only
        // presence is checked, not order.
        String[] expected = {"page_view {\"pageId\":\"com.lormebex.sdk.a.dialog.SignUpFragment\",\"module\":\"passport\"}",
                "submit {\"module\":\"sign\"}", "submit_success {\"module\":\"sign\"}",
                "submit {\"module\":\"login\"}", "submit_success {\"module\":\"login\"}"};
        await(() -> {
            StringBuilder sb = new StringBuilder();
            // Each poll takes a copy of the list and joins only the entries past the starting
            // count.
            List<Map<String, String>> all = new ArrayList<Map<String, String>>(LoginRoutes.PINGS);
            for (Map<String, String> p : all.subList(pings, all.size())) {
                sb.append(p.get("event")).append(' ').append(p.get("payload")).append(';');
            }
            for (String e : expected) {
                if (!sb.toString().contains(e)) {
                    // Null makes await idle and poll again until every expected ping has arrived.
                    return null;
                }
            }
            return true;
        });
    }

    @Test
    public void payRightAfterSignUpMakesTheOrderForThatUid() throws Exception {
        GumpSDK.productId = null; // a new user: nobody has signed in yet
        initAdShown();
        FragmentActivity screen = openLogin(-1);
        click(screen, "gump_reg");
        fill(screen, "username", "payer@example.com", "pwd", "secret3");
        click(screen, "signup");
        String uid = loginDone(1, "1")[1];

        // The amount 9.99 is passed as a Double, so AirHost turns it into a number FREObject.
        host.call("LormeBex_FUNCTION_PAY", "sk1", "r1", "Hero", "gold pack", 9.99, "x=1", "s1");
        Activity pa = Robolectric.buildActivity(PaymentActivity.class, nextStarted(activity, PaymentActivity.class)).setup().get();
        WebView web = pa.findViewById(ResourceUtil.getId(pa, "payment_web"));
        // The order id is read before payWithGP, since that call is what creates the order.
        String orderId = PayRoutes.nextOrderId();
        ((JSPay) shadowOf(web).getJavascriptInterface("sdk")).payWithGP(PayRoutes.googleKey("10001"), "gold", "USD", "9.99");
        // The order must carry the uid that sign-up just produced.
        assertEquals(uid, await(() -> PayRoutes.ORDERS.get(orderId)).params.get("userId"));
    }

    @Test
    public void quickPlayMakesADeviceAccountAndTheNextLoginUsesIt() throws Exception {
        initAdShown();
        FragmentActivity screen = openLogin(-1);
        click(screen, "play");
        // Type "4" marks a quick-play device account; its saved name is "quick" followed by the
        // uid.
        String uid = loginDone(1, "4")[1];
        assertTrue(screen.isFinishing());
        assertEquals(4, prefs.getLoginType());
        assertEquals("quick" + uid, prefs.getQuickUname());

        screen = openLogin(4);
        // The next LOGIN opens with action_type 4 and logs the same device account in again
        // without the form.
        assertEquals(uid, loginDone(2, "4")[1]);
        await(screen::isFinishing);
    }

    @Test
    public void modPasswordChangesOrResetsThePassword() throws Exception {
        initAdShown();
        LoginRoutes.Account account = LoginRoutes.addUser("mod@example.com", "secret1");
        FragmentActivity screen = openLogin(-1);
        click(screen, "mod_pwd");
        fill(screen, "username", "mod@example.com", "old_pwd", "wrong12", "new_pwd", "secret9");
        click(screen, "submit");
        awaitToast("illegal_pwd_invalid");
        // A wrong old password fails and leaves the account's password unchanged.
        assertEquals("secret1", account.password);

        click(screen, "reset");
        // Reset sends a mail with the entered email and new password, then returns to the sign-in
        // form.
        awaitToast("mail_sent_success");
        String[] mail = LoginRoutes.RESET_MAILS.get(LoginRoutes.RESET_MAILS.size() - 1);
        assertEquals("mod@example.com secret9", mail[0] + " " + mail[1]);
        assertNotNull(await(() -> view(screen, "gump_login")));

        click(screen, "mod_pwd");
        fill(screen, "username", "mod@example.com", "old_pwd", "secret1", "new_pwd", "secret9");
        click(screen, "submit");
        awaitToast("mod_pwd_success");
        // With the right old password, the change reaches the server-side account.
        assertEquals("secret9", account.password);
    }

    @Test
    public void backOnTheLoginScreenCancels() throws Exception {
        initAdShown();
        FragmentActivity screen = openLogin(-1);
        // A key other than back leaves the screen open and sends no login_cancel.
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(0, host.count("login_cancel"));
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back ends the login with login_cancel at level "yes".
        assertEquals("yes", await(() -> host.event("login_cancel", 1)));
    }

    @Test
    public void anUnreadableLoginAnswerLeavesTheUserOnTheSignInScreen() throws Exception {
        initAdShown();
        // For this whole test, login.do answers with an HTML page instead of JSON.
        VendorServer.Route errorPage = call -> call.text("text/html", "<html>502 Bad Gateway</html>");
        VendorServer.route("/gump/login.do", errorPage);
        try {
            // the saved account's login: the spinner goes and the sign-in screen comes
            prefs.setLoginType(1);
            prefs.setQuickUname("saved@example.com");
            prefs.setQuickPwd("secret1");
            FragmentActivity screen = openLogin(1);
            // gump_reg exists only on the sign-in form, so finding it shows the automatic login
            // gave up.
            assertNotNull(await(() -> view(screen, "gump_reg")));

            // a sign-up whose login answer can't be read goes back to the sign-in page
            click(screen, "gump_reg");
            fill(screen, "username", "late@example.com", "pwd", "secret4");
            click(screen, "signup");
            assertNotNull(await(() -> view(screen, "gump_login")));
            // The account exists on the server even though its login answer couldn't be read, and
            // no login_done was sent.
            assertNotNull(LoginRoutes.USERS.get("late@example.com"));
            assertEquals(0, host.count("login_done"));
        } finally {
            // The route is removed in finally so later tests get normal login.do answers even when
            // an assertion fails.
            VendorServer.unroute(errorPage);
        }
    }
}
