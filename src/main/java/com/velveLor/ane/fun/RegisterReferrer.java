/*
 * Has SDKHandler pass the activity's launch intent data to the conversion reporter, which then
 * sends a confirmation event.
 */
package com.velveLor.ane.fun;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class RegisterReferrer implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		SDKHandler.getInstance().registerReferrer(context);
		return null;
	}

}
