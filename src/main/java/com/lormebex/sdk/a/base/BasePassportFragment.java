/*
 * Sends passport-module analytics pings to a stats server on background threads. Each tracking
 * method reads the application context on the calling thread. It then starts a new Thread that
 * builds a client with a ClientRequestFilter handler, wraps its argument in a JSON payload and
 * calls execute on the ping path with a timestamp, app id, event name, device id and SDK version.
 * Only the page-view call logs the response body; the two submit calls discard it. Nothing waits
 * on these threads, so calls return at once and the pings may arrive in any order.
 */
package com.lormebex.sdk.a.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.lormebex.sdk.DefaultRestClient;
import com.lormebex.sdk.GumpConstants;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.net.http.ClientRequestFilter;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.GumpLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePassportFragment extends Fragment{

    private static final String LOG_TAG = "Gump Passort in BasePassportFragment";

    /**
     * Records a page_view event whose payload carries the page id and a fixed module of passport.
     * It must be called while the fragment is attached, because getActivity() is read on the
     * caller's thread before the worker thread starts.
     */
    protected void trackPageView(final String pageId) {
        final Context context = getActivity().getApplicationContext();
        new Thread() {
            public void run() {
                DefaultRestClient client = DefaultRestClient.createClient("http://stats.example");

                client.addHandler(new ClientRequestFilter());

                JSONObject payload = new JSONObject();

                // A JSONException here is only printed, and the ping is still sent with whatever
                // keys were already set.
                try {
                    payload.put("pageId", pageId);
                    payload.put("module", "passport");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The logged line is the ping path, a comma, then the response body returned by
                // execute.
                GumpLog.log(LOG_TAG, GumpConstants.PING_PATH + "," + client.path(GumpConstants.PING_PATH)
                        .param("timestamp", System.currentTimeMillis())
                        .param("sdk_app_id", GumpSDK.appId)
                        .param("event", "page_view")
                        .param("payload", payload)
                        .param("device_id", DeviceUtils.getDeviceId(context))
                        .param("sdk_ver", GumpSDK.VERSION)
                        .execute()
                        .getBody());
            }
        }.start();
    }

    /**
     * Records a submit event with the given module name as the payload's only key; the response is
     * not read.
     */
    protected void trackSubmit(final String module) {
        final Context context = getActivity().getApplicationContext();
        new Thread() {
            public void run() {
                DefaultRestClient client = DefaultRestClient.createClient("http://stats.example");

                client.addHandler(new ClientRequestFilter());

                JSONObject payload = new JSONObject();

                try {
                    payload.put("module", module);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                client.path(GumpConstants.PING_PATH)
                        .param("timestamp", System.currentTimeMillis())
                        .param("sdk_app_id", GumpSDK.appId)
                        .param("event", "submit")
                        .param("payload", payload)
                        .param("device_id", DeviceUtils.getDeviceId(context))
                        .param("sdk_ver", GumpSDK.VERSION)
                        .execute();

            }
        }.start();
    }

    /**
     * Same request as trackSubmit except for the event name submit_success.
     */
    protected void trackSubmitSuccess(final String module) {
        final Context context = getActivity().getApplicationContext();
        new Thread() {
            public void run() {
                DefaultRestClient client = DefaultRestClient.createClient("http://stats.example");

                client.addHandler(new ClientRequestFilter());

                JSONObject payload = new JSONObject();

                try {
                    payload.put("module", module);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                client.path(GumpConstants.PING_PATH)
                        .param("timestamp", System.currentTimeMillis())
                        .param("sdk_app_id", GumpSDK.appId)
                        .param("event", "submit_success")
                        .param("payload", payload)
                        .param("device_id", DeviceUtils.getDeviceId(context))
                        .param("sdk_ver", GumpSDK.VERSION)
                        .execute();

            }
        }.start();
    }
}
