package com.pribevik.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class UmengExtension implements FREExtension {

	@Override
	public void dispose() {

	}

	@Override
	public void initialize() {

	}

	/**
	 * Every context type gets the same UmengContext; contextType is ignored.
	 */
	@Override
	public FREContext createContext(String contextType) {
		// Each call builds a fresh context, so no two callers share one.
		return new UmengContext();
	}

}
