/*
 * Reads seven positional arguments from ActionScript and reports them in one status event. It then
 * hands them to the LormeBexSDK singleton, which keeps this context for the later login, pay,
 * logout and risk calls.
 */
package com.gm.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 初始化Gump
 * 
 */
public class LormeBexInit implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		try {
			String appId = args[0].getAsString();
			String appKey = args[1].getAsString();
			String facebookId = args[2].getAsString();
			String channelId = args[3].getAsString();
			// Indices 0 to 3 are read as strings and 4 to 6 as booleans, so callers must keep this
			// argument order.
			Boolean isDebug = args[4].getAsBool();
			Boolean isFaceBook = args[5].getAsBool();
			Boolean isVk = args[6].getAsBool();
			context.dispatchStatusEventAsync("开始初始化", appId + "_" + appKey + "_" + channelId + "_" + isDebug + "_" + isFaceBook + "_" + isVk);
			LormeBexSDK.getInstance().initSDK(context, appId, appKey, facebookId, channelId, isDebug, isFaceBook, isVk);

		} catch (Exception e) {
			// A missing argument or a failed conversion ends up here, so initSDK is never reached.
			context.dispatchStatusEventAsync("初始化出错2", e.getMessage());
		}

		return null;
	}

}
