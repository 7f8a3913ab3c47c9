/*
 * Takes a Facebook app id as the first argument and echoes it back as a "facebookId" status event.
 * It then initializes the Facebook SDK and turns on app-event logging with the application
 * context. Any exception is sent back as an error status event.
 */
package com.gm.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class FaceBookActivateApp implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			String facebookId = args[0].getAsString();
			context.dispatchStatusEventAsync("facebookId", facebookId);
			FacebookSdk.sdkInitialize(context.getActivity().getApplicationContext());   
			AppEventsLogger.activateApp(context.getActivity().getApplicationContext(), facebookId); 
		} catch (Exception e) {
			context.dispatchStatusEventAsync("AppEventsLogger.activateApp Error",e.getMessage());
		}
		
		
		return null;
	}

}
