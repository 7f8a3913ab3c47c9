/*
 * Drives the promoter screen end to end. open() starts it the way a game does, through
 * Entrance.DoPromoter on a host Activity. It then builds PromoterActivity from the Intent that
 * call started and waits until the page info has set the progress bar's max to 5. post() calls the
 * promoter server's /v1/expand/ endpoints directly with form data, acting as another user to
 * create invitation codes, register invitees or ask for a reward a second time. User ids get a
 * System.nanoTime() suffix so each test works with a user no earlier test has touched, and await()
 * waits for states the screen reaches after its server replies.
 */
package com.lormebex.promoter.activity;

import static com.gm.ane.AirHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.TextView;

import com.example.vendorserver.VendorServer;
import com.lormebex.promoter.Entrance;
import com.lormebex.promoter.cache.JsonRequest;
import com.lormebex.promoter.cache.Request;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PromoterActivityTest {
	/**
	 * App id sent both by the screen, through DoPromoter in open(), and by every post().
	 */
	private static final String APP = "app1";

	@Before
	public void setUp() throws Exception {
		VendorServer.start();
	}

	@Test
	public void newUserOpensTheScreen() throws Exception {
		PromoterActivity a = open("new-" + System.nanoTime());
		// A fresh user has no invitees, so the bar sits at 0 of 5, the reward button is off and
		// the confirm button still offers to verify a code.
		assertEquals(5, a.progressBar.getMax());
		assertEquals(0, a.progressBar.getProgress());
		assertEquals(3, a.progressContainer.getChildCount()); // levels 1, 3, 5; not 0
		assertFalse(a.rewardButton.isEnabled());
		assertEquals("Verify", a.confirmButton.getText().toString());
		assertTrue(a.confirmButton.isEnabled());
	}

	@Test
	public void linkSharesTheUsersCode() throws Exception {
		// Registers a single activity that handles ACTION_SEND with text/plain in the default
		// category, so the share grid resolves exactly one app.
		ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chat);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chat, filter);
		String user = "sharer-" + System.nanoTime();
		PromoterActivity a = open(user);

		a.findViewById(id(a, "promoter_linked")).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// become_expand.do returns this user's invitation code, and the asserts require it to be
		// the same code the dialog shows and the toast says was copied.
		String code = post("become_expand.do", user).getString("expandCode");
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(code, ((TextView) dialog.findViewById(id(a, "intro"))).getText().toString());
		assertEquals("Your invitation code has been copied", ShadowToast.getTextOfLatestToast());
		GridView apps = (GridView) dialog.findViewById(id(a, "app_list"));
		assertEquals(1, apps.getAdapter().getCount());

		// Clicking the only grid item copies the code to the clipboard and starts the share
		// activity with the code as EXTRA_TEXT.
		apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, cm.getPrimaryClip().getItemAt(0).getText().toString());
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(chat, sent.getComponent());
		assertEquals("text/plain", sent.getType());
		assertEquals(code, sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void enteringFriendsCodeThenClaimingOnce() throws Exception {
		// The inviter gets a code from the server alone, without opening the screen.
		String code = post("become_expand.do", "inviter-" + System.nanoTime()).getString("expandCode");
		String user = "invitee-" + System.nanoTime();
		PromoterActivity a = open(user);

		a.expandCodeInput.setText(code);
		a.confirmButton.performClick();
		// A valid code turns the confirm button from Verify into Claim, and the second click
		// claims the reward and then disables the button.
		await(() -> "Claim".contentEquals(a.confirmButton.getText()));
		a.confirmButton.performClick();
		await(() -> !a.confirmButton.isEnabled());
		assertEquals("Reward claimed", ShadowToast.getTextOfLatestToast());
		// Asking the server for the same claim again returns 100001 instead of the 100000 a
		// successful call returns (see expand_user.do below), which shows the claim was recorded.
		assertEquals(100001, post("to_expand_reward.do", user).getInt("code"));

		// Reopening as the same user still shows the confirm button disabled, so this state comes
		// from the server and not from the first screen instance.
		PromoterActivity again = open(user);
		assertFalse(again.confirmButton.isEnabled());
	}

	@Test
	public void unknownCodeIsRefused() throws Exception {
		PromoterActivity a = open("guesser-" + System.nanoTime());
		a.expandCodeInput.setText("NOSUCHCODE");
		a.confirmButton.performClick();
		await(() -> "Invalid invitation code".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Verify", a.confirmButton.getText().toString());
	}

	@Test
	public void inviterClaimsRewardOnce() throws Exception {
		String user = "rewarded-" + System.nanoTime();
		String code = post("become_expand.do", user).getString("expandCode");
		// Registering a friend with the inviter's code answers 100000, which gives the inviter
		// progress 1 and an enabled reward button.
		assertEquals(100000, post("expand_user.do", "friend-" + System.nanoTime(), "expandCode", code).getInt("code"));
		PromoterActivity a = open(user);
		assertEquals(1, a.progressBar.getProgress());
		assertTrue(a.rewardButton.isEnabled());

		a.rewardButton.performClick();
		await(() -> !a.rewardButton.isEnabled());
		assertEquals("Reward claimed", ShadowToast.getTextOfLatestToast());
		assertEquals(100001, post("expand_reward.do", user).getInt("code"));
	}

	@Test
	public void noNetworkSendsNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen must only show a toast. The short sleep gives any
		// background request time to reach the server log before the counts are compared.
		shadowOf(cm).setActiveNetworkInfo(null);
		int before = VendorServer.calls().size();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Entrance.DoPromoter("offline", APP, "s1", "r1", host);
		Robolectric.buildActivity(PromoterActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		assertEquals("Network anomaly Please check your network settings", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		assertEquals(before, VendorServer.calls().size());
	}

	@Test
	public void aRequestsCookieGoesOutAsNameEqualsValue() {
		Request request = JsonRequest.newRequest();
		request.addCookie(new BasicClientCookie("sid", "abc"));
		assertEquals("sid=abc", request.getHeaders().getFirst("Cookie"));
	}

	/** Opens the screen as the game SDK does and waits for the page info. */
	private static PromoterActivity open(String user) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Entrance.DoPromoter(user, APP, "s1", "r1", host);
		// The host Activity only records the Intent it started, so PromoterActivity is built from
		// that Intent here.
		PromoterActivity a = Robolectric.buildActivity(PromoterActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		// The max becomes 5 only once the page info is applied, so waiting on it keeps tests from
		// reading the screen before the server has replied.
		await(() -> a.progressBar.getMax() == 5);
		return a;
	}

	private static int id(Context c, String name) {
		// Resolves a view id by its resource name in the app's package; getIdentifier returns 0
		// when no such id exists.
		return c.getResources().getIdentifier(name, "id", c.getPackageName());
	}

	/** Calls the promoter server directly, as another device would. */
	private static JSONObject post(String path, String user, String... more) throws Exception {
		// Builds an urlencoded form with appId and userId first, then reads more as name/value
		// pairs, so more must have even length. For example, ("expandCode", code) appends
		// &expandCode=<code>.
		StringBuilder form = new StringBuilder("appId=" + APP + "&userId=" + URLEncoder.encode(user, "UTF-8"));
		for (int i = 0; i < more.length; i += 2) {
			form.append('&').append(more[i]).append('=').append(URLEncoder.encode(more[i + 1], "UTF-8"));
		}
		// Setting doOutput makes HttpURLConnection send a POST with the form as its body.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.promoter.example/v1/expand/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes next() return the whole body as one token, which is parsed as
			// one JSON object.
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}
}
