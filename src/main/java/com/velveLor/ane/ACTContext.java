/*
 * Gives AIR the five native functions of the conversion tracking extension as a map from name to
 * function object. Each getFunctions call builds a new map with new function instances. dispose
 * has nothing to release.
 */
package com.velveLor.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.velveLor.ane.fun.ACTInit;
import com.velveLor.ane.fun.DisableAutomatedUsageReporting;
import com.velveLor.ane.fun.EnableAutomatedUsageReporting;
import com.velveLor.ane.fun.RegisterReferrer;
import com.velveLor.ane.fun.ReportWithConversionId;

import java.util.HashMap;
import java.util.Map;

/**
 * AIR native context of the conversion tracking extension; each function is called by its class name.
 */
public class ACTContext extends FREContext {

	@Override
	public void dispose() {
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Each key must match, letter for letter, the name AIR passes when it calls the function;
		// a name with no key finds no function.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("ACTInit", new ACTInit());
		functionMap.put("EnableAutomatedUsageReporting", new EnableAutomatedUsageReporting());
		functionMap.put("DisableAutomatedUsageReporting", new DisableAutomatedUsageReporting());
		functionMap.put("RegisterReferrer", new RegisterReferrer());
		functionMap.put("ReportWithConversionId", new ReportWithConversionId());
		return functionMap;
	}

}
