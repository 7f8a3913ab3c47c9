/*
 * Reads a conversion id, label, value and repeat flag, then reports an ad-driven in-app event
 * through SDKHandler. Any failure sends a status event with empty data and prints the stack trace.
 */
package com.velveLor.ane.fun;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ReportWithConversionId implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			String conversionId = args[0].getAsString();
			String label = args[1].getAsString();
			String value = args[2].getAsString();
			// The flag arrives as an int and any positive value means repeatable, so 1 gives true
			// while 0 or -1 give false.
			boolean isRepeatable = args[3].getAsInt() > 0;
			SDKHandler.getInstance().reportWithConversionId(context,conversionId,label,value,isRepeatable);
		} catch (Exception e) {
			context.dispatchStatusEventAsync("跟踪由广告促成的应用内事件——开始执行失败", "");
			e.printStackTrace();
		}

		return null;
	}

}
