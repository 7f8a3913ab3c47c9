/*
 * Asks the LormeBexSDK singleton to start login. The result arrives later as login status events
 * from the listener set in initSDK, not from this call.
 */
package com.gm.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 登陆Gump
 *
 */
public class LormeBexLogin implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			LormeBexSDK.getInstance().login();
		} catch (Exception e) {
			context.dispatchStatusEventAsync("login", "login is error");
		}
		return null;
	}

}
