/*
 * Shows a web page in a WebView with a loading bar and a JavaScript bridge. onActivityCreated
 * reads the page address from the fragment arguments, sets up the view and loads the page. The
 * WebViewClient keeps links to the starting page's host inside the view and hands other links to
 * an outside app. It also shows the progress bar while each page loads and turns the back key into
 * history navigation.
 */
package com.lormebex.sdk.a.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lormebex.sdk.GumpConstants;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.web.JSPassport;

public class WebFragment extends Fragment {
    private final String TAG = "WebFragment";
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Set in onActivityCreated from the arguments. The client compares each link's host with this
     * value, so the arguments must carry KEY_URL.
     */
    String url = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "fragment_web"), container, false);
        webView = (WebView) root.findViewById(ResourceUtil.getId(getActivity(), "mycard_web"));
        progressBar = (ProgressBar) root.findViewById(ResourceUtil.getId(getActivity(), "loading_prog"));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        url = getArguments().getString(GumpConstants.ParamKeys.KEY_URL);
        webView.setWebViewClient(webViewClient);
        // Saved passwords and form data are off, while scripts and DOM storage are on. Page
        // scripts reach the JSPassport object under the name "sdk".
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.addJavascriptInterface(new JSPassport(getActivity(), 0), "sdk");
        webView.loadUrl(url);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Hosts must match exactly, so a subdomain of the starting host counts as another
            // site.
            if (Uri.parse(WebFragment.this.url).getHost().equals(Uri.parse(url).getHost())) {
                view.loadUrl(url);
            } else {
                // another site or scheme opens outside, away from the "sdk" bridge
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // no app on this device takes the link: the page stays as it is
                }
            }
            // Returning true for every link means the WebView never navigates on its own;
            // same-host links load only through the loadUrl call above.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            // Back goes one page back while history exists. On the first page, the key event is
            // passed on to the default handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && view.canGoBack()) {
                view.goBack();
                return true;
            }
            return super.shouldOverrideKeyEvent(view, event);
        }
    };
}
