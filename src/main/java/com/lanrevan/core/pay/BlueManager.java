package com.lanrevan.core.pay;

import com.lanrevan.data.Billing;
import com.lanrevan.data.UrlConfig;
import com.lanrevan.pay.Client;
import com.lanrevan.sdk.task.HttpClient;
import com.lanrevan.sdk.task.SignUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Where pay results go, and the pay server's price of an order.
 */
public final class BlueManager {
	/** Receives each finished billing: what finished, its result code, an extra code, the billing. */
	public interface ExecuteCallback {
		void onResult(int type, int resultCode, int extra, Billing billing);
	}

	/**
	 * Static and unset here; whoever sets it receives every billing result.
	 */
	public static ExecuteCallback mExecuteCallback;

	private BlueManager() {
	}

	/** The price the pay server holds for the order, or the given one when it can't be had. */
	public static String lookupPrice(String tid, String price) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("operatorId", Client.m_iOperatorId);
		params.put("t_id", tid);
		params.put("productid", Client.getProductId());
		params.put("v", 100036001);
		// The keys appear in the order operatorId, productid, t_id, and v and encrypt are left
		// out. For example, 20, "p1" and "t9" give "operatorId=20&productid=p1&t_id=t9".
		String signSource = "operatorId=" + Client.m_iOperatorId + "&productid="
				+ Client.getProductId() + "&t_id=" + tid;
		// The secret is appended with no separator before signing.
		params.put("encrypt", SignUtil.sign(signSource + Client.getEncrypt()));
		try {
			// getInt truncates a fractional price, so 4.99 comes back as "4".
			return String.valueOf(ResponseParser.parse(HttpClient.request(null,
					UrlConfig.getQueryUrl(), signSource, params).getContent()).getInt("price"));
		} catch (Exception e) {
			// Any failure (network, non-200, bad JSON or no price field) returns the caller's
			// price unchanged.
			return price;
		}
	}
}
