/*
 * Shows a payment page in a WebView with JavaScript and DOM storage enabled, caching disabled, and
 * a JSPay object exposed to page scripts as "sdk". onCreateView finds the WebView and progress
 * bar. onActivityCreated then reads the start URL and a query string for JSPay from the fragment
 * arguments and loads the page. Links on the start URL's host stay in the WebView, sms: links go
 * to a messaging app, and other hosts open externally.
 */
package com.lormebex.sdk.payment.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lormebex.sdk.GumpConstants.ParamKeys;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.web.JSPay;

public class PaymentWebFragment extends Fragment {

    private static final String TAG = "Gump Payment in WebFragment";
    
    private WebView mWebView;

    /**
     * Start URL. Its host decides which links stay inside the WebView.
     */
    String url = "";

    private ProgressBar progressBar;

    private WebViewClient webViewClient=new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            GumpLog.debug(TAG,"The webview is going to load url:"+url);
            try {
                if (url.startsWith("sms:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else if (Uri.parse(PaymentWebFragment.this.url).getHost().equals(Uri.parse(url).getHost())) {
                    view. loadUrl(url);
                } else {
                    // another site opens in the browser, away from the "sdk" bridge
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            } catch (ActivityNotFoundException e) {
                // no app on this device takes the link: the page stays as it is
            }
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon){
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        public void onPageFinished(WebView view, String url){
            progressBar.setVisibility(View.GONE);
        }
    };
    
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {// 载入进度改变而触发
            // newProgress runs from 0 to 100 and is fed straight to the bar.
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout
        View view = inflater.inflate(ResourceUtil.getLayout(getActivity(), "fragment_web"),
                container, false);
        // View ids are resolved by name through ResourceUtil.
        mWebView = (WebView) view.findViewById(ResourceUtil.getId(getActivity(), "mycard_web"));
        progressBar  = (ProgressBar)view.findViewById(ResourceUtil.getId(getActivity(), "loading_prog"));
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Arguments must be set before the fragment is attached. KEY_URL gives the start page and
        // KEY_URL_QUERY is handed to JSPay.
        Bundle args = this.getArguments();
        url = args.getString(ParamKeys.KEY_URL);
        String urlQuery = args.getString(ParamKeys.KEY_URL_QUERY);
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Added before loadUrl so the first page can already call the "sdk" object.
        mWebView.addJavascriptInterface(new JSPay(getActivity(), mWebView, urlQuery), "sdk");
        mWebView.loadUrl(url);
    }
}
