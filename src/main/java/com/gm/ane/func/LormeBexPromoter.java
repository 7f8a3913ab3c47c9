/*
 * Reads a uid, app id, server id and role id in that order and opens the promoter entrance with
 * the current activity. Exceptions are reported as a status event carrying the exception message.
 */
package com.gm.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormebex.promoter.Entrance;

/**
 * 打开Gump推广
 * 
 */
public class LormeBexPromoter implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		try {
			
			String uid = args[0].getAsString();
			String appId = args[1].getAsString();
			String serverID = args[2].getAsString();
			String roleId = args[3].getAsString();
			 
			Entrance.DoPromoter(uid, appId, serverID, roleId, context.getActivity());
		} catch (Exception e) {
			context.dispatchStatusEventAsync("LormeBexPromoter出错2", e.getMessage());
		}

		return null;
	}

}
