package com.lormebex.sdk.bridge.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lormebex.sdk.DefaultRestClient;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.LoginResult;
import com.lormebex.sdk.bridge.LoginBridge;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.net.http.HttpRequestBuilder;
import com.lormebex.sdk.parser.JsonParser;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.util.ResourceUtil;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * Login bridge for VK. It reuses a stored, unexpired VK token when one exists, otherwise starts
 * the VK login flow, and then exchanges the VK token for an SDK session on the server.
 */
public class VKLoginBridgeImpl implements LoginBridge {

    private final static String TAG = "VKLoginBridgeImpl";

    private VKLoginTask vkLoginTask;

    private Activity context;

    private boolean interruptAutoLogin = false;

    /**
     * Sets the VK SDK's private static app id, API version and login state by reflection before
     * waking the session. A VK library that renames these fields throws NoSuchFieldException,
     * which is only printed, and the SDK is left unconfigured.
     */
    @Override
    public void init(Activity context) {
        try {
            Field appField = VKSdk.class.getDeclaredField("sCurrentAppId");
            appField.setAccessible(true);
            appField.set(VKSdk.class, GumpSDK.vkId);

            Field apiVField = VKSdk.class.getDeclaredField("sCurrentApiVersion");
            apiVField.setAccessible(true);
            apiVField.set(VKSdk.class, "5.21");

            Field sessionField = VKSdk.class.getDeclaredField("sCurrentLoginState");
            sessionField.setAccessible(true);
            sessionField.set(VKSdk.class, VKSdk.LoginState.Unknown);

            VKSdk.wakeUpSession(context.getApplicationContext());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshContext(Activity context) {
        this.context = context;
    }

    @Override
    public void login(Fragment context, boolean showLoading) {
        // With a valid token, this path skips VK's UI and goes straight to the server exchange.
        // showLoading then decides whether the task may be interrupted by interruptAutoLogin.
        VKAccessToken token = VKAccessToken.currentToken();
        if (token != null && !token.isExpired()) {
            String uId = token.userId;
            String access_token = token.accessToken;
            vkLoginTask = new VKLoginTask(this.context, access_token, uId, showLoading);
            vkLoginTask.execute();
        } else {
            VKSdk.login(context, "nohttps", "friends", "wall", "photos", "messages", "docs");
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                String access_token = res.accessToken;
                String uId = res.userId;
                // The VK callback can fire while an upload is still running, so a second result is
                // dropped rather than starting a duplicate server login.
                if (vkLoginTask != null && vkLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
                    GumpLog.info(TAG, "VK login result is being uploaded.The task is duplicated.");
                    return;
                }
                // A login finished through VK's UI always shows progress, which also means
                // interruptAutoLogin never cancels it.
                vkLoginTask = new VKLoginTask(context, access_token, uId, true);
                vkLoginTask.execute();
            }

            @Override
            public void onError(VKError error) {
                GumpLog.error(TAG, "Vk login error:" + error.errorMessage);
            }
        });
    }

    @Override
    public void interruptAutoLogin(boolean flag) {
        interruptAutoLogin = flag;
    }

    /**
     * Posts the VK token and user id to the server. Every failure outcome logs the user out of VK,
     * so a bad token is not reused on the next attempt.
     */
    class VKLoginTask extends AsyncTask<Void, Void, ApiResponse> {
        private String token;
        private String uid;
        ProgressDialog pd;
        private Activity activity;
        private boolean showProgress;

        public VKLoginTask(Activity activity, String token, String uId, boolean showProgress) {
            this.token = token;
            this.uid = uId;
            this.activity = activity;
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                pd = ProgressDialog.show(activity, "",
                        ResourceUtil.getString(activity, "loading"));
            }
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
            if (response != null) {
                GumpLog.debug(TAG, "/v1/sdk/vk_login.do response received");
                LoginResult result = JsonParser.parseLoginResult((JSONObject) response.getJson());
                if (result != null) {
                    // Only the silent, token-reuse login can be interrupted. The flag is cleared
                    // so that it cancels a single result, and the interrupted path skips the VK
                    // logout below.
                    if (!showProgress && interruptAutoLogin) {
                        GumpLog.debug(TAG, "VK task interrupt");
                        interruptAutoLogin = false;
                        return;
                    }
                    // Type 6 is recorded as both the current and the last login type, and the same
                    // 6 is set on the GumpUser below. These values have to stay in step.
                    GumpPreference.getInstance(activity).setLoginType(6);
                    GumpPreference.getInstance(activity).setLastLoginType(6);
                    GumpPreference.getInstance(activity).setQuickUname(result.userName);
                    GumpSDK.productId = result.uid;
                    if (GumpSDK.loginListener != null) {
                        GumpUser gumpUser = new GumpUser();
                        gumpUser.setAccountType(6);
                        gumpUser.setSessionKey(result.sessionKey);
                        gumpUser.setUid(result.uid);
                        GumpSDK.loginListener.onLoginSuccess(gumpUser);
                    }
                    // 登录成功后关闭页面
                    if (activity != null) {
                        activity.finish();
                    }
                    return;
                }
            }
            // Reached on a null response, a missing device id, or an unparsable result.
            VKSdk.logout();
            super.onPostExecute(response);
        }

        @Override
        protected ApiResponse doInBackground(Void... params) {
            HttpRequestBuilder builder =
                    DefaultRestClient.createDefaultClient();
            String deviceId = DeviceUtils.getDeviceId(activity);
            // Without a device id the request is never sent. Returning null then leads
            // onPostExecute to log the user out of VK.
            if (TextUtils.isEmpty(deviceId)) {
                return null;
            }

            return builder.request("/v1/sdk/vk_login.do")
                    .param("deviceId", deviceId).param("appId", GumpSDK.appId)
                    .param("appkey", GumpSDK.appKey).param("token", token)
                    .param("vkId", uid).execute();
        }
    }
}
