/*
 * Drives the SDK's payment screen two ways. LormeBex_FUNCTION_PAY through AirHost loads the
 * vendor's web payment page into a WebView with a JavaScript bridge named "sdk", and GumpSDK.iap
 * goes into the store billing flow through IabHelper. setUp inits the SDK for app 10001 and puts a
 * uid in GumpSDK.productId, which later appears as userId in the page URL and in the orders. Each
 * screen is built by start() from the Intent the call started. Tests then act through the JSPay
 * bridge, back presses and IabHelper's scripted purchases, and check the host's status events, the
 * results list and the orders held in PayRoutes.
 */
package com.lormebex.sdk;

import static com.gm.ane.AirHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.android.vending.billing.util.IabHelper;
import com.example.vendorserver.PayRoutes;
import com.example.vendorserver.VendorServer;
import com.gm.ane.AirHost;
import com.lormebex.sdk.bean.PurchaseResult;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.web.JSPay;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Payment, from LormeBex_FUNCTION_PAY and GumpSDK.iap to the vendor's pages and Google Play. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    private static final String BASE = "https://api.vendor.example";

    private AirHost host;
    private Activity activity;
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        host = new AirHost();
        activity = host.activity;
        host.init("10001", "key-10001", true, false);
        assertEquals(1, host.count("init_done"));
        GumpSDK.productId = "u42"; // where a login keeps the signed-in uid
    }

    private PaymentActivity start(Intent intent) {
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    /** Calls LormeBex_FUNCTION_PAY and opens the payment screen it starts. */
    private PaymentActivity pay() throws Exception {
        // These arguments show up in the page URL checked below: sk1 becomes sessionKey, r1
        // roleId, "gold pack" product, 9.99 amount, "x=1" extraInfo and s1 serverId.
        host.call("LormeBex_FUNCTION_PAY", "sk1", "r1", "Hero", "gold pack", 9.99, "x=1", "s1");
        return start(shadowOf(activity).getNextStartedActivity());
    }

    private static ShadowWebView web(Activity pa) {
        // Wraps the payment WebView, found by resource name, in its shadow so tests can read the
        // loaded URLs, the bridge object and the goBack calls.
        return shadowOf((WebView) pa.findViewById(ResourceUtil.getId(pa, "payment_web")));
    }

    private void installPlayStore() {
        // Installing a package named com.android.vending makes the page URL carry isgp=true and
        // makes JSPay.hasGP() return true.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
    }

    @Test
    public void payOpensThePaymentPageAndItsCloseWithACodeIsPayDone() throws Exception {
        PaymentActivity pa = pay();
        // "x=1" is encoded as x%3D1 and the space in "gold pack" as +; isgp is false because this
        // test installs no store package.
        assertEquals(BASE + "/v2/wide/p/index.do?appId=10001&appKey=key-10001&userId=u42&channelId=1000&serverId=s1"
                + "&roleId=r1&product=gold+pack&extraInfo=x%3D1&sdk_ver=4.2.1&operator=&amount=9.99&isgp=false"
                + "&sessionKey=sk1&locale=en_US", web(pa).getLastLoadedUrl());
        // a link to another site opens in the browser, away from the page's "sdk" bridge
        web(pa).getWebViewClient().shouldOverrideUrlLoading(pa.findViewById(ResourceUtil.getId(pa, "payment_web")), "https://pages.example/pay");
        assertEquals("https://pages.example/pay", shadowOf(pa).getNextStartedActivity().getDataString());
        // The WebView's last URL is still the payment page, so the outside link was not loaded
        // into it.
        assertTrue(web(pa).getLastLoadedUrl().startsWith(BASE + "/v2/wide/p/index.do?"));

        ((JSPay) web(pa).getJavascriptInterface("sdk")).closeWin("100000", "", "");
        // closeWin with code 100000 finishes the screen, and the host's last status event is
        // pay_done with yes.
        assertTrue(pa.isFinishing());
        String[] last = host.ctx.getStatusEvents().get(host.ctx.getStatusEvents().size() - 1);
        assertEquals("pay_done yes", last[0] + " " + last[1]);
    }

    @Test
    public void closeWithoutCodeAndBackWithoutHistoryCancel() throws Exception {
        installPlayStore();
        PaymentActivity pa = pay();
        assertTrue(web(pa).getLastLoadedUrl().contains("&isgp=true&"));
        JSPay js = (JSPay) web(pa).getJavascriptInterface("sdk");
        assertTrue(js.hasGP());
        // closeWin with an empty code counts as a cancel.
        js.closeWin("", "", "");
        assertEquals(1, host.count("pay_cancel"));

        pa = pay();
        // While the WebView has history, back only goes back in the page and the screen stays
        // open. Without history, back finishes the screen and reports a second pay_cancel, and no
        // pay_done is ever sent.
        web(pa).setCanGoBack(true);
        pa.onBackPressed();
        assertEquals(1, web(pa).getGoBackInvocations());
        assertFalse(pa.isFinishing());
        web(pa).setCanGoBack(false);
        pa.onBackPressed();
        assertTrue(pa.isFinishing());
        assertEquals(2, host.count("pay_cancel"));
        assertEquals(0, host.count("pay_done"));
    }

    @Test
    public void resultLinkOpensTheResultPage() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gump://com.gump.sdk/GP77"));
        assertEquals(PaymentActivity.class.getName(),
                activity.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertEquals(BASE + "/v2/p/result.do?oid=GP77", web(start(link)).getLastLoadedUrl());
    }

    private Bundle payInfo() {
        // The extras GumpSDK.iap reads. Their values show up again in the order the server
        // records, for example product gold and amount 9.99.
        Bundle info = new Bundle();
        info.putString("product", "gold");
        info.putDouble("amount", 9.99);
        info.putString("extraInfo", "x=1");
        info.putString("serverId", "s1");
        info.putString("roleId", "r1");
        info.putString("sessionKey", "sk1");
        return info;
    }

    /** GumpSDK.iap into the payment screen, the results kept in results. */
    private PaymentActivity iap() {
        GumpSDK.iap(activity, payInfo(), new PurchaseCallback() {
            public void onPurchaseCompleted(PurchaseResult result) {
                results.add("done");
            }

            public void onPurchaseError(int error, String message) {
                results.add("error");
            }

            public void onPurchaseCanceled() {
                results.add("cancel");
            }
        });
        return start(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void iapConsumesLeftoversMakesAnOrderAndUnpaidCancels() throws Exception {
        // Leaves an owned purchase that has not been consumed before iap runs, so the test can
        // check that iap consumes it.
        IabHelper owner = new IabHelper(activity, "k");
        owner.startSetup(null);
        IabHelper.setNextPurchasePaid("sig-old");
        owner.launchPurchaseFlow(activity, "gold", 1, (r, p) -> { }, "old");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, IabHelper.getOwnedPurchases().size());

        // Read before iap runs so it names the order that iap creates, which is looked up in
        // ORDERS below.
        String orderId = PayRoutes.nextOrderId();
        PaymentActivity pa = iap();
        // No new paid purchase is scripted, so the flow ends unpaid and the callback reports
        // cancel.
        await(() -> !results.isEmpty());
        assertEquals("[cancel]", results.toString());
        assertTrue(pa.isFinishing());
        assertTrue(IabHelper.getOwnedPurchases().isEmpty());
        // Log entries are the host followed by the path; init_google.do is called with the app's
        // id, key and channel 1000.
        assertTrue(VendorServer.calls().contains("api.vendor.example /v1/init_google.do?appId=10001&appKey=key-10001&channelId=1000"));
        PayRoutes.Order order = PayRoutes.ORDERS.get(orderId);
        // The order records payType Google, subPayGateId 1003000 and webVer 4 along with the user,
        // product, amount and role.
        assertEquals("u42 gold 9.99 r1 Google 1003000 4", order.params.get("userId") + " " + order.params.get("product")
                + " " + order.params.get("amount") + " " + order.params.get("roleId") + " " + order.params.get("payType")
                + " " + order.params.get("subPayGateId") + " " + order.params.get("webVer"));
        assertFalse(order.isPaid());
    }

    @Test
    public void iapPurchaseIsUploadedForItsOrder() throws Exception {
        String orderId = PayRoutes.nextOrderId();
        // Scripts a paid purchase with signature sig-iap. The order must end up with that
        // signature, and no owned purchase may remain once it is consumed.
        IabHelper.setNextPurchasePaid("sig-iap");
        PaymentActivity pa = iap();
        await(() -> pa.isFinishing());
        assertEquals("[done]", results.toString());
        assertEquals("sig-iap", PayRoutes.ORDERS.get(orderId).signature);
        assertTrue(IabHelper.getOwnedPurchases().isEmpty());
    }

    @Test
    public void pagesGooglePlayPurchaseLoadsTheResultPage() throws Exception {
        PaymentActivity pa = pay();
        JSPay js = (JSPay) web(pa).getJavascriptInterface("sdk");
        String orderId = PayRoutes.nextOrderId();
        IabHelper.setNextPurchasePaid("sig-page");
        // Calls the bridge as the page would: first webVer, then payWithGP with the app's key from
        // PayRoutes, the product, the currency and the price.
        js.webVer("4");
        js.payWithGP(PayRoutes.googleKey("10001"), "gold", "USD", "9.99");
        String result = BASE + "/v2/p/result.do?oid=" + orderId;
        await(() -> result.equals(web(pa).getLastLoadedUrl()));
        PayRoutes.Order order = PayRoutes.ORDERS.get(orderId);
        assertEquals("u42 9.99 r1", order.params.get("userId") + " " + order.params.get("amount") + " " + order.params.get("roleId"));
        JSONObject purchase = new JSONObject(order.purchase);
        // The uploaded purchase names the product and carries the order id as developerPayload,
        // which ties the store purchase to this order.
        assertEquals("gold " + orderId, purchase.getString("productId") + " " + purchase.getString("developerPayload"));
        assertEquals("sig-page", order.signature);

        js.closeWin("100000", "", "");
        assertEquals(1, host.count("pay_done"));
    }
}
