/*
 * Static entry point for the host app. init stores the app id, key and channel, starts
 * PushService, restores saved tokens and fetches fbId and vkId in the background, reporting
 * through InitializeCallback. start shows the exchange ad at most once a day, or otherwise opens
 * ContainerActivity with the stored login type. logout clears that type and signs out of the
 * matching provider. pay and iap keep the callback in a static field and open PaymentActivity.
 * checkRisk reports a server boolean. The other calls read the static ids, so init has to run
 * before them.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.remote.cache.file.download.FileDownloader;
import com.lormebex.sdk.GumpConstants.ParamKeys;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.net.http.ClientRequestFilter;
import com.lormebex.sdk.callback.InitializeCallback;
import com.lormebex.sdk.callback.LoginStateListener;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.callback.ResultCallback;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.passport.AccessTokenManager;
import com.lormebex.sdk.passport.google.GoogleLoginHelper;
import com.lormebex.sdk.passport.fb.FBLoginHandler;

import org.json.JSONObject;

public class GumpSDK {

	private static final String TAG = "GumpSDK";
	
	public static final String VERSION = "4.2.1";
	public static final int VERSION_CODE = 41;


    /**
     * App id from the platform
     */
    public static String appId;

    public static String appKey;

    /**
     * These are filled only from a successful init response; until then they stay null and 0.
     */
    public static String FBID;
    public static int vkId;
    
    /**
     * Set only by the four-argument pay; the other payment calls leave it unchanged.
     */
    public static String productId;

    /**
     * These values are passed to InitializeCallback.initComplete.
     */
    public static final class CODE {
        public static final int OK = 0;
        public static final int ERR_LOGIN_FAILED = 100;
        public static final int ERR_LOGIN_CANCELED = 110;
        public static final int ERR_FETCH_INIT_PARAMS = 130;
    }
    // Callbacks registered by the host app
    public static LoginStateListener loginListener = null;
    /**
     * Each pay or iap call replaces this, so only the most recent purchase callback is kept.
     */
    public static PurchaseCallback purchaseCallback = null;
    private static Context appContext;

    /**
     * "1000" is also what the four-argument init passes.
     */
    public static String channel = "1000";
    
    private static final SDKSettings settings = new SDKSettings();
    
    public static void init(Context context, final String appid, final String appkey,
			String channel, final InitializeCallback callback) {
    	GumpLog.e(TAG, "GumpSDK " + VERSION + " initializing...");
        GumpLog.e(TAG,"appId="+appid);
        GumpSDK.appId = appid;
        GumpSDK.appKey = appkey;
        GumpSDK.channel = channel;
        // The application context is kept instead of the caller, so the static field does not hold
        // an Activity.
        GumpSDK.appContext = context.getApplicationContext();
        GumpPreference.getInstance(context).setAppId(appid);
        context.startService(new Intent(context, PushService.class));
        AccessTokenManager.getInstance().restoreTokens();
        new AsyncTask<Void, Void, ApiResponse>(){
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return DefaultRestClient.createDefaultClient()
                        .path(GumpConstants.FACEBOOK_PARAM_PATH)
                        .param(ParamKeys.KEY_APP_ID, appid)
                        .param(ParamKeys.KEY_APP_KEY, appkey)
                        .param("isAndroid",1) // Force this field to be true.
                        .execute();
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // A null body and a code other than 100000 both report ERR_FETCH_INIT_PARAMS; only
                // 100000 reads the nested "data" object and reports OK.
                JSONObject data =  (JSONObject) response.getData();
                GumpLog.debug(TAG, "Init sdk result:" +response.getBody());
                if(data != null){
                    if(data.optInt(ParamKeys.KEY_CODE) == 100000){
                        JSONObject facebookParam = data.optJSONObject("data");
                        FBID = facebookParam.optString("fbId");
                        vkId = facebookParam.optInt("vkId");
                        if(callback != null) callback.initComplete(CODE.OK);
                    } else {
                        if (callback != null) callback.initComplete(CODE.ERR_FETCH_INIT_PARAMS);
                    }
                } else {
                    if(callback!= null) callback.initComplete(CODE.ERR_FETCH_INIT_PARAMS);
                }
                super.onPostExecute(response);
            }
        }.execute();
	}

    public static void init(Context context, String appid, String appkey, InitializeCallback callback) {
        init(context, appid, appkey, "1000", callback);
    }

    public static Context getApplicationContext() {
        return appContext;
    }

    @SuppressWarnings("unused")
	private static void reportActive(final Context context) {
    	new Thread() {
    		public void run() {
    			DefaultRestClient client = DefaultRestClient.createClient("https://ad.sdkhost.example");
    			client.addHandler(new ClientRequestFilter());
    			// The background thread posts an "active" event with a timestamp and device id,
    			// and only logs the reply.
    			String result = client.path(GumpConstants.RECORD_ACTIVE_PATH)
    					.param("timestamp", System.currentTimeMillis())
    					.param("sdk_app_id", appId)
    					.param("event", "active")
    					.param("device_id",DeviceUtils.getDeviceId(context))
    					.param("sdk_ver", GumpSDK.VERSION)
    					.execute().getBody();
    			GumpLog.debug("basepay", GumpConstants.RECORD_ACTIVE_PATH + "," + result);
    		}
    	}.start();
    }
    
    public static String getVersion(){
        return GumpSDK.VERSION;
    }

    public static SDKSettings getSettings() {
        return settings;
    }

    public static void setUserStateListener(LoginStateListener listener) {
        GumpSDK.loginListener = listener;
    }

    private static void openContainer(Activity context,int lastType){
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("action_type", lastType);
        context.startActivity(intent);
    }

    public static void start(Activity context) {
        // The ad branch also ends at openContainer, either through its fallback or through
        // ExchangeWindow.onDestroy.
        if(GumpPreference.getInstance(context).shouldShowExchange()) {
        	showExchangeAd(context);
        } else {
        	int lastType = GumpPreference.getInstance(context).getLoginType();
            openContainer(context,lastType);
        }
    }

    private static void showExchangeAd(final Activity context) {
        new NetworkTask<String[]>(context) {
            @Override
            protected String[] doInBackground(Void... params) {
            	   // This returns [local image path, download URL] only when the code is 100000
            	   // and both URLs are non-empty. Any exception, such as a missing nested object
            	   // or a failed download, is caught and gives null.
            	   DefaultRestClient client = DefaultRestClient.createClient("https://ad.sdkhost.example");
            	   ApiResponse response = client.path(GumpConstants.APP_EXCHANGE_PATH)
            	               .param(ParamKeys.KEY_APP_ID, appId)
            	               .execute();
                   try {
                	   GumpLog.debug("Nova Exchange", response.getBody() + "");
                       JSONObject json = (JSONObject) response.getData();
                       if(json != null) {
                    	   int code = json.optInt("code");
                    	   if(code == 100000) {
                    		   String downUrl = json.optJSONObject("data").optJSONObject("app").optString("downloadUrl");
                    		   String picUrl = json.optJSONObject("data").optJSONObject("app").optString("picUrl");
                    		   if(!TextUtils.isEmpty(picUrl) && !TextUtils.isEmpty(downUrl)) {
                    			   return new String[]{FileDownloader.download(context, picUrl).getAbsolutePath(), downUrl};
                    		   }
                    	   }
                       }
                   } catch(Exception e) {
                	   e.printStackTrace();
                   }
                   return null;
            }
            @Override
            protected void onPostExecute(String[] result) {
            	// When there is no ad, login opens directly, so start always reaches the
            	// container.
            	if(result != null) {
            		// This is parked before the window starts so that ExchangeWindow.onDestroy can
            		// call start again with it.
            		ExchangeWindow.returnActivity = context;
            		Intent intent = new Intent(context, ExchangeWindow.class);
            		intent.putExtra("bitmap", result[0]);
            		intent.putExtra("downUrl", result[1]);
            		context.startActivity(intent);
            	} else {
            		int lastType = GumpPreference.getInstance(context).getLoginType();
                    openContainer(context,lastType);
            	}
            	super.onPostExecute(result);
            }
        }.executeIfNetOk();
    }


    public static void logout(Activity from) {
        // Writing -1 makes the next start open the sign container, because ContainerActivity
        // treats -1 as no previous login.
        GumpPreference.getInstance(from).setLoginType(-1);
        // The provider is chosen by last_login_type, which this method leaves untouched.
        if(GumpPreference.getInstance(from).getLastLoginType() == GumpPreference.ACCOUNT_TYPE_FB_WEB) {
        	FBLoginHandler.logout(from);
        } else if(GumpPreference.getInstance(from).getLastLoginType() == GumpPreference.ACCOUNT_TYPE_GOOGLE) {
           GoogleLoginHelper.logout(from);
        }
        if (loginListener != null) loginListener.onLogout();
    }

    public static void pay(Activity context,Bundle payInfo, String productId,PurchaseCallback callback){
        GumpSDK.productId = productId;
        pay(context, payInfo, callback);
    }

    public static void pay(Activity from, Bundle payInfo, PurchaseCallback callback) {
        GumpSDK.purchaseCallback = callback;
        GumpPreference.getInstance(from).getLoginType();
        final Intent intent = new Intent(from, PaymentActivity.class);
        // pay asks PaymentActivity to inflate its view; iap passes false.
        intent.putExtra("inflateView", true);
        intent.putExtra(ParamKeys.KEY_PAY_INFO, payInfo);
        from.startActivity(intent);
    }

    public static void iap(Activity from,Bundle payInfo, PurchaseCallback callback){
        GumpSDK.purchaseCallback = callback;
        final Intent intent = new Intent(from, PaymentActivity.class);
        intent.putExtra("inflateView", false);
        intent.putExtra(ParamKeys.KEY_PAY_INFO, payInfo);
        from.startActivity(intent);
    }

    public static void checkRisk(final Context context, final ResultCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>(){
            @Override
            protected ApiResponse doInBackground(Void... params) {
                ApiResponse response;
                DefaultRestClient client = DefaultRestClient.createDefaultClient();
                try {
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                    String appVer = packageInfo.versionName;
                    response = client.path(GumpConstants.CONTENT_DISPLAY_SWITCH_PATH)
                                    .param(ParamKeys.KEY_APP_ID, GumpSDK.appId)
                                    .param(ParamKeys.KEY_DEVICE_ID, DeviceUtils.getDeviceId(context))
                                    .param(ParamKeys.KEY_CHANNEL_ID, GumpSDK.channel)
                                    .param(ParamKeys.KEY_PACKAGE_NAME, context.getPackageName())
                                    .param(ParamKeys.KEY_GAME_VER, appVer)
                                    .param(ParamKeys.KEY_OS, Build.VERSION.RELEASE + "/" + Build.MODEL)
                                    .param(ParamKeys.KEY_FROM, "android")
                                    .execute();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    response = null;
                }
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                super.onPostExecute(response);
                if(response != null){
                    JSONObject json = (JSONObject) response.getData();
                    GumpLog.debug(TAG,GumpConstants.CONTENT_DISPLAY_SWITCH_PATH + "==>" + json);
                    // This is false when the body is not JSON or has no boolean "data" field.
                    boolean data = json != null && json.optBoolean("data", false);
                    if(callback != null) callback.onResult(data);
                }
            }
        }.execute();
    }
}
