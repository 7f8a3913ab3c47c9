/*
 * Reads a conversion id from the first argument and has SDKHandler turn off automated usage
 * reporting for it. On failure it sends a status event with an empty payload and prints the stack
 * trace.
 */
package com.velveLor.ane.fun;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class DisableAutomatedUsageReporting implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			String conversionId = args[0].getAsString();
			SDKHandler.getInstance().disableAutomatedUsageReporting(context, conversionId);
		} catch (Exception e) {
			context.dispatchStatusEventAsync("停止跟踪应用使用情况——开始执行失败", "");
			e.printStackTrace();
		}

		return null;
	}

}
