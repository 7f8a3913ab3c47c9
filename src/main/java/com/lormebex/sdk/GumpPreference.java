/*
 * Wraps the private SharedPreferences file "gump" in a singleton that is created on first use;
 * every setter writes synchronously with commit. It holds the current and last login type (-1
 * means none), quick-registration credentials, a bind flag, the last time the exchange ad was
 * shown, and a comma-joined list of push ids.
 */
package com.lormebex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

/**
 * Cache data preference for general purpose.
 * 
 */
public class GumpPreference {

	/**
	 * These account-type values are stored as login types and compared in ContainerActivity and
	 * GumpSDK.logout.
	 */
	public static final int ACCOUNT_TYPE_REG = 1;
	public static final int ACCOUNT_TYPE_QUICK_REG = 4;
	public static final int ACCOUNT_TYPE_FB = 5;
	public static final int ACCOUNT_TYPE_FB_WEB = 7;
	public static final int ACCOUNT_TYPE_VK = 6;
	public static final int ACCOUNT_TYPE_GOOGLE = 8;

    private static final String PREF_NAME = "gump";
	private static GumpPreference instance = null;
    private SharedPreferences prefs = null;

    private GumpPreference(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context builds the instance; contexts passed on later calls are
     * ignored.
     */
    public static GumpPreference getInstance(Context context) {
        if(instance == null) {
            instance = new GumpPreference(context);
        }
        return instance;
    }


    public String getAppId() {
        return prefs.getString("appId", "No_value");
    }

    public int getLoginType() {
        return prefs.getInt("login_type", -1);
    }
    
    public int getLastLoginType() {
    	return prefs.getInt("last_login_type", -1);
    }
    
    public String getQuickUname() {
    	return prefs.getString("quick_uname", "");
    }
    
    public String getQuickPwd() {
    	return prefs.getString("quick_pwd", "");
    }

    public void setAppId(String appId) {
        prefs.edit().putString("appId", appId).commit();
    }

    public void setLoginType(int loginType) {
        prefs.edit().putInt("login_type", loginType).commit();
    }

    public void setQuickUname(String uname) {
    	prefs.edit().putString("quick_uname", uname).commit();
    }

    public void setQuickPwd(String pwd) {
    	prefs.edit().putString("quick_pwd", pwd).commit();
    }
    
    public void setLastLoginType(int type) {
    	prefs.edit().putInt("last_login_type", type).commit();
    }
    
    /**
     * Clears all stored preference data.
     */
    public void clearAll() {
    	// This also removes appId, push ids and the exchange timestamp, so every getter then
    	// returns its default.
    	prefs.edit().clear().commit();
    }

    
    public boolean isShowBind() {
    	return prefs.getBoolean("show_bind", true);
    }
    
    public void setShowBind(boolean showBind) {
    	prefs.edit().putBoolean("show_bind", showBind).commit();
    }
    
    /**
     * Example: with no stored time the default 0 makes this true. If the ad was shown 10 hours
     * ago, the difference is below DAY_IN_MILLIS (86,400,000) and the result is false.
     */
    public boolean shouldShowExchange() {
    	long lastShowTime = prefs.getLong("show_exchange_time", 0L);
    	return (System.currentTimeMillis() - lastShowTime) > DateUtils.DAY_IN_MILLIS;
    }
    
    public void setShowExchangeTime(long showExchangeTime) {
    	prefs.edit().putLong("show_exchange_time", showExchangeTime).commit();
    }
    
    public void addPushId(String pushId) {
    	String ids = getPushIds();
    	StringBuilder prefsIds = new StringBuilder(ids);
    	// The comma always comes first: "" becomes ",a", then ",a,b".
    	prefsIds.append("," + pushId);
    	prefs.edit().putString("push_ids", prefsIds.toString()).commit();
    }
    
    public String getPushIds() {
    	return prefs.getString("push_ids", "");
    }
}
