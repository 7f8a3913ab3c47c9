/*
 * Signs the user in through VK. init sets up the VK SDK's static state by reflection and resumes
 * any saved session. login either reuses a current VK token or opens VK authorization, and
 * handleActivityResult receives the token VK returns. Both paths hand the token and VK user id to
 * a VKLoginTask, which posts them in the background with the device id and app credentials. It
 * then records the login in GumpPreference, notifies GumpSDK.loginListener and finishes the
 * activity. refreshContext must supply the activity before either path runs.
 */
package com.lormebex.sdk.bridge.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lormebex.sdk.DefaultRestClient;
import com.lormebex.sdk.GumpConstants;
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

public class VKLoginBridgeImpl implements LoginBridge {

    private final static String TAG = "VKLoginBridgeImpl";

    /**
     * Most recently started task; handleActivityResult checks it so a second upload does not start
     * while one is running.
     */
    private VKLoginTask vkLoginTask;

    private Activity context;

    /**
     * Read and cleared by VKLoginTask; it only discards results of tasks started without progress.
     */
    private boolean interruptAutoLogin = false;

    @Override
    public void init(Activity context) {
        // The VK SDK fields are private statics, so they are set by reflection, and the target
        // passed to set is ignored for static fields. Failures are printed and swallowed. Because
        // all steps share one try block, a missing field skips the fields after it and
        // wakeUpSession.
        try {
            Field appField = VKSdk.class.getDeclaredField("sCurrentAppId");
            appField.setAccessible(true);
            appField.set(VKSdk.class, GumpSDK.vkId);

            Field apiVersionField = VKSdk.class.getDeclaredField("sCurrentApiVersion");
            apiVersionField.setAccessible(true);
            apiVersionField.set(VKSdk.class, "5.21");

            Field loginStateField = VKSdk.class.getDeclaredField("sCurrentLoginState");
            loginStateField.setAccessible(true);
            loginStateField.set(VKSdk.class, VKSdk.LoginState.Unknown);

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
    public void login(Fragment fragment, boolean showLoading) {
        // An unexpired stored token goes straight to the server, with showLoading controlling the
        // dialog. Otherwise VK authorization starts from the fragment, and its token comes back
        // through handleActivityResult.
        VKAccessToken token = VKAccessToken.currentToken();
        if (token != null && !token.isExpired()) {
            vkLoginTask = new VKLoginTask(this.context, token.accessToken, token.userId, showLoading);
            vkLoginTask.execute();
        } else {
            VKSdk.login(fragment, "nohttps", "friends", "wall", "photos", "messages", "docs");
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns VKSdk's answer on whether it consumed this result. Uploads started here always
        // show progress, so interruptAutoLogin never discards them; errors are only logged.
        return VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken token) {
                if (vkLoginTask != null && vkLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
                    GumpLog.info(TAG, "VK login result is being uploaded.The task is duplicated.");
                    return;
                }
                vkLoginTask = new VKLoginTask(context, token.accessToken, token.userId, true);
                vkLoginTask.execute();
            }

            @Override
            public void onError(VKError error) {
                GumpLog.error(TAG, "Vk login error:" + error.errorMessage);
            }
        });
    }

    @Override
    public void interruptAutoLogin(boolean interrupt) {
        interruptAutoLogin = interrupt;
    }

    class VKLoginTask extends AsyncTask<Void, Void, ApiResponse> {
        private String token;
        private String uid;
        ProgressDialog progressDialog;
        private Activity activity;
        private boolean showProgress;

        public VKLoginTask(Activity activity, String token, String uid, boolean showProgress) {
            this.token = token;
            this.uid = uid;
            this.activity = activity;
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                progressDialog = ProgressDialog.show(activity, "",
                        ResourceUtil.getString(activity, "loading"));
            }
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            if (response != null) {
                GumpLog.debug(TAG, "/v1/sdk/vk_login.do response received");
                LoginResult result = JsonParser.parseLoginResult((JSONObject) response.getData());
                if (result != null) {
                    // Only a silent task can be interrupted. The flag is reset so the interruption
                    // applies once, and the return skips both saving the login and the VK logout
                    // below.
                    if (!showProgress && interruptAutoLogin) {
                        GumpLog.debug(TAG, "VK task interrupt");
                        interruptAutoLogin = false;
                        return;
                    }
                    // The VK type is recorded as both the current and the last login type, and is
                    // set on the GumpUser below.
                    GumpPreference.getInstance(activity).setLoginType(GumpPreference.ACCOUNT_TYPE_VK);
                    GumpPreference.getInstance(activity).setLastLoginType(GumpPreference.ACCOUNT_TYPE_VK);
                    GumpPreference.getInstance(activity).setQuickUname(result.userName);
                    GumpSDK.productId = result.uid;
                    if (GumpSDK.loginListener != null) {
                        GumpUser gumpUser = new GumpUser();
                        gumpUser.setAccountType(GumpPreference.ACCOUNT_TYPE_VK);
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
            // Reached when doInBackground returned null or the data did not parse into a
            // LoginResult; the VK session is then signed out.
            VKSdk.logout();
            super.onPostExecute(response);
        }

        @Override
        protected ApiResponse doInBackground(Void... params) {
            // Runs off the UI thread. With no device id no request is sent and null is returned,
            // which onPostExecute handles as a failure.
            HttpRequestBuilder builder =
                    DefaultRestClient.createDefaultClient();
            String deviceId = DeviceUtils.getDeviceId(activity);
            if (TextUtils.isEmpty(deviceId)) {
                return null;
            }

            return builder.path(GumpConstants.VK_LOGIN_PATH)
                    .param(GumpConstants.ParamKeys.KEY_DEVICE_ID, deviceId).param(GumpConstants.ParamKeys.KEY_APP_ID, GumpSDK.appId)
                    .param("appkey", GumpSDK.appKey).param("token", token)
                    .param("vkId", uid).execute();
        }
    }
}
