/*
 * AIR extension entry point that returns a new ACTContext for any context type. initialize and
 * dispose do nothing.
 */
package com.velveLor.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ACTExtension implements FREExtension {

	@Override
	public void dispose() {

	}

	@Override
	public void initialize() {

	}

	@Override
	public FREContext createContext(String contextType) {
		return new ACTContext();
	}

}
