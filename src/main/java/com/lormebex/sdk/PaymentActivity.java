/*
 * Hosts either a web payment page or the Google billing flow, chosen by the boolean intent extra
 * inflateView, which defaults to true. With true it inflates a WebView, loads the payment page, or
 * the result page for a com.gump.sdk data URI, and exposes a JSPay bridge named sdk. With false no
 * layout is set; startIap fetches the Google public key on a NetworkTask and hands it, with the
 * pay info Bundle, to GooglePayHelper. Cancels and fetch failures go to GumpSDK.purchaseCallback.
 * onDestroy releases the static billing helper and receiver.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lormebex.sdk.GumpConstants.ParamKeys;
import com.lormebex.sdk.googlepay.GooglePayHelper;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.web.JSPay;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

/**
 * APP进行支付用的页面
 * 该页面使用一个WebView来加载支付页面
 */
public class PaymentActivity extends Activity {

    private static final String LOG_TAG = "Vendor Payment in PaymentActivity";
    /**
     * Stays null when inflateView is false; onBackPressed checks for that before using it.
     */
    private WebView webView = null;
    private ProgressBar progressBar = null;

    /**
     * Kept so that a second startIap call can see a fetch that is still running and return early.
     */
    private NetworkTask<ApiResponse> iapTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置界面横屏，竖屏
        setRequestedOrientation(GumpSDK.getSettings().isScreenLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 判断是否是支付/google支付拉起的新页面
        boolean inflateView = getIntent().getBooleanExtra("inflateView", true);
        // init the payment activity's ui
        initViews(inflateView);

        // For example, a data URI with host com.gump.sdk and path /8842 loads the result page; an
        // intent without such a URI loads the payment form.
        if (inflateView) {
            String oid = getPathFromIntent(getIntent());
            if (oid != null) {
                loadResultPage(oid);
            } else {
                loadPaymentPage();
            }
        } else {
            startIap();
        }
    }

    /**
     * start pay process
     */
    public void startIap() {
        GumpLog.log(LOG_TAG, "Starting iap...");

        // Status stays RUNNING until onPostExecute has finished, so a call during the fetch or its
        // handling only logs and returns. A task that never started because the network was down
        // stays PENDING and is replaced.
        if (iapTask != null && iapTask.getStatus() == AsyncTask.Status.RUNNING) {
            GumpLog.log(LOG_TAG, "Fetching the pubKey of IAP...");
            return;
        }

        iapTask = new NetworkTask<ApiResponse>(this) {

            @Override
            protected void onPostExecute(ApiResponse result) {
                // Overriding onPostExecute bypasses NetworkTask's dialog dismissal;
                // handleInitResponse calls that dismissal back through super.
                handleInitResponse(result);
            }

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return fetchInitResponse(params);
            }

            protected ApiResponse fetchInitResponse(Void... params) {
                DefaultRestClient client = DefaultRestClient.createDefaultClient();
                GumpLog.log(LOG_TAG, "IAP params:appId=" + GumpSDK.appId
                        + ",channelId=" + GumpSDK.channel);
                return client
                        .path(GumpConstants.INIT_GOOGLE_PATH)
                        .param(ParamKeys.KEY_APP_ID, GumpSDK.appId)
                        .param(ParamKeys.KEY_APP_KEY, GumpSDK.appKey)
                        .param(ParamKeys.KEY_CHANNEL_ID, GumpSDK.channel).get();
            }

            protected void handleInitResponse(ApiResponse response) {
                // super here is NetworkTask.onPostExecute, which cancels the loading dialog;
                // without this line the dialog would stay on screen.
                super.onPostExecute(response);
                // A null data object is the only case reported to purchaseCallback, with code -1.
                JSONObject json = (JSONObject) response.getData();
                if (json != null) {
                    GumpLog.log(LOG_TAG, GumpConstants.INIT_GOOGLE_PATH
                            + "==>" + json.toString());
                    int code = json.optInt(ParamKeys.KEY_CODE);
                    // Only code 100000 leads on to billing; any other code is only logged, and the
                    // purchase callback is not called.
                    if (code == 100000) {
                        JSONObject data = json.optJSONObject("data");
                        String pubKey = data.optString("google");
                        Bundle payInfoBundle = getIntent().getBundleExtra(ParamKeys.KEY_PAY_INFO);
                        GooglePayHelper helper = new GooglePayHelper(PaymentActivity.this, pubKey, payInfoBundle);
                        helper.setPurchaseCallback(GumpSDK.purchaseCallback);
                        helper.startSetup();
                    } else {
                        GumpLog.log(LOG_TAG, "response code:" + code);
                    }
                } else {
                    if (GumpSDK.purchaseCallback != null) {
                        GumpSDK.purchaseCallback.onPurchaseError(
                                -1,
                                "Can't fetch the google pubkey from Vendor.");
                    }

                }
            }
        };
        // When offline this only shows the toast; no request is sent and the purchase callback is
        // not called.
        iapTask.executeIfNetOk();
    }

    private String getPathFromIntent(Intent intent) {
        Uri uri = intent.getData();
        String path = null;
        // Only URIs whose host is com.gump.sdk count; other hosts, or an intent without data, give
        // null.
        if (uri != null && "com.gump.sdk".equals(uri.getHost())) {
            path = uri.getPath();
        }
        return path;
    }

    /*
     * 外部通过代码启动activity时，才能收到该消息
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Receives intents that reach this existing instance instead of starting a new one; only
        // those carrying a com.gump.sdk URI change the page.
        super.onNewIntent(intent);
        String oid = getPathFromIntent(intent);
        if (oid != null) {
            loadResultPage(oid);
        }
    }

    /*
     * 加载支付完成页面
     * @param oid 成功支付的订单号
     */
    private void loadResultPage(String oid) {
        // The path must be longer than the leading slash, which substring(1) drops: /8842 loads
        // .../p/result.do?oid=8842, while a bare / loads nothing.
        if (oid.length() > 1) {
            // The result page gets the sdk bridge with a null query string, unlike the payment
            // page.
            webView.addJavascriptInterface(new JSPay(PaymentActivity.this,
                    webView, null), "sdk");
            String ver = GumpSDK.getSettings().getPaymentVersion().toString();
            webView.loadUrl(GumpConstants.getBaseUrl() + ver
                    + "/p/result.do?oid=" + oid.substring(1));
        }
    }

    private void loadPaymentPage() {
        // 获取界面显示参数和支付信息
        String ver = GumpSDK.getSettings().getPaymentVersion().toString();
        StringBuilder urlBuilder = new StringBuilder(GumpConstants.getBaseUrl());
        // In landscape this gives base + ver + /wide/p/index.do, and in portrait base + ver +
        // /p/index.do.
        urlBuilder.append(ver + (GumpSDK.getSettings().isScreenLandscape ? "/wide" : "") + "/p/index.do");
        // This builder is both appended to the URL and handed to JSPay, so the bridge sees the
        // query only up to the empty amount= at its end.
        StringBuilder queryParamBuilder = new StringBuilder("?");
        queryParamBuilder.append(ParamKeys.KEY_APP_ID + "=" + GumpSDK.appId);
        queryParamBuilder.append("&" + ParamKeys.KEY_APP_KEY + "=" + GumpSDK.appKey);
        queryParamBuilder.append("&" + ParamKeys.KEY_USER_ID + "=" + GumpSDK.productId);

        // The intent must carry a pay info Bundle; every value below is read from it.
        Bundle bundle = getIntent().getBundleExtra(ParamKeys.KEY_PAY_INFO);
        String serverId = bundle.getString(ParamKeys.KEY_SERVER_ID);
        String roleId = bundle.getString(ParamKeys.KEY_ROLE_ID);
        String product = bundle.getString(ParamKeys.KEY_PRODUCT);
        String extraInfo = bundle.getString(ParamKeys.KEY_EXTRA_INFO);
        String sessionKey = bundle.getString(ParamKeys.KEY_SESSION_KEY);
        // getDouble returns 0.0 when the key is missing, and append writes the value in Java
        // double form, so 100 becomes 100.0.
        double amount = bundle.getDouble(ParamKeys.KEY_AMOUNT);

        // 添加其它网页参数
        queryParamBuilder.append("&" + ParamKeys.KEY_CHANNEL_ID + "=");
        queryParamBuilder.append(GumpSDK.channel);
        queryParamBuilder.append("&" + ParamKeys.KEY_SERVER_ID  + "=");
        queryParamBuilder.append(serverId);
        queryParamBuilder.append("&" + ParamKeys.KEY_ROLE_ID + "=");
        queryParamBuilder.append(roleId);
        queryParamBuilder.append("&" + ParamKeys.KEY_PRODUCT + "=");
        // Only product and extraInfo are URL-encoded, with the platform default charset. The other
        // values go in raw, and a null one is written as the text null.
        queryParamBuilder.append(URLEncoder.encode(product));
        queryParamBuilder.append("&" + ParamKeys.KEY_EXTRA_INFO + "=");
        queryParamBuilder.append(URLEncoder.encode(extraInfo));
        queryParamBuilder.append("&sdk_ver=");
        queryParamBuilder.append(GumpSDK.VERSION);
        queryParamBuilder.append("&operator=");
        queryParamBuilder.append(DeviceUtils.getOperator(getApplicationContext()));
        queryParamBuilder.append("&" + ParamKeys.KEY_AMOUNT + "=");

        // From here on values go only into the URL: amount, isgp, sessionKey and locale are not
        // part of the bridge's query string.
        urlBuilder.append(queryParamBuilder);
        urlBuilder.append(amount);
        urlBuilder.append("&isgp=");
        urlBuilder.append(DeviceUtils.isGooglePlayAvailable(getApplicationContext()));
        urlBuilder.append("&sessionKey=");
        urlBuilder.append(sessionKey);
        urlBuilder.append("&locale=");
        // Language and country, such as en_US; with no country set the text ends in an underscore.
        urlBuilder.append(Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());

        // 网页共加载的数据
        webView.addJavascriptInterface(new JSPay(PaymentActivity.this,
                webView, queryParamBuilder.toString()), "sdk");
        // the query holds keys, so only the page address is logged
        GumpLog.log(LOG_TAG, "payment url:" + urlBuilder.substring(0, urlBuilder.indexOf("?")));
        webView.loadUrl(urlBuilder.toString());
    }

    private void initViews(boolean inflateView) {
        // With inflateView false nothing is inflated, and both webView and progressBar stay null.
        if (inflateView) {
            setContentView(ResourceUtil.getLayoutId(getApplicationContext(),
                    "pay_container"));

            webView = (WebView) findViewById(ResourceUtil.getId(this,
                    "payment_web"));
            progressBar = (ProgressBar) findViewById(ResourceUtil.getId(this,
                    "loading_prog"));

            // Both clients are set up by field initializers, so they exist before onCreate runs.
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
            // 打开JavaScript支持
            webView.getSettings().setJavaScriptEnabled(true);
            // 打开本地缓冲
            webView.getSettings().setDomStorageEnabled(true);
            // Pages are always loaded from the network, never from the HTTP cache.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // With no static billing helper this returns at once, and super is not called.
        if (GooglePayHelper.iabHelper == null)
            return;

        // Pass on the activity result to the helper for handling
        if (!GooglePayHelper.iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        // 本站的页面留在WebView里，其他网站交给系统浏览器
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            GumpLog.log(LOG_TAG, "The webview is going to load url:" + url);

            try {
                // sms: links open a messaging app, and LINE payment links open outside the WebView
                // through a view intent.
                if (url.startsWith("sms:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else if(url.startsWith("https://web-pay.line.me")){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    view.getContext().startActivity(intent);
                }
                else if (Uri.parse(GumpConstants.getBaseUrl()).getHost().equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    // another site opens in the browser, away from the "sdk" bridge
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            } catch (ActivityNotFoundException e) {
                // no app on this device takes the link: the page stays as it is
            }
            // Returning true stops the WebView's own load every time, so same-host pages load only
            // through the loadUrl call above.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar is visible from page start to page finish, and onProgressChanged feeds it
            // values from 0 to 100.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    };

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history. Only when no history is left, or in billing mode
        // with no WebView, is the cancel callback fired and the activity closed.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            if (GumpSDK.purchaseCallback != null) {
                GumpSDK.purchaseCallback.onPurchaseCanceled();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The billing helper and receiver are static, so once they are cleared here a later
        // onActivityResult finds no helper.
        if(GooglePayHelper.iabHelper != null){
            GooglePayHelper.iabHelper.dispose();
            GooglePayHelper.iabHelper = null;
        }

        if (GooglePayHelper.broadcastReceiver != null) {
            unregisterReceiver(GooglePayHelper.broadcastReceiver);
            GooglePayHelper.broadcastReceiver = null;
        }

    }

}
