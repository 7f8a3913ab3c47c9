/*
 * Tests how a channel screen built on BasePayFragment reacts to an order answer passed to
 * handlePayResult. setUp puts the channel into a FragmentActivity's container. Each test then
 * calls handlePayResult with an ApiResponse built from JSON, an extra-info string and a boolean
 * flag. It checks what the container holds afterwards, the activity's result, the latest toast and
 * whether the activity is finishing. An answer with a url is followed into PaymentWebFragment and
 * through its WebViewClient's link routing; answers without a url are checked against the flag.
 */
package com.lormebex.sdk.a.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.payment.fragment.PaymentWebFragment;
import com.lormebex.sdk.util.ResourceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A channel screen (the program hands them in) on BasePayFragment, handling an order answer. */
@RunWith(RobolectricTestRunner.class)
public class BasePayFragmentTest {

    /** A channel screen as the program would hand one in. */
    public static class ChannelFragment extends BasePayFragment {
    }

    /**
     * Shared by both tests; setUp rebuilds it before each test so no state carries over.
     */
    private FragmentActivity activity;
    private ChannelFragment channel;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(ResourceUtil.getLayoutId(activity, "fragment_container"));
        // ChannelFragment adds nothing, so the behaviour under test is BasePayFragment's own.
        channel = new ChannelFragment();
        // commitNow attaches the fragment synchronously, so the channel is already added when a
        // test calls handlePayResult.
        activity.getSupportFragmentManager().beginTransaction()
                .add(ResourceUtil.getId(activity, "container"), channel).commitNow();
    }

    /**
     * Wraps the JSON as a status-200 ApiResponse holding both the raw text and the parsed object;
     * malformed JSON throws JSONException here instead of reaching the code under test.
     */
    private static ApiResponse answer(String json) throws Exception {
        return new ApiResponse(200, json, new JSONObject(json));
    }

    @Test
    public void orderWithUrlOpensItInThePaymentWebFragment() throws Exception {
        String url = "https://api.vendor.example/v2/p/result.do?oid=GP9";
        // A success code 100000 together with a url and the oid GP9.
        channel.handlePayResult(activity, answer("{\"code\":100000,\"oid\":\"GP9\",\"url\":\"" + url + "\"}"), "x=1", true);
        // Pending transactions run first and the looper is then idled, so the fragment swap and
        // the WebView's first load finish before the asserts.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        // The cast fails with ClassCastException if the container holds anything but a
        // PaymentWebFragment.
        PaymentWebFragment web = (PaymentWebFragment) activity.getSupportFragmentManager()
                .findFragmentById(ResourceUtil.getId(activity, "container"));
        WebView view = (WebView) web.getView().findViewById(ResourceUtil.getId(activity, "mycard_web"));
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The three extras are joined into one string. oid GP9, extraInfo x=1 and code -3 give
        // "GP9 x=1 -3"; because getIntExtra defaults to 0, a missing code would show as 0.
        assertEquals("GP9 x=1 -3", result.getStringExtra("orderId") + " " + result.getStringExtra("extraInfo")
                + " " + result.getIntExtra("code", 0));
        // The result is already set, yet the activity stays open so the web page can be shown.
        assertFalse(activity.isFinishing());

        // the payment host's own links load in place; another site, or an SMS link with no app for it, does not
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A link on the payment host loads inside the same WebView.
        client.shouldOverrideUrlLoading(view, "https://api.vendor.example/v2/p/index.do?step=2");
        assertEquals("https://api.vendor.example/v2/p/index.do?step=2", shadowOf(view).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(view, "https://pages.example/pay");
        // A link on another site leaves the WebView on step=2 and starts an ACTION_VIEW activity
        // for that address instead.
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://pages.example/pay", outside.getAction() + " " + outside.getDataString());
        // With checkActivities on, Robolectric's startActivity throws when no activity resolves
        // the intent, so the sms link below has no app to go to; the test still passes, and the
        // WebView keeps its last page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(view, "sms:1234?body=PAY");
        assertEquals("https://api.vendor.example/v2/p/index.do?step=2", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void orderWithoutUrlFinishesOrShowsPayErrorAsItsFlagSays() throws Exception {
        // The pay_error string is looked up the same way the code under test would find it.
        String error = ResourceUtil.getString(activity, "pay_error");
        // Success without a url and the flag false: the pay_error toast appears and the activity
        // keeps running.
        channel.handlePayResult(activity, answer("{\"code\":100000,\"oid\":\"GP9\"}"), "x=1", false);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Clears the recorded toast so the next assert can only see a toast from the next call.
        ShadowToast.reset();
        // Code 100010 is not the success code, so it shows pay_error and does not finish even
        // though the flag is true.
        channel.handlePayResult(activity, answer("{\"code\":100010}"), "x=1", true);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Success without a url and the flag true finishes the activity.
        channel.handlePayResult(activity, answer("{\"code\":100000,\"oid\":\"GP9\"}"), "x=1", true);
        assertTrue(activity.isFinishing());
    }
}
