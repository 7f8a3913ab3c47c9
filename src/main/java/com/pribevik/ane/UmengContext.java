package com.pribevik.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.pribevik.ane.func.UmengFeedBack;
import com.pribevik.ane.func.UmengManually;
import com.pribevik.ane.func.UmengUpDate;

import java.util.HashMap;
import java.util.Map;

/**
 * AIR native context of the Umeng extension; each function is called by its class name.
 */
public class UmengContext extends FREContext {

	@Override
	public void dispose() {
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Keys are literal strings that equal the class names. Renaming a class leaves its key,
		// the name the caller uses, unchanged.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("UmengFeedBack", new UmengFeedBack());
		functionMap.put("UmengManually", new UmengManually());
		functionMap.put("UmengUpDate", new UmengUpDate());
		return functionMap;
	}

}
