package com.gm.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

/**
 * Logs the app event named by argument 0 through Facebook's AppEventsLogger.
 */
public class FacebookLogEvent implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// Any failure, a missing activity included, becomes a status event whose level is the
		// exception message, which may be null.
		try {
			// A missing or non-string event name throws and is reported below.
			String eventName = args[0].getAsString();
			// The SDK is initialized on every call, before the logger is made.
			FacebookSdk.sdkInitialize(context.getActivity().getApplicationContext());
			AppEventsLogger.newLogger(context.getActivity().getApplicationContext()).logEvent(eventName);
		} catch (Exception e) {
			context.dispatchStatusEventAsync("AppEventsLogger.logEvent Error", e.getMessage());
		}
		// AIR always gets null back.
		return null;
	}

}
