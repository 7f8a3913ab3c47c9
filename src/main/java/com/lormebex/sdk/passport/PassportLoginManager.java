/*
 * Drives the SDK's sign-in flows: quick registration and login keyed on device info, account login
 * with stored or entered credentials, password change and reset, and hand-offs to Facebook, Google
 * and an optional VK bridge loaded by reflection. getInstance stores the latest Activity in a
 * static field and builds the singleton lazily from it, creating only the helpers enabled in
 * GumpSDK settings. Each network call runs as a task whose onPostExecute parses the JSON reply. On
 * success it writes account details to GumpPreference, sets GumpSDK.productId and notifies
 * GumpSDK.loginListener; otherwise it shows a toast and may report failure through the
 * PassportCallback.
 */
package com.lormebex.sdk.passport;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.lormebex.sdk.DefaultRestClient;
import com.lormebex.sdk.GumpConstants;
import com.lormebex.sdk.GumpConstants.ParamKeys;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.NetworkTask;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.LoginResult;
import com.lormebex.sdk.bridge.FbLoginBridge;
import com.lormebex.sdk.bridge.LoginBridge;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.parser.JsonParser;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.fb.FBLoginHandler;
import com.lormebex.sdk.passport.google.GoogleAccessToken;
import com.lormebex.sdk.passport.google.GoogleLoginHelper;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.util.ResourceUtil;

import org.json.JSONObject;

public class PassportLoginManager {
	
	private static final String LOG_TAG = "Gump Passport in Passport";
	
	/**
	 * Not synchronized; it is created on the first getInstance call.
	 */
	private static PassportLoginManager instance = null;
	
	private FBLoginHandler fbLoginHelper;
	
	private GoogleLoginHelper googleLoginHelper;
	
	private LoginBridge vkLoginBridge;
	
	/**
	 * Set by every dispatchLogin and read by remainingDelay.
	 */
	private long lastLoginTimeMillis;
	
	private Handler handler;
	
	/**
	 * Static and overwritten on every getInstance call, so the constructor and refreshContext use
	 * whichever Activity arrived last.
	 */
	private static Activity activity;
	
	
	
	/**
	 * Needs a prior getInstance call, since instance is read directly.
	 */
	public static void interruptAutoLogin(){
		if(instance.vkLoginBridge!=null){
			instance.vkLoginBridge.interruptAutoLogin(true);
		}
	}
	
	/**
	 * The argument replaces the stored Activity even when the singleton already exists, and any VK
	 * bridge is pointed at it. Helpers built in the constructor keep the Activity they were first
	 * given.
	 */
	public static PassportLoginManager getInstance(Activity ac){
		activity =ac;
		GumpLog.log(LOG_TAG, "activity="+activity);
		if(instance==null){
			instance = new PassportLoginManager();
		}
		if(instance.vkLoginBridge!=null){
			instance.vkLoginBridge.refreshContext(activity);
		}
		return instance;
	}
	
	/**
	 * Reads the static activity, so it runs only after getInstance has set it. Each helper is
	 * created only when its setting is on and stays null otherwise; every later use checks for
	 * that null.
	 */
	private PassportLoginManager(){
		handler = new Handler(activity.getMainLooper());
		if(GumpSDK.getSettings().isFbEnable()){
			fbLoginHelper = new FBLoginHandler(activity);
		}
		if(GumpSDK.getSettings().isVkEnable()){
			vkLoginBridge = createVkBridge();
			if(vkLoginBridge!=null){
				vkLoginBridge.init(activity);
			}
		}
		if(GumpSDK.getSettings().isGoogleEnable()){
			googleLoginHelper = new GoogleLoginHelper(activity);
		}
	}
	
	/**
	 * When the class is absent or cannot be instantiated, the exception is printed and null is
	 * returned, so vkLoginBridge stays null and VK actions do nothing.
	 */
	private LoginBridge createVkBridge() {
		LoginBridge loginBridge = null;
		try {
			Class cls = Class.forName("com.lormebex.sdk.bridge.impl.VKLoginBridgeImpl");  
			loginBridge= (LoginBridge) cls.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return loginBridge;
	}

	/**
	 * Same reflective pattern for a Facebook bridge, returning null on any of the caught failures.
	 */
	private FbLoginBridge createFbBridge(){
		FbLoginBridge fbLoginBridge = null;
		try {
			Class cls = Class.forName("com.lormebex.sdk.bridge.impl.FBLoginBridgeImpl");  
			fbLoginBridge = (FbLoginBridge) cls.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return fbLoginBridge;
	}
	
	
	/**
	 * Records the time used by remainingDelay, then routes by account type. Both Facebook types go
	 * to loginWithFacebook, and unknown types do nothing.
	 */
	public void dispatchLogin(Fragment fragment, int type, PassportCallback callback){
		lastLoginTimeMillis = System.currentTimeMillis();
		GumpLog.log(LOG_TAG, "dispatchLogin type="+type);
		if(vkLoginBridge!=null){
			vkLoginBridge.interruptAutoLogin(false);
		}
		switch (type) {
		case GumpPreference.ACCOUNT_TYPE_QUICK_REG://快速登入
			// Uses the fragment's Activity, not the stored static one; auto is false, so failures
			// reach callback.
			quickLogin(fragment.getActivity(), false, callback);
			break;
		case GumpPreference.ACCOUNT_TYPE_REG://gump账号自动登录
			// Sends the credentials already stored in GumpPreference.
			autoLogin(fragment.getActivity(), callback);
			break;
		case GumpPreference.ACCOUNT_TYPE_VK:
			if(vkLoginBridge!=null){
				// callback is not handed to the VK bridge.
				vkLoginBridge.login(fragment, false);
			}
			break;
		case GumpPreference.ACCOUNT_TYPE_GOOGLE:
			loginWithGoogle(callback);
			break;
		case GumpPreference.ACCOUNT_TYPE_FB:
		case GumpPreference.ACCOUNT_TYPE_FB_WEB:
			loginWithFacebook(callback);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Registers a quick account by sending device info as the email parameter. On a parsed result
	 * it stores the account type and the returned user name and password, then chains into
	 * quickLogin with auto true and no callback; a null result only shows an error toast.
	 */
	public void quickRegister(final Activity context){
		NetworkTask<ApiResponse> networkTask = new NetworkTask<ApiResponse>(context) {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				DefaultRestClient client = DefaultRestClient.createDefaultClient();
				return client.path(GumpConstants.QUICK_REG_PATH)
						.param(ParamKeys.KEY_EMAIL, DefaultRestClient.getDeviceInfo(context))
						.param(ParamKeys.KEY_APP_ID, GumpSDK.appId)
						.param(ParamKeys.KEY_APP_KEY, GumpSDK.appKey)
						.execute();
			}
			
			@Override
			protected void onPostExecute(ApiResponse response) {
				super.onPostExecute(response);
				GumpLog.e(LOG_TAG, "/quick/reg.do response received");
				LoginResult result = JsonParser.parseLoginResult((JSONObject)response.getData());
				if(result!=null){
					// These writes must happen before quickLogin, whose background step reads the
					// password back from GumpPreference.
					GumpPreference.getInstance(context).setLoginType(GumpPreference.ACCOUNT_TYPE_QUICK_REG);
					GumpPreference.getInstance(context).setLastLoginType(GumpPreference.ACCOUNT_TYPE_QUICK_REG);
					GumpPreference.getInstance(context).setQuickUname(result.userName);
					GumpPreference.getInstance(context).setQuickPwd(result.password);
					quickLogin(context, true, null);
				}else{
					Toast.makeText(context, ResourceUtil.getString(context, "gen_quick_acc_err"), Toast.LENGTH_SHORT).show();
				}
			}
		};
		networkTask.executeIfNetOk();
	}
	
	/**
	 * quick login
	 * @param context
	 * @param auto true:call from quickRegister; false:call from dispatchLogin
	 * @param callback
	 * @return
	 */
	private AsyncTask quickLogin(final Activity context, final boolean auto, final PassportCallback callback){
		NetworkTask<ApiResponse> task = new NetworkTask<ApiResponse>(context, auto){
			@Override
			protected ApiResponse doInBackground(Void... params) {
				DefaultRestClient client = DefaultRestClient.createDefaultClient();
				// Only device info and the stored password are sent; the stored user name is not.
				String password = GumpPreference.getInstance(context).getQuickPwd();
				return client.path(GumpConstants.QUICK_LOGIN_PATH)
						.param(ParamKeys.KEY_EMAIL, DefaultRestClient.getDeviceInfo(context))
						.param(ParamKeys.KEY_APP_ID, GumpSDK.appId)
						.param(ParamKeys.KEY_PASSWD, password)
						.execute();
			}
			
			@Override
			protected void onPostExecute(ApiResponse response) {
				super.onPostExecute(response);
				// On a parsed result the listener gets a user typed as quick registration and the
				// Activity is finished; success never calls callback. Both failure paths toast,
				// and they call onResult(true, -1) only when auto is false, that is, when reached
				// from dispatchLogin.
				if(response!=null){
					GumpLog.e(LOG_TAG, "/quick/login.do response received");
					LoginResult result = JsonParser.parseLoginResult((JSONObject)response.getData());
					if(result!=null){
						GumpSDK.productId = result.uid;
						if (GumpSDK.loginListener!=null) {
							GumpUser user = new GumpUser();
							user.setAccountType(GumpPreference.ACCOUNT_TYPE_QUICK_REG);
							user.setSessionKey(result.sessionKey);
							user.setUid(result.uid);
							GumpSDK.loginListener.onLoginSuccess(user);
						}
						if(context!=null){
							context.finish();
						}
					}else{
						Toast.makeText(context, ResourceUtil.getString(context, "quick_login_err"), Toast.LENGTH_SHORT).show();
						if(!auto && callback!=null){
							callback.onResult(true, -1);
						}
					}
				}else{
					Toast.makeText(context, ResourceUtil.getString(context, "quick_login_err"), Toast.LENGTH_SHORT).show();
					if(!auto && callback!=null){
						callback.onResult(true, -1);
					}
				}
				
			}
		};
		task.executeIfNetOk();
		return task; 
	}
	
	/**
	 * A plain AsyncTask that does not go through executeIfNetOk. It runs on NetworkTask.threadPool
	 * where executeOnExecutor exists (Honeycomb and later) and with execute otherwise.
	 */
	private AsyncTask autoLogin(final Activity context, final PassportCallback callback){
		AsyncTask task = new AsyncTask<Void, Void, ApiResponse>(){

			@Override
			protected ApiResponse doInBackground(Void... params) {
				DefaultRestClient client = DefaultRestClient.createDefaultClient();
				// These are the values that quickRegister or login last saved.
				String userId = GumpPreference.getInstance(context).getQuickUname();
				String password = GumpPreference.getInstance(context).getQuickPwd();
				return client.path(GumpConstants.GUMP_LOGIN_PATH)
						.param(ParamKeys.KEY_EMAIL, DefaultRestClient.getDeviceInfo(context))
						.param(ParamKeys.KEY_APP_ID, GumpSDK.appId)
						.param(ParamKeys.KEY_APP_KEY, GumpSDK.appKey)
						.param(ParamKeys.KEY_USER_ID, userId)
						.param(ParamKeys.KEY_PASSWD, password)
						.execute();
			}
			
			protected void onPostExecute(ApiResponse response) {
				super.onPostExecute(response);
				if(response!=null){
					GumpLog.e(LOG_TAG, "/gump/login.do response received");
					JSONObject json = (JSONObject)response.getData();
					if(json!=null){
						// optInt yields 0 when code is missing, which lands in the generic
						// login_fail branch.
						int code = json.optInt("code");
						// When a callback is given, every path ends in onResult(true, ...): 0 only
						// for code 100000 with a parsed result and -1 in all other cases. The
						// Activity is not finished here.
						if(code==100000){
							LoginResult result = JsonParser.parseLoginResult(json);
							if(result!=null){
								GumpSDK.productId = result.uid;
								if (GumpSDK.loginListener!=null) {
									GumpUser user = new GumpUser();
									user.setUid(result.uid);
									user.setSessionKey(result.sessionKey);
									user.setAccountType(GumpPreference.ACCOUNT_TYPE_REG);
									GumpSDK.loginListener.onLoginSuccess(user);
								}
								if(callback!=null){
									callback.onResult(true, 0);
								}
							}else if(callback!=null){
								callback.onResult(true, -1);
							}
						}else if(code==100010){
							Toast.makeText(context, ResourceUtil.getString(context, "illegal_pwd_invalid"), Toast.LENGTH_SHORT).show();
							if(callback!=null){
								callback.onResult(true, -1);
							}
						}else if(code==100012){
							Toast.makeText(context, ResourceUtil.getString(context, "illegal_user_not_exist"), Toast.LENGTH_SHORT).show();
							if(callback!=null){
								callback.onResult(true, -1);
							}
						}else{
							Toast.makeText(context, ResourceUtil.getString(context, "login_fail"), Toast.LENGTH_SHORT).show();
							GumpLog.debug(LOG_TAG, "response:"+response.getData());
							if(callback!=null){
								callback.onResult(true, -1);
							}
						}
					}else if(callback!=null){
						callback.onResult(true, -1);
					}
				}else{
					Toast.makeText(context, ResourceUtil.getString(context, "login_fail"), Toast.LENGTH_SHORT).show();
					GumpLog.debug(LOG_TAG, "服务器无返回数据！！");
					if(callback!=null){
						callback.onResult(true, -1);
					}
				}
			}
			
		};
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(NetworkTask.threadPool,
					new Void[]{});
		} else {
			task.execute(new Void[]{});
		}
		return task;
	}
	
	/**
	 * login with Gump
	 * @param context
	 * @param userName
	 * @param password
	 * @return
	 */
	public AsyncTask login(final Activity context, final int platformId, final String userName, final String password){
		// Sends the entered credentials plus platformId. Only after success are they stored in
		// GumpPreference as the quick credentials, with platformId as the login type.
		NetworkTask<ApiResponse> task = new NetworkTask<ApiResponse>(context){
			@Override
			protected ApiResponse doInBackground(Void... params) {
				DefaultRestClient client = DefaultRestClient.createDefaultClient();
				return client.path(GumpConstants.GUMP_LOGIN_PATH)
						.param(ParamKeys.KEY_EMAIL, DefaultRestClient.getDeviceInfo(context))
						.param(ParamKeys.KEY_APP_ID, GumpSDK.appId)
						.param(ParamKeys.KEY_APP_KEY, GumpSDK.appKey)
						.param(ParamKeys.KEY_USER_ID, userName)
						.param(ParamKeys.KEY_PASSWD, password)
						.param("platformId", platformId)
						.execute();
			}
			
			@Override
			protected void onPostExecute(ApiResponse response) {
				super.onPostExecute(response);
				GumpLog.e(LOG_TAG, "/gump/login.do response received");
				JSONObject json = (JSONObject)response.getData();
				if(json!=null){
					int code = json.optInt("code");
					// Success finishes the Activity, other codes only toast, and a 100000 reply
					// that fails to parse does nothing. This path has no callback.
					if(code==100000){
						LoginResult result = JsonParser.parseLoginResult(json);
						if(result!=null){
							GumpPreference.getInstance(context).setLoginType(platformId);
							GumpPreference.getInstance(context).setLastLoginType(platformId);
							GumpPreference.getInstance(context).setQuickUname(userName);
							GumpPreference.getInstance(context).setQuickPwd(password);
							GumpSDK.productId = result.uid;
							if (GumpSDK.loginListener!=null) {
								GumpUser user = new GumpUser();
								user.setUid(result.uid);
								user.setSessionKey(result.sessionKey);
								// The listener always sees ACCOUNT_TYPE_REG, while the preferences
								// record platformId.
								user.setAccountType(GumpPreference.ACCOUNT_TYPE_REG);
								GumpSDK.loginListener.onLoginSuccess(user);
							}
							context.finish();
						}
					}else if(code==100010){
						Toast.makeText(context, ResourceUtil.getString(context, "illegal_pwd_invalid"), Toast.LENGTH_SHORT).show();
					}else if(code==100012){
						Toast.makeText(context, ResourceUtil.getString(context, "illegal_user_not_exist"), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, ResourceUtil.getString(context, "login_fail"), Toast.LENGTH_SHORT).show();
						GumpLog.debug(LOG_TAG, "response:"+response.getData());
					}
				}
			}
		};
		task.executeIfNetOk();
		return task;
	}
	
	/**
	 * 修改用户密码
	 * @param context
	 * @param userId 
	 * @param oldPassword 旧密码
	 * @param newPassword 新密码
	 * @param callback
	 * @return
	 */
	public AsyncTask changePassword(final Activity context, final String userId, final String oldPassword, final String newPassword ,  final PassportCallback callback){
		
		// Started with executeOnExecutor on NetworkTask.threadPool rather than executeIfNetOk.
		// super.onPostExecute runs after the reply is handled, unlike in the login tasks.
		NetworkTask<ApiResponse> task = new NetworkTask<ApiResponse>(context, true) {
			
			@Override
			protected ApiResponse doInBackground(Void... params) {
				DefaultRestClient restClient = DefaultRestClient.createDefaultClient();
				return restClient.path(GumpConstants.MOD_PASSWD_PATH)
						.param(ParamKeys.KEY_APP_ID, GumpSDK.appId)
						.param(ParamKeys.KEY_APP_KEY, GumpSDK.appKey)
						.param(ParamKeys.KEY_USER_ID, userId)
						.param(ParamKeys.KEY_OLD_PWD, oldPassword)
						.param(ParamKeys.KEY_NEW_PWD, newPassword)
						.execute();
			}
			
			@Override
			protected void onPostExecute(ApiResponse result) {
				JSONObject json = (JSONObject)result.getData();
				if(json!=null){
					// A missing code reads as 0 and falls to the default cant_change toast;
					// callback is called only for 100000, with 0.
					int code = json.optInt("code");
					switch (code) {
					case 100000:
						Toast.makeText(context, ResourceUtil.getString(context, "mod_pwd_success"), Toast.LENGTH_SHORT).show();
						if(callback!=null){
							callback.onResult(true, 0);
						}
						break;
					case 100010://密码错误
						Toast.makeText(context, ResourceUtil.getString(context, "illegal_pwd_invalid"), Toast.LENGTH_SHORT).show();
						break;
					case 100012://用户信息(邮箱)不存在
						Toast.makeText(context, ResourceUtil.getString(context, "illegal_user_not_exist"), Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(context, ResourceUtil.getString(context, "cant_change"), Toast.LENGTH_SHORT).show();
						break;
					}
				}
				super.onPostExecute(result);
			}
		};
		
		task.executeOnExecutor(NetworkTask.threadPool);
		return task;
	}
	
	/**
	 * 邮箱密码重置
	 * @param context
	 * @param userId  邮箱
	 * @param newPassword
	 * @param callback
	 * @return
	 */
	public AsyncTask resetPassword(final Activity context, final String userId ,  final String newPassword ,  final PassportCallback callback){
		
		NetworkTask<ApiResponse> task = new NetworkTask<ApiResponse>(context, true) {
			
			@Override
			protected ApiResponse doInBackground(Void... params) {
				DefaultRestClient restClient = DefaultRestClient.createDefaultClient();
				// Sends only the app id, the user id and the new password.
				return restClient.path(GumpConstants.RESET_PASSWD_PATH)
						.param(ParamKeys.KEY_APP_ID, GumpSDK.appId)
						.param(ParamKeys.KEY_USER_ID, userId)
						.param(ParamKeys.KEY_NEW_PWD, newPassword)
						.execute();
			}
			
			@Override
			protected void onPostExecute(ApiResponse result) {
				JSONObject json = (JSONObject)result.getData();
				if(json!=null){
					int code = json.optInt("code");
					// 100000 shows the mail-sent toast and calls back with 0; 100012 and every
					// other code only toast, without calling back.
					switch (code) {
					case 100000:
						Toast.makeText(context, ResourceUtil.getString(context, "mail_sent_success"), Toast.LENGTH_SHORT).show();
						if(callback!=null){
							callback.onResult(true, 0);
						}
						break;
					case 100012://用户信息(邮箱)不存在
						Toast.makeText(context, ResourceUtil.getString(context, "illegal_user_not_exist"), Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(context, ResourceUtil.getString(context, "cant_change"), Toast.LENGTH_SHORT).show();
						break;
					}
				}
				super.onPostExecute(result);
			}
		};
		
		task.executeOnExecutor(NetworkTask.threadPool);
		return task;
	}
	
	/**
	 * Hands the current Facebook token's string to FBLoginHandler and forwards its result code
	 * unchanged as onResult(true, result). When Facebook is disabled nothing runs and callback is
	 * never called.
	 */
	public void loginWithFacebook(final PassportCallback callback){
		if(fbLoginHelper!=null){
			String accessToken = FBAccessToken.getCurrentAccessToken().getToken();
			fbLoginHelper.login(accessToken, new FBLoginHandler.LoginCallback() {
				@Override
				public void onLoginResult(int result) {
					if(callback!=null){
						callback.onResult(true, result);
					}
				}
			});
		}
	}
	
	/**
	 * Same flow for Google, using the current GoogleAccessToken and GoogleLoginHelper.
	 */
	public void loginWithGoogle(final PassportCallback callback){
		if(googleLoginHelper != null){
			googleLoginHelper.login(GoogleAccessToken.getCurrentAccessToken().getToken(), new GoogleLoginHelper.GoogleLoginListener(){

				@Override
				public void onLoginResult(int result) {
					if(callback!=null){
						callback.onResult(true, result);
					}
				}});
		}
	}
	
	public void loginWithVk(Fragment fragment){
		if(vkLoginBridge!=null){
			// Passes true, where dispatchLogin passes false for the same call.
			vkLoginBridge.login(fragment, true);
		}
	}
	
	/**
	 * Returns false when there is no VK bridge; otherwise it returns the bridge's answer.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		boolean result = false;
		if(vkLoginBridge!=null){
			result = vkLoginBridge.handleActivityResult(requestCode, resultCode, data);
		}
		return result;
	}
	
	/**
	 * Time left in a 3000 ms window after the last dispatchLogin, never below 0: 1200 ms after
	 * dispatch gives 1800, and 4000 ms after gives 0.
	 */
	private long remainingDelay() {
    long delay = 3000 - (System.currentTimeMillis() - lastLoginTimeMillis);
    return (delay < 0) ? 0 : delay;
  }
	
}
