/*
 * Forwards a logout request to the LormeBexSDK singleton, which ignores it until initSDK has
 * stored a context.
 */
package com.gm.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 退出Gump
 *
 */
public class LormeBexLogout implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		LormeBexSDK.getInstance().logout();
		return null;
	}

}
