/*
 * Stores the calling AIR context in the SDKHandler singleton. Takes no arguments and returns null.
 */
package com.velveLor.ane.fun;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ACTInit implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		SDKHandler.getInstance().init(context);
		return null;
	}

}
