/*
 * Turns a server response for a payment order into an activity result, opens a web payment page
 * when the response carries a URL, and sends payment analytics pings. handlePayResult is the entry
 * point after an order request. On success it sets RESULT_OK with the order data on the hosting
 * activity, then either calls showPaymentFragment, finishes the activity or shows a toast. Each
 * tracking method starts its own thread and posts to the ping path with a JSON payload.
 */
package com.lormebex.sdk.a.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.lormebex.sdk.DefaultRestClient;
import com.lormebex.sdk.GumpConstants;
import com.lormebex.sdk.GumpConstants.ParamKeys;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.net.http.ClientRequestFilter;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.payment.fragment.PaymentWebFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePayFragment extends Fragment {

    private static final String LOG_TAG = "Gump Payment in BasePayFragment";

    /**
     * Swaps in a PaymentWebFragment that receives only the URL, under ParamKeys.KEY_URL, in its
     * arguments. The transaction goes on the back stack, so the Back key returns to this screen.
     */
    protected void showPaymentFragment(String oid, String extraInfo, String url) {

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.addToBackStack(null);

        PaymentWebFragment webFragment = new PaymentWebFragment();

        Bundle data = new Bundle();
        data.putString(ParamKeys.KEY_URL, url);
        webFragment.setArguments(data);

        // The target view is looked up by the resource name container in the hosting activity, so
        // that activity's layout must provide one.
        transaction.replace(ResourceUtil.getId(getActivity(), "container"), webFragment).commit();

    }

    /**
     * Code 100000 in the response data means the order was created. Any other outcome (null
     * response, null data or another code) only shows the "pay_error" toast. noUrlNeedFinish
     * chooses finishing over a toast when no URL comes back.
     */
    protected void handlePayResult(Context context, ApiResponse response, String extraInfo, boolean noUrlNeedFinish) {
        if (response != null) {
            // The cast assumes getData() holds a JSONObject for this response.
            JSONObject payloadJson = (JSONObject) response.getData();
            if (payloadJson != null) {
                // optInt gives 0 when code is absent or not numeric, and 0 falls through to the
                // error toast.
                int code = payloadJson.optInt("code");
                if (code == 100000) {
                    String oid = payloadJson.optString(ParamKeys.KEY_OID);
                    String url = payloadJson.optString(ParamKeys.KEY_URL);

                    Intent intent = new Intent();
                    // The result intent always starts with code 100000, the message from the
                    // response, the order id and the caller's extraInfo.
                    intent.putExtra(ParamKeys.KEY_CODE, 100000);
                    intent.putExtra(ParamKeys.KEY_MSG, payloadJson.optString(ParamKeys.KEY_MSG));
                    intent.putExtra(ParamKeys.KEY_ORDER_ID, oid);
                    intent.putExtra(ParamKeys.KEY_EXTRA_INFO, extraInfo);

                    ((Activity) context).setResult(Activity.RESULT_OK, intent);

                    // With a URL, KEY_CODE on the same Intent object already handed to setResult
                    // is changed to -3, and the web payment page is shown while the activity stays
                    // open.
                    if (!TextUtils.isEmpty(url)) {
                        intent.putExtra(ParamKeys.KEY_CODE, -3);
                        showPaymentFragment(oid, extraInfo, url);


                    } else {
                        // true finishes the activity; false shows an error toast and keeps it open.
                        if (noUrlNeedFinish) {
                            ((Activity) context).finish();
                        } else {
                            Toast.makeText(context, ResourceUtil.getString(context, "pay_error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(context, ResourceUtil.getString(context, "pay_error"), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, ResourceUtil.getString(context, "pay_error"), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, ResourceUtil.getString(context, "pay_error"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records a page_view with module pay; the response body is logged under LOG_TAG.
     */
    protected void trackPageView(final String pageId) {
        final Context context = getActivity().getApplicationContext();
        new Thread() {
            public void run() {
                DefaultRestClient client = DefaultRestClient.createClient("http://stats.example");

                client.addHandler(new ClientRequestFilter());

                JSONObject payload = new JSONObject();

                try {
                    payload.put("pageId", pageId);
                    payload.put("module", "pay");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Unlike the passport ping, this request carries no sdk_ver parameter.
                GumpLog.log(LOG_TAG, GumpConstants.PING_PATH + "," + client.path(GumpConstants.PING_PATH)
                        .param("timestamp", System.currentTimeMillis())
                        .param("sdk_app_id", GumpSDK.appId)
                        .param("event", "page_view")
                        .param("payload", payload)
                        .param("device_id", DeviceUtils.getDeviceId(context))
                        .execute()
                        .getBody());
            }
        }.start();
    }

    /**
     * Records a submit_pay event with paygateId as the payload's only key; the response is
     * ignored.
     */
    protected void trackPaygateSubmit(final String paygateId) {
        // Taken before the thread starts, while the fragment is still attached.
        final Context context = getActivity().getApplicationContext();
        new Thread() {
            public void run() {
                DefaultRestClient client = DefaultRestClient.createClient("http://stats.example");

                client.addHandler(new ClientRequestFilter());

                JSONObject payload = new JSONObject();

                try {
                    payload.put("paygateId", paygateId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                client.path(GumpConstants.PING_PATH)
                        .param("timestamp", System.currentTimeMillis())
                        .param("sdk_app_id", GumpSDK.appId)
                        .param("event", "submit_pay")
                        .param("payload", payload)
                        .param("device_id", DeviceUtils.getDeviceId(context))
                        .execute();
            }
        }.start();
    }
}
