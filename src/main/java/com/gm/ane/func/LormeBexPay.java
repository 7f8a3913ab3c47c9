/*
 * Unpacks seven purchase arguments and passes them to LormeBexSDK.pay. The outcome arrives later
 * as a pay_done, pay_error or pay_cancel event, while a conversion failure here sends a single
 * "pay" error event.
 */
package com.gm.ane.func;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 支付Gump
 *
 */
public class LormeBexPay implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		try {
			String sessionKey = args[0].getAsString();
			String roleId = args[1].getAsString();
			String nick = args[2].getAsString();
			String productId = args[3].getAsString();
			// Index 4 is read as a double, so the caller must pass a Number; all the other
			// arguments are strings.
			double price = args[4].getAsDouble();
			String extraInfo = args[5].getAsString();
			String serverId = args[6].getAsString();
			LormeBexSDK.getInstance().pay(sessionKey, roleId, nick, productId, price, extraInfo, serverId);

		} catch (Exception e) {
			context.dispatchStatusEventAsync("pay", "pay is error");
		}

		return null;
	}

}
