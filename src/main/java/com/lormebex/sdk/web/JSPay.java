/*
 * Exposes payment calls to JavaScript running in a WebView. The page reports its version, checks
 * for Google Play, starts a Google Play purchase through GooglePayHelper, and closes the payment
 * screen, which reports the outcome to GumpSDK.purchaseCallback.
 */
package com.lormebex.sdk.web;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.PaymentActivity;
import com.lormebex.sdk.googlepay.GooglePayHelper;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.GumpLog;

public class JSPay {
    private static final String TAG = "JSPay";

    private Activity activity;
    private String generateOrderUrlQuery;
    private String webVer;
    private WebView webView;

    /**
     * The context must be an Activity; the cast throws otherwise.
     */
    public JSPay(Context context, WebView web, String generateOrderUrlQuery) {
        this.activity = (Activity) context;
        this.generateOrderUrlQuery = generateOrderUrlQuery;
        this.webView = web;
    }

    @JavascriptInterface
    public void webVer(String version) {
        // Stored for payWithGP, so the page must call this first or the helper receives null.
        webVer = version;
    }

    @JavascriptInterface
    public void closeWin(final String resultCode,final String extraInfo,final String tips) {
        // Only resultCode decides the callback: empty means canceled, and anything else means
        // completed with no details. extraInfo and tips are ignored.
        activity.finish();
        if (GumpSDK.purchaseCallback != null) {
            if (TextUtils.isEmpty(resultCode)) {
                GumpSDK.purchaseCallback.onPurchaseCanceled();
            } else {
                GumpSDK.purchaseCallback.onPurchaseCompleted(null);
            }
        }
    }

    @JavascriptInterface
    public void payWithGP(final String packageStoreId,final String billingItemId,final String currencyCode,final String realPrice) {
        if (activity != null) {
            GooglePayHelper helper = new GooglePayHelper(activity,packageStoreId,realPrice,billingItemId,currencyCode,generateOrderUrlQuery,webVer);
            helper.setWebView(webView);
            helper.startSetup();

        }
    }

    @JavascriptInterface
    public void payWithBlue(final int transactionId, final int uid, final String price, final String tips) {
        // Only logs; no purchase starts and no callback runs.
        GumpLog.error(TAG, "Blue payment has been not supported!");
    }

    @JavascriptInterface
    public boolean hasGP() {
        return DeviceUtils.isGooglePlayInstalled(activity);
    }
}
