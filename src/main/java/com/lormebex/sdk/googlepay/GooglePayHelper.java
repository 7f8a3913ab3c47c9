/*
 * Runs one Google Play in-app purchase: billing setup, clearing leftover purchases, getting an
 * order id from the SDK server, launching the purchase, then uploading the receipt and consuming
 * it. Control passes through chained callbacks. The setup listener queries inventory.
 * inventoryListener either consumes leftovers through multiConsumeListener or goes straight to
 * fetchOrderId, and both paths reach launchPurchaseFlow. purchaseListener then calls
 * uploadPurchase and consumeAsync. The query string and price come from either constructor. The
 * callback and optional WebView are read when async results arrive, so they should be set before
 * startSetup. The helper and receiver fields are static and shared by all instances.
 */
package com.lormebex.sdk.googlepay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.vending.billing.util.IabBroadcastReceiver;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.lormebex.sdk.DefaultRestClient;
import com.lormebex.sdk.GumpConstants;
import com.lormebex.sdk.GumpConstants.ParamKeys;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.NetworkTask;
import com.lormebex.sdk.bean.PayChannel;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.util.ResourceUtil;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the broadcast listener so that purchase-update broadcasts run receivedBroadcast,
 * which queries the inventory again.
 */
public class GooglePayHelper implements IabBroadcastReceiver.IabBroadcastListener {
    private static final String TAG = "Gump payment in GooglePayHelper";

    private Activity activity;
    private WebView webView;
    private PurchaseCallback purchaseCallback;
    private String publicKey = "";

    /**
     * Static: each startSetup replaces it, and every instance and listener reads the same one.
     * Most listeners check it for null before use.
     */
    public static IabHelper iabHelper;

    /* 用于识别返回结果的请求码 */
    static final int REQUEST_PURCHASE = 10001;

    /* 待购物品详细信息 */
    private String price;
    /**
     * Google Play product id passed to launchPurchaseFlow.
     */
    private String skuId;
    private String productName;
    /**
     * Starts with '?' and ends with the amount key and '=', so fetchOrderId can append price
     * directly after it.
     */
    private String queryString;
    /**
     * Sent as webVer in the order URL. The Bundle constructor fixes it to "4".
     */
    private String webVersion;
    /**
     * Filled from the order response, passed to Google Play with the purchase, and later put in
     * the result page URL.
     */
    private String orderId;

    /**
     * Registered on the activity only after setup succeeds.
     */
    public static IabBroadcastReceiver broadcastReceiver;

    /**
     * Shown by startSetup and dismissed when inventory handling ends or an error is handled.
     */
    private ProgressDialog progressDialog;

    public GooglePayHelper(Activity context, String publicKey, Bundle payInfo) {
        if (payInfo == null) {
            throw new RuntimeException("payInfo is Null");
        }

        // Assigned before parsePayInfo, which reads the operator through the activity's
        // application context.
        activity = context;
        parsePayInfo(payInfo);
        this.publicKey = publicKey;
        webVersion = "4";
    }


    /**
     * Takes a prepared query string instead of a Bundle. The amount is appended raw, so
     * queryString must already end with the amount key and '='.
     */
    public GooglePayHelper(Activity context, String publicKey, String amount,
                         String skuId, String productName, String queryString, String webVersion) {
        this.activity = context;
        this.skuId = skuId;
        this.price = amount;
        this.productName = productName;
        this.queryString = queryString;
        this.webVersion = webVersion;
        this.publicKey = publicKey;
        GumpLog.debug(TAG, "Google Play public key is " + (TextUtils.isEmpty(this.publicKey) ? "empty" : "got"));
        GumpLog.debug(TAG, "Google Play skuId is " + (TextUtils.isEmpty(skuId) ? "empty" : "got"));
    }

    /**
     * Reads the server id, product, extra info, role id and amount from the Bundle, then joins
     * them with SDK-wide ids into queryString. Only product and extra info are URL-encoded.
     */
    public void parsePayInfo(Bundle payInfo) {
        String appIdParam = ParamKeys.KEY_APP_ID + "=" + GumpSDK.appId;
        String appKeyParam = "&" + ParamKeys.KEY_APP_KEY + "=" + GumpSDK.appKey;

        String userIdParam = "&" + ParamKeys.KEY_USER_ID + "=" + GumpSDK.productId;
        String serverId = payInfo.getString(ParamKeys.KEY_SERVER_ID);
        skuId = payInfo.getString(ParamKeys.KEY_PRODUCT);
        String extraInfo = payInfo.getString(ParamKeys.KEY_EXTRA_INFO);
        // Stored as productName but read from the role id key. fetchOrderId sends it back under
        // that same key.
        productName = payInfo.getString(ParamKeys.KEY_ROLE_ID);
        // getDouble returns 0.0 for a missing key, and a stored 12 becomes "12.0".
        price = String.valueOf(payInfo.getDouble(ParamKeys.KEY_AMOUNT));

        StringBuilder sb = new StringBuilder();
        String channelIdParam = "&" + ParamKeys.KEY_CHANNEL_ID + "=" + GumpSDK.channel;
        String serverIdParam = "&" + ParamKeys.KEY_SERVER_ID + "=" + serverId;
        String productParam = "&" + ParamKeys.KEY_PRODUCT + "=" + URLEncoder.encode(skuId);
        String extraInfoParam = "&" + ParamKeys.KEY_EXTRA_INFO + "=" + URLEncoder.encode(extraInfo);
        String operator = DeviceUtils.getOperator(activity.getApplicationContext());
        // the amount value itself is appended when the order URL is built
        String amountParam = "&" + ParamKeys.KEY_AMOUNT + "=";
        // For example, app id a and key k give "?<app id key>=a&<app key key>=k&..." ending in
        // "&operator=<operator>&<amount key>=".
        sb.append("?").append(appIdParam).append(appKeyParam).append(userIdParam).append(channelIdParam)
                .append(serverIdParam).append(productParam).append(extraInfoParam)
                .append("&sdk_ver=").append(GumpSDK.VERSION)
                .append("&operator=" + operator).append(amountParam);
        queryString = sb.toString();
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setPurchaseCallback(PurchaseCallback callback) {
        purchaseCallback = callback;
    }

    /**
     * Shows a dialog that a touch outside can't close, creates a fresh static IabHelper and starts
     * async setup. The rest of the flow runs from the setup callback.
     */
    public void startSetup() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        iabHelper = new IabHelper(activity, publicKey);

        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                GumpLog.info(TAG, "Setup finished.");

                // The helper is static and may have been cleared, so a null helper aborts the same
                // way as a failed setup.
                if (!result.isSuccess() || iabHelper == null) {
                    GumpLog.error(TAG, "Problem setting up in-app com.android.vending.billing: " + result);
                    handlePurchaseError();
                    return;
                }

                // Registered only after a successful setup, so broadcasts reach receivedBroadcast
                // once the helper is ready.
                broadcastReceiver = new IabBroadcastReceiver(GooglePayHelper.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.com.android.vending.billing.PURCHASES_UPDATED");
                activity.registerReceiver(broadcastReceiver, broadcastFilter);

                GumpLog.info(TAG, "Setup successful. Querying inventory.");

                try {
                    iabHelper.queryInventoryAsync(inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    GumpLog.warn(TAG, "Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    /* 消除未消费的商品 */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Owned purchases are consumed first so the same products can be bought again.
        // multiConsumeListener then moves on to fetchOrderId. With no purchases, the dialog is
        // dismissed and the order id is fetched at once.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            GumpLog.info(TAG, "Query inventory finished.");
            if (result.isFailure() || iabHelper == null) {
                handlePurchaseError();
                return;
            }
            GumpLog.info(TAG, "Query inventory was successful.");

            // A null list is handled the same way as an empty one.
            List<Purchase> purchases = inv.getAllPurchases();
            if (purchases != null && purchases.isEmpty() == false) {
                GumpLog.debug(TAG, "We have something. Consuming it.");
                try {
                    iabHelper.consumeAsync(purchases, multiConsumeListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    GumpLog.debug(TAG, "Error consuming products. Another async operation in progress.");
                }
            }else {
                progressDialog.dismiss();
                GumpLog.info(TAG, "Initial inventory query finished; fetching Gump orderId.");
                fetchOrderId();
            }
        }
    };

    /**
     * A result of IABHELPER_USER_CANCELLED goes to handlePurchaseCancel. Any other failure, or a
     * cleared helper, goes to handlePurchaseError.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            GumpLog.debug(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (iabHelper == null || result.isFailure()) {
                if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                    handlePurchaseCancel();
                }
                else {
                    handlePurchaseError();
                }
                return;
            }

            GumpLog.info(TAG, "Purchase successful.");
            GumpLog.info(TAG, "Uploading GP purchasing result.");
            // The upload and the consumption both start here and run asynchronously, with neither
            // waiting for the other.
            uploadPurchase(purchase);
            try {
                iabHelper.consumeAsync(purchase, consumeListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                GumpLog.warn(TAG, "Error consuming product. Another async operation in progress.");
            }
        }
    };

    /**
     * Only logs the outcome. Nothing after a purchase depends on it.
     */
    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            GumpLog.info(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (iabHelper == null) {
                return;
            }
            GumpLog.info(TAG, "Consuming result:" + result);
        }
    };

    IabHelper.OnConsumeMultiFinishedListener multiConsumeListener = new IabHelper.OnConsumeMultiFinishedListener() {
        // Failed consumes are logged only, so the order id is fetched even when some purchases
        // stay unconsumed.
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {

                for(IabResult result:results){
                    if (!result.isSuccess())
                        GumpLog.warn(TAG,"Consume failed :"+result+","+result.getResponse());
                }

                progressDialog.dismiss();
                fetchOrderId();
                GumpLog.info(TAG, "Multi inventories consumed");

        }
    };

    @Override
    public void receivedBroadcast() {
        GumpLog.info(TAG, "Received broadcast notification. Querying inventory.");

        try {
            iabHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            GumpLog.warn(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Builds the order URL as path, queryString, price, then payType, sub pay gate id, role id and
     * webVer, and sends it as a GET. For example, price "12.0" gives "...&<amount
     * key>=12.0&payType=Google&...".
     */
    private void fetchOrderId() {
        String roleIdParam = "&" + ParamKeys.KEY_ROLE_ID + "=";
        final String orderUrl = GumpConstants.GENERATE_ORDER_PATH + queryString + price +
                "&payType=Google&" + ParamKeys.KEY_SUB_PAY_GATE_ID + "=" + PayChannel.GOOGLE_PLAY +
                roleIdParam + productName + "&webVer=" + webVersion;
        new NetworkTask<ApiResponse>(activity) {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                handleResponse(result);
            }

            protected ApiResponse requestInBackground(Void... args) {
                return DefaultRestClient
                        .createDefaultClient()
                        .path(orderUrl)
                        .get();
            }

            // The purchase launches only when the JSON code field equals 100000. optInt yields 0
            // for a missing code. A null response, a null body or any other code ends the task
            // with no callback and no launch.
            protected void handleResponse(ApiResponse response) {
                if (response != null) {
                    GumpLog.info(TAG, "/v1/order/generate.do response:" + response.getBody());

                    JSONObject apiResult = (JSONObject) response.getData();
                    if (apiResult != null) {
                        int code = apiResult.optInt("code");
                        if (code == 100000) {
                            JSONObject data = apiResult.optJSONObject("data");
                            // Stored in the field so uploadPurchase can put it in the result page
                            // URL.
                            orderId = data.optString("orderId");
                            GumpLog.info(TAG,"Fetching Gump orderId finished,launching GP purchase.");
                            launchPurchaseFlow(orderId, skuId);
                        }
                    }
                }
                super.onPostExecute(response);
            }
        }.executeIfNetOk();
    }

    /**
     * orderId is passed as the payload argument, and the outcome arrives in purchaseListener.
     */
    protected synchronized void launchPurchaseFlow(String orderId, String sku) {
        try {
            iabHelper.launchPurchaseFlow(activity, sku, REQUEST_PURCHASE, purchaseListener, orderId);
        } catch (IabHelper.IabAsyncInProgressException e) {
            GumpLog.warn(TAG, "Error launching purchase flow. Another async operation in progress.");
        }
    }

    /**
     * Reports completion to the callback with null before the upload starts. It then posts the
     * purchase JSON and its signature together with the app and channel ids.
     */
    private void uploadPurchase(final Purchase purchase) {
        if (purchaseCallback != null)
            purchaseCallback.onPurchaseCompleted(null);

        new NetworkTask<ApiResponse>(activity) {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                handleResponse(result);
            }

            protected ApiResponse requestInBackground(Void... args) {
                return DefaultRestClient
                        .createDefaultClient()
                        .path(GumpConstants.GP_PAY_PATH)
                        .param(ParamKeys.KEY_APP_ID, GumpSDK.appId)
                        .param(ParamKeys.KEY_CHANNEL_ID, GumpSDK.channel)
                        .param("purchase", purchase.getOriginalJson())
                        .param("sig", purchase.getSignature())
                        .post();
            }

            // Once the upload returns, a WebView is sent to the result page for orderId. Without a
            // WebView, the activity is finished.
            protected void handleResponse(ApiResponse response) {
                GumpLog.info(TAG, "/v1/pay/gp.do response:" + response.getBody());

                if (webView != null)
                    webView.loadUrl(GumpConstants.getBaseUrl() + "/v2/p/result.do?oid=" + orderId);
                else if (activity != null)
                    activity.finish();
                super.onPostExecute(response);
            }
        }.executeIfNetOk();
    }

    /**
     * Dismisses the dialog if it is showing, shows a toast and reports code -1 to the callback.
     * The activity is finished only when no WebView hosts the flow.
     */
    private void handlePurchaseError() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(activity, ResourceUtil.getString(activity, "pay_error"), Toast.LENGTH_SHORT).show();

        if (purchaseCallback != null)
            purchaseCallback.onPurchaseError(-1, "Can't complete purchasing flow with Goolge Play.");

        if (webView == null)
            activity.finish();
    }

    /**
     * Unlike the error path, this shows no toast and leaves the progress dialog as it is.
     */
    private void handlePurchaseCancel() {
        if (purchaseCallback != null)
            purchaseCallback.onPurchaseCanceled();

        if (webView == null)
            activity.finish();
    }
}
