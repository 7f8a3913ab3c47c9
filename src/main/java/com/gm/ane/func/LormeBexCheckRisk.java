package com.gm.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 检测风险
 *
 */
public class LormeBexCheckRisk implements FREFunction {

	/**
	 * Needs LormeBexInit to have run first, since checkRisk reads the stored context without a
	 * null check.
	 */
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		LormeBexSDK.getInstance().checkRisk();
		return null;
	}

}
