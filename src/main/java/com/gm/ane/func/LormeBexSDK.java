/*
 * Bridges the Gump SDK to ActionScript. initSDK stores the AIR context, configures settings,
 * registers a login-state listener and starts SDK initialization. Every later result reaches
 * ActionScript through that stored context as a named status event, not as a return value. login,
 * logout and pay do nothing until initSDK has run, but checkRisk has no such guard.
 */
package com.gm.ane.func;

import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.SDKSettings;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.PurchaseResult;
import com.lormebex.sdk.callback.InitializeCallback;
import com.lormebex.sdk.callback.LoginStateListener;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.callback.ResultCallback;

/**
 * Lazily created singleton that holds the AIR context used by every SDK callback. getInstance is
 * not synchronized.
 */
public class LormeBexSDK {

	private static final String TAG = "LormeBexSDK";
	/**
	 * Set only by initSDK. The callbacks read this field when they fire, so a later initSDK with a
	 * different context redirects the events of callbacks that are still pending.
	 */
	private FREContext mContext;
	private static LormeBexSDK instance;
	private String facebookId;

	public static LormeBexSDK getInstance() {
		if (instance == null) {
			instance = new LormeBexSDK();
		}
		return instance;
	}

	/**
	 * 初始化SDK
	 * 
	 * @param context
	 * @param appId
	 * @param appKey
	 * @param channelId
	 */
	public void initSDK(FREContext context, String appId, String appKey, String facebookId, String channelId, Boolean isDebug, Boolean isFaceBook, Boolean isVk) {
		// The context is stored before the listener and init callback are registered, because both
		// read mContext once they fire.
		mContext = context;
		this.facebookId = facebookId;
		GumpSDK.getSettings();
		SDKSettings.enableDebugLogging(isDebug);
		// All settings are applied before GumpSDK.init runs at the end of this method.
		GumpSDK.getSettings().setFBEnable(isFaceBook);// facebook登陆
		GumpSDK.getSettings().setVkEnable(isVk);// vk登陆
		GumpSDK.getSettings().setScreenLandscape(true);

		/**
		 * 用户登录状态监听
		 */
		GumpSDK.setUserStateListener(new LoginStateListener() {

			@Override
			public void onLoginSuccess(GumpUser user) {

				String sessionKey = user.getSessionKey();
				String uid = user.getUid();
				int accountType = user.getAccountType();
				// The event payload is "sessionKey|uid|accountType", for example "abc|42|1".
				mContext.dispatchStatusEventAsync("login_done", sessionKey + "|" + uid + "|" + accountType);
			}

			@Override
			public void onLoginFailed(int error, String message) {
				// The error code and message are dropped, so ActionScript only receives "yes".
				mContext.dispatchStatusEventAsync("login_fail", "yes");
			}

			@Override
			public void onLoginCanceled() {
				mContext.dispatchStatusEventAsync("login_cancel", "yes");
			}

			@Override
			public void onLogout() {
				mContext.dispatchStatusEventAsync("logout_done", "yes");
			}
		});

		InitializeCallback initCallBack = new InitializeCallback() {

			@Override
			public void initComplete(int result) {
				// Only result 0 counts as success; every other code is reported as init_fail.
				if (result == 0) {
					// success
					mContext.dispatchStatusEventAsync("init_done", "yes");
				} else {
					// failure
					mContext.dispatchStatusEventAsync("init_fail", "yes");
				}
			}
		};
		// A null or empty channel id selects the init overload without a channel, so "" goes to
		// the else branch.
		if (channelId != null && !channelId.equals("")) {
			GumpSDK.init(mContext.getActivity().getApplicationContext(), appId, appKey, channelId, initCallBack);
		} else {
			GumpSDK.init(mContext.getActivity().getApplicationContext(), appId, appKey, initCallBack);
		}

	}

	/**
	 * 登陆
	 */
	public void login() {
		// Without a prior initSDK there is no activity to start from, so the call is skipped and
		// no login event is sent.
		if (mContext != null) {
			GumpSDK.start(mContext.getActivity());
		}
	}

	/**
	 * 注销
	 */
	public void logout() {
		if (mContext != null) {
			GumpSDK.logout(mContext.getActivity());
		}
	}

	/**
	 * 支付
	 * 
	 * @param sessionKey
	 *            账户会话key
	 * @param roleId
	 *            角色ID
	 * @param nick
	 *            角色昵称
	 * @param productId
	 *            商品ID
	 * @param price
	 *            商品金额
	 * @param extraInfo
	 *            附加数据
	 * @param serverId
	 *            服务器ID
	 */
	public void pay(String sessionKey, String roleId, String nick, String productId, double price, String extraInfo, String serverId) {
		// Same guard as login: before initSDK no purchase starts and no pay event is ever sent.
		if (mContext != null) {

			// Some bundle keys differ from the parameter names: productId is stored under
			// "product", and price is stored as a double under "amount".
			Bundle payInfo = new Bundle();
			payInfo.putString("nick", nick);
			payInfo.putString("product", productId);
			payInfo.putDouble("amount", price);
			payInfo.putString("extraInfo", extraInfo);
			payInfo.putString("serverId", serverId);
			payInfo.putString("roleId", roleId);
			payInfo.putString("sessionKey", sessionKey);
			GumpSDK.pay(mContext.getActivity(), payInfo, new PurchaseCallback() {
				@Override
				public void onPurchaseCompleted(PurchaseResult result) {
					Log.i(TAG, "purchase completed");
					mContext.dispatchStatusEventAsync("pay_done", "yes");
				}

				@Override
				public void onPurchaseError(int error, String message) {
					Log.i(TAG, "purchase error");
					// Only the message is forwarded to ActionScript; the integer error code is not
					// passed on.
					mContext.dispatchStatusEventAsync("pay_error", message);
				}

				@Override
				public void onPurchaseCanceled() {
					Log.i(TAG, "purchase canceled");
					mContext.dispatchStatusEventAsync("pay_cancel", "yes");
				}
			});
		}
	}

	/**
	 * 检测风险
	 */
	public void checkRisk() {
		// The result is sent as a "checkRisk" event with "1" when there is risk and "0" otherwise.
		GumpSDK.checkRisk(mContext.getActivity().getApplicationContext(), new ResultCallback() {

			@Override
			public void onResult(boolean isRisk) {
				mContext.dispatchStatusEventAsync("checkRisk", isRisk ? "1" : "0");
				Log.i(TAG, isRisk ? "There is some risks" : "Nothing is risk");
			}
		});
	}
}
