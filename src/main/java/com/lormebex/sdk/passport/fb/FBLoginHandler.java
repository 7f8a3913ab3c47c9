/*
 * Sends a Facebook access token to the SDK server and turns the reply into a signed-in SDK user.
 * login starts a LoginTask unless one is already running. The task builds and runs the HTTP
 * request on a worker thread, then parses the login result on the main thread. On success it
 * records the login type and user name in GumpPreference, sets GumpSDK.productId and notifies
 * GumpSDK.loginListener. On any failure it calls logout, which replaces the stored Facebook token
 * with an empty one and clears Facebook cookies. LoginCallback receives 0 or -1.
 */
package com.lormebex.sdk.passport.fb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lormebex.sdk.DefaultRestClient;
import com.lormebex.sdk.GumpConstants;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.LoginResult;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.net.http.HttpRequestBuilder;
import com.lormebex.sdk.parser.JsonParser;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.passport.AccessToken;
import com.lormebex.sdk.passport.EmptyAccessToken;
import com.lormebex.sdk.web.CookiesUtility;

import org.json.JSONObject;

public class FBLoginHandler {
    private final static String LOG_TAG = "FBLoginHandler";

    private LoginTask loginTask = null;
    private Activity activity;

    public FBLoginHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * do the facebook login operation, interact with Gump-Server with Facebook info.
     * @param prefAccessToken using the prefAccessToken to do the facebook login.
     * @param callback Notify the login result
     */
    public void login(String prefAccessToken,LoginCallback callback) {
        // A call made while a task is running is dropped with only a log line, and the callback
        // passed with it never fires. A finished task is replaced by a new one, because an
        // AsyncTask can execute only once.
        if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
            GumpLog.info(LOG_TAG, "FB login result is being uploaded,the task is duplicated.");
        } else {
            loginTask = new LoginTask(activity, prefAccessToken,callback);
            loginTask.execute();
        }
    }

    /**
     * clear the specific login Token info
     */
    public static void logout(Activity activity) {
        FBAccessToken.setCurrentAccessToken(new EmptyAccessToken(AccessToken.TokenProvider.FB_TOKEN));
        CookiesUtility.clearFacebookCookies(activity.getApplicationContext());
    }


    public class LoginTask extends AsyncTask<Void, Void, ApiResponse> {
        private String token;
        private Activity activity;
        private LoginCallback callback;

        ProgressDialog progressDialog;

        /**
         * The progress dialog is shown only when this is true and the activity is not finishing.
         */
        private boolean showProgress = false;

        public LoginTask (Activity activity,String prefAccessToken,LoginCallback callback) {
            this.token = prefAccessToken;
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!activity.isFinishing()) {
                if (showProgress) {
                    progressDialog = ProgressDialog.show(activity, "", ResourceUtil.getString(activity, "loading"));
                }
            }
        }

        @Override
        protected ApiResponse doInBackground(Void... voids) {
            return requestLogin(voids);
        }

        @Override
        protected void onPostExecute(ApiResponse apiResponse) {
            handleResponse(apiResponse);
        }

        /**
         * Runs on the main thread. Success needs both a response and a LoginResult parsed from its
         * JSON data. A null response falls to the failure path below, as does a body that does not
         * parse; requestLogin returns null when there is no device info.
         */
        protected void handleResponse(ApiResponse apiResponse) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
            if (apiResponse != null) {
                GumpLog.error(LOG_TAG, "/facebook/loginsdk.do response received");
                LoginResult loginResult = JsonParser.parseLoginResult((JSONObject) apiResponse.getData());
                if (loginResult != null) {
                    // The preferences record the web Facebook login type, while the user passed to
                    // the listener carries ACCOUNT_TYPE_FB.
                    GumpPreference.getInstance(activity).setLoginType(GumpPreference.ACCOUNT_TYPE_FB_WEB);
                    GumpPreference.getInstance(activity).setLastLoginType(GumpPreference.ACCOUNT_TYPE_FB_WEB);
                    GumpPreference.getInstance(activity).setQuickUname(loginResult.userName);
                    // GumpSDK.productId takes the uid returned by the server before any listener
                    // runs.
                    GumpSDK.productId = loginResult.uid;
                    if (GumpSDK.loginListener != null) {
                        GumpUser user = new GumpUser();
                        user.setAccountType(GumpPreference.ACCOUNT_TYPE_FB);
                        user.setSessionKey(loginResult.sessionKey);
                        user.setUid(loginResult.uid);
                        GumpSDK.loginListener.onLoginSuccess(user);
                    }
                    GumpLog.info(LOG_TAG, "activity is " + (activity == null ? "" : "not ") + "null");
                    if (callback != null) {
                        callback.onLoginResult(0);
                    }
                    // Returning here keeps the success path from reaching logout and the -1
                    // callback below.
                    return;
                }
            }
            logout(activity);
            if (callback != null) {
                callback.onLoginResult(-1);
            }
            super.onPostExecute(apiResponse);
        }

        /**
         * Runs synchronously on the worker thread. It returns null without any network call when
         * DefaultRestClient yields empty device info, and handleResponse treats that as failure.
         * Otherwise the request carries the device info, the app id and key from GumpSDK, the raw
         * token and the platform tag.
         */
        protected ApiResponse requestLogin(Void... voids) {
            HttpRequestBuilder requestBuilder = DefaultRestClient.createDefaultClient();
            String deviceInfo = DefaultRestClient.getDeviceInfo(activity);
            if (TextUtils.isEmpty(deviceInfo)) {
                return null;
            }
            return requestBuilder
                    .path(GumpConstants.FACEBOOK2_CHECK_LOGIN_PATH)
                    .param(GumpConstants.ParamKeys.KEY_DEVICE_ID, deviceInfo)
                    .param(GumpConstants.ParamKeys.KEY_APP_ID, GumpSDK.appId)
                    .param(GumpConstants.ParamKeys.KEY_APP_KEY, GumpSDK.appKey)
                    .param("token", token)
                    .param(GumpConstants.ParamKeys.KEY_FROM, "android")
                    .execute();
        }
    }

    /**
     * The result is 0 after a successful server login and -1 otherwise.
     */
    public interface LoginCallback {
        public void onLoginResult(int result);
    }
}
