/*
 * Opens the promotion screen for a given user, app, server and role, and exposes the SDK's version
 * string and a debug switch. DoPromoter points every later JsonRequest at the base URL that Config
 * picks from the debug flag. It then starts PromoterActivity with the ids as intent extras.
 */
package com.lormebex.promoter;

import android.content.Context;
import android.content.Intent;

import com.lormebex.promoter.config.Config;
import com.lormebex.promoter.activity.PromoterActivity;
import com.lormebex.promoter.cache.JsonRequest;

public class Entrance {

    /**
     * 接口入口，传入用户Id，跳转扩散页面
     */
    public static void DoPromoter(String uId, String appId,String serverId,String roleId, Context context) {

    	// The URL is chosen once, here, so enableDebug must be called before DoPromoter to take
    	// effect.
    	JsonRequest.defaultUrl = Config.getBaseUrl();
        Intent intent = new Intent(context, PromoterActivity.class);
        intent.putExtra("uId", uId);
        intent.putExtra("appId", appId);
        intent.putExtra("serverId", serverId);
        // PromoterActivity reads this extra back under the same "ruleId" key, so the two keys must
        // change together.
        intent.putExtra("ruleId", roleId);
        context.startActivity(intent);		// 页面跳转
        
    }
    
    public static String getVersion() {
    	return "1.0.3";
    }
    
    public static void enableDebug(boolean isDebug) {
    	Config.debugEnabled = isDebug;
    }

}
