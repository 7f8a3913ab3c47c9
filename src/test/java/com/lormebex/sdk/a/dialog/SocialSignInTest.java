/*
 * Runs Facebook, Google and VK sign-in end to end through AirHost, which makes the AIR calls, owns
 * the host activity and records the dispatched events. A typical path goes like this: login()
 * issues LOGIN and builds the ContainerActivity from the intent that gets started. A click on an
 * icon opens a provider dialog or screen, or a stored token acts on its own. provider() plays the
 * user on the server under BASE, and redirect() hands the resulting address to the dialog's
 * WebViewClient. awaitLogin() then waits for the login_done event. setUp clears the SDK singletons
 * by reflection and runs init again, so no token or preference outlives a test.
 */
package com.lormebex.sdk.a.dialog;

import static com.gm.ane.AirHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.vendorserver.SocialRoutes;
import com.gm.ane.AirHost;
import com.lormebex.sdk.ContainerActivity;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.passport.AccessTokenManager;
import com.lormebex.sdk.passport.PassportLoginManager;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.google.GoogleAccessToken;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/** Facebook, Google and VK sign-in, from the AIR calls through the sign-in screen to the server. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {
    /**
     * Root of the sign-in server; the dialog URLs asserted below and the provider pages are built
     * from it.
     */
    private static final String BASE = "https://api.vendor.example/";
    /**
     * One second before the class loads, so a token given this expiry is already expired.
     */
    private static final Date PAST = new Date(System.currentTimeMillis() - 1000);
    private AirHost air;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // the SDK's singletons outlive a test in Robolectric's class loader: start each test afresh
        for (Class<?> c : new Class<?>[] {PassportLoginManager.class, GumpPreference.class, AccessTokenManager.class}) {
            // Nulls each class's static instance field so the next getInstance builds a fresh
            // object.
            reset(c, "instance");
        }
        // VK keeps its own current token apart from the SDK's singletons, so it is cleared
        // separately.
        VKAccessToken.setCurrentToken(null);
        // Registers a package named com.android.vending with the shadow package manager before
        // init runs.
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(play);
        air = new AirHost();
        host = air.activity;
        // The app id 10001 and key key-10001 passed here reappear in the login URLs asserted
        // below.
        air.init("10001", "key-10001", "fb-10001", "", true, true);
        GumpPreference.getInstance(host).setShowExchangeTime(System.currentTimeMillis());
    }

    @Test
    public void facebookSignsInThroughItsWebDialogAndKeepsTheToken() throws Exception {
        // -1 is the action_type expected when no earlier login was stored.
        FragmentActivity screen = login(-1);
        click(screen, "fb_login");
        WebView web = webOf(screen, "fb");
        // The URL is also passed as the assert message, so a failure shows the actual address.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(BASE + "facebook2/login.do?appId=10001&appKey=key-10001"));
        // The redirect address carries the token that the SDK stores.
        String redirect = provider(shadowOf(web).getLastLoadedUrl(), "alice");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        // Field 1 of "sessionKey|uid|accountType" is the uid.
        String uid = awaitLogin(1).split("\\|")[1];
        assertTrue(air.event("login_done", 1).endsWith("|" + uid + "|5"));
        // The stored last login type is 7, although the event's account type is 5.
        assertEquals(7, GumpPreference.getInstance(host).getLastLoginType());
        assertTrue(screen.isFinishing());
        // Keeps the text between "token=" and the next underscore; for an address ending in
        // token=abc_3600 the result is abc.
        String token = redirect.replaceAll(".*token=([^_]*)_.*", "$1");
        assertTrue(FBAccessToken.getCurrentAccessToken().getExpires().after(new Date()));

        // Only the token manager is dropped, so after init the token has to come back from storage
        // while the preferences stay.
        reset(AccessTokenManager.class, "instance"); // the app restarts
        air.init("10001", "key-10001", "fb-10001", "", true, true);
        assertEquals(token, FBAccessToken.getCurrentAccessToken().getToken());
        // the next LOGIN signs in with the stored token, without the dialog
        screen = login(7);
        // This is the second login_done, for the same uid.
        assertTrue(awaitLogin(2).endsWith("|" + uid + "|5"));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("fb_token_refresh"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void facebookErrorsCloseTheDialogAndAStoredTokenSignsInFromTheIcon() throws Exception {
        // Last type 7 plus an expired token makes LOGIN open the refresh dialog rather than sign
        // in at once.
        GumpPreference.getInstance(host).setLoginType(7);
        FBAccessToken.setCurrentAccessToken(new FBAccessToken("old", PAST));
        FragmentActivity screen = login(7); // expired: the dialog opens again
        // A refusal closes the refresh dialog but leaves the sign-in container on screen.
        redirect(webOf(screen, "fb_token_refresh"), BASE + "?error=access_denied");
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("fb_token_refresh"));
        Object container = screen.getSupportFragmentManager().findFragmentByTag(SignContainerFragment.CONTAINER_TAG);
        assertNotNull(container);
        // Both error forms, error_code and error with a description, close the "fb" dialog;
        // assertSame shows the same container instance is kept, not a rebuilt one.
        for (String error : new String[] {"?error_code=4201", "?error=server_error&error_description=down"}) {
            click(screen, "fb_login");
            redirect(webOf(screen, "fb"), BASE + error);
            assertNull(screen.getSupportFragmentManager().findFragmentByTag("fb"));
            assertSame(container, screen.getSupportFragmentManager().findFragmentByTag(SignContainerFragment.CONTAINER_TAG));
        }
        // None of the failures replaced or cleared the stored token.
        assertEquals("old", FBAccessToken.getCurrentAccessToken().getToken());

        // a token the server doesn't know is dropped; a valid one signs in without the dialog
        FBAccessToken.setCurrentAccessToken(FBAccessToken.createAccessTokenFromString("forged_3600"));
        click(screen, "fb_login");
        await(() -> FBAccessToken.getCurrentAccessToken() == null);
        // Gets a token the server issued for bob, takes it from the redirect after "token=" and
        // sets it as current, so the next click signs in without any dialog.
        String redirect = provider(BASE + "facebook2/login.do?appId=10001", "bob");
        FBAccessToken.setCurrentAccessToken(FBAccessToken.createAccessTokenFromString(redirect.split("token=")[1]));
        click(screen, "fb_login");
        // awaitLogin(1) also asserts that this is the only login_done, so none of the earlier
        // failures dispatched one.
        assertTrue(awaitLogin(1).endsWith("|5"));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("fb"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void googleSignsInThroughItsWebDialog() throws Exception {
        FragmentActivity screen = login(-1);
        click(screen, "gl_login");
        WebView web = webOf(screen, "google");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(BASE + "google/login.do?appId=10001"));
        // redirect asserts that the client claims the URL by returning true.
        redirect(web, provider(shadowOf(web).getLastLoadedUrl(), "carol"));
        String user = awaitLogin(1);
        // Google's account type in the event is 8, and that value is also stored as the last login
        // type.
        assertTrue(user.endsWith("|8"));
        assertEquals(8, GumpPreference.getInstance(host).getLastLoginType());
        assertTrue(screen.isFinishing());
        // With a valid Google token, LOGIN signs in again for the same uid.
        login(8);
        assertEquals(user.split("\\|")[1], awaitLogin(2).split("\\|")[1]);

        // expired: the next LOGIN opens the dialog again; a refusal there shows the sign-in screen
        GoogleAccessToken.setCurrentAccessToken(new GoogleAccessToken(GoogleAccessToken.getCurrentAccessToken().getToken(), PAST));
        screen = login(8);
        // On this path the dialog's tag is google_login, not google as when the icon is clicked.
        redirect(webOf(screen, "google_login"), BASE + "?error=access_denied");
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("google_login"));
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag(SignContainerFragment.CONTAINER_TAG));
        // The refusal dispatched no third login_done.
        assertEquals(2, air.count("login_done"));
    }

    @Test
    public void vkSignsInThroughItsScreenThenWithItsStoredToken() throws Exception {
        FragmentActivity screen = login(-1);
        click(screen, "vk_login");
        // The click starts VK's own login, which leaves the state Pending and sets app id 5001.
        assertEquals(VKSdk.LoginState.Pending, VKSdk.getLoginState());
        assertEquals(5001, VKSdk.getAppId());
        // The token is registered with the server for user 777 before the result arrives, so the
        // server accepts it.
        SocialRoutes.addVkToken("vk-token-1", "777");
        Intent result = new Intent().putExtra("access_token", "vk-token-1").putExtra("user_id", "777");
        // Delivers the result to the container fragment with request code 1, just as VK's screen
        // would return it.
        screen.getSupportFragmentManager().findFragmentByTag(SignContainerFragment.CONTAINER_TAG)
                .onActivityResult(1, Activity.RESULT_OK, result);
        String user = awaitLogin(1);
        assertTrue(user.endsWith("|6"));
        assertTrue(screen.isFinishing());

        // the stored token signs in without VK's screen
        login(6);
        assertEquals(user.split("\\|")[1], awaitLogin(2).split("\\|")[1]);
        // A login from the stored token also sets VK's state to LoggedIn.
        assertEquals(VKSdk.LoginState.LoggedIn, VKSdk.getLoginState());
        // a token the server refuses logs out of VK
        VKAccessToken.setCurrentToken(new VKAccessToken("vk-revoked", "777", 0));
        login(6);
        await(() -> VKAccessToken.currentToken() == null);
        assertEquals(VKSdk.LoginState.LoggedOut, VKSdk.getLoginState());
        assertEquals(2, air.count("login_done"));
    }

    @Test
    public void vkResultAfterTheScreenIsRecreatedStillSignsIn() throws Exception {
        // LOGIN is called directly instead of through login() so the ActivityController is kept
        // for recreate.
        air.call("LormeBex_FUNCTION_LOGIN");
        ActivityController<ContainerActivity> controller =
                Robolectric.buildActivity(ContainerActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        click(controller.get(), "vk_login");
        // recreate destroys and rebuilds the activity, so the result below reaches a new container
        // fragment that must still finish the sign-in.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        SocialRoutes.addVkToken("vk-token-2", "778");
        Intent result = new Intent().putExtra("access_token", "vk-token-2").putExtra("user_id", "778");
        controller.get().getSupportFragmentManager().findFragmentByTag(SignContainerFragment.CONTAINER_TAG)
                .onActivityResult(1, Activity.RESULT_OK, result);
        assertTrue(awaitLogin(1).endsWith("|6"));
    }

    /** AIR's LOGIN: the container it starts, for the given last login type. */
    private FragmentActivity login(int type) throws Exception {
        // Each call starts exactly one activity, and getNextStartedActivity takes that intent.
        air.call("LormeBex_FUNCTION_LOGIN");
        Intent intent = shadowOf(host).getNextStartedActivity();
        // getIntExtra defaults to 0, so a missing action_type fails unless 0 was expected.
        assertEquals(type, intent.getIntExtra("action_type", 0));
        FragmentActivity screen = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        // Idling lets the container's fragments attach and show before the test clicks on them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private void click(FragmentActivity screen, String icon) {
        // Resolves the view id from its resource name at run time; the isShown assert makes a
        // hidden icon fail the test instead of being clicked.
        int id = screen.getResources().getIdentifier(icon, "id", screen.getPackageName());
        assertTrue(screen.findViewById(id).isShown());
        screen.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView webOf(FragmentActivity screen, String tag) {
        // A missing tag gives null and an NPE; a dialog that is not showing fails the assert.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(dialog.getDialog().isShowing());
        // Expects the WebView as the first child of the dialog's content view.
        return (WebView) ((ViewGroup) dialog.getDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    private void redirect(WebView web, String url) {
        // The client must return true, meaning it handled the URL itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the user on the provider's sign-in page: the address it redirects to. */
    private static String provider(String page, String user) throws Exception {
        // Appends &user=, so the page must already carry a query string.
        HttpURLConnection conn = (HttpURLConnection) new URL(page + "&user=" + user).openConnection();
        // Redirects are not followed, so the 302 and its Location header stay readable.
        conn.setInstanceFollowRedirects(false);
        assertEquals(302, conn.getResponseCode());
        return conn.getHeaderField("Location");
    }

    /** The n-th login_done event's "sessionKey|uid|accountType", once it has come. */
    private String awaitLogin(int n) throws Exception {
        // Waits on air.event until the n-th login_done exists.
        String user = await(() -> air.event("login_done", n));
        // An exact count, so an extra or duplicate login event fails the test.
        assertEquals(n, air.count("login_done"));
        return user;
    }

    private static void reset(Class<?> c, String name) throws Exception {
        // getDeclaredField finds private fields too; set(null, null) works only on a static field,
        // and a final one throws.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }
}
