package com.talvotia.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.talvotia.ane.func.UnZip;

import java.util.HashMap;
import java.util.Map;

/**
 * AIR native context of the unzip extension; the function is called by its class name.
 */
public class UnZipContext extends FREContext {

	@Override
	public void dispose() {
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// The key "UnZip" is the name callers must use. It is not taken from the class.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("UnZip", new UnZip());
		return functionMap;
	}

}
