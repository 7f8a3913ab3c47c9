package com.talvotia.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class UnZipExtension implements FREExtension {

	@Override
	public void dispose() {

	}

	@Override
	public void initialize() {

	}

	/**
	 * Every context type gets the same UnZipContext; contextType is ignored.
	 */
	@Override
	public FREContext createContext(String contextType) {
		// Each call builds a fresh context, so no two callers share one.
		return new UnZipContext();
	}

}
