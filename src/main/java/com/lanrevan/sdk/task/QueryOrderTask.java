/*
 * Looks up a transaction's order status on request and delivers one BlueMessage to the
 * IPayCallback through UiHelper.deliverResult. run checks its inputs, chooses an operator id,
 * shows a loading indicator and signs the parameters. It then re-queries only while the status is
 * processing or pending, and the wait before each new query grows by 1 ms.
 */
package com.lanrevan.sdk.task;

import android.app.Activity;
import android.text.TextUtils;

import com.lanrevan.core.pay.ResponseParser;
import com.lanrevan.data.Messages;
import com.lanrevan.data.OperatorIds;
import com.lanrevan.data.ResultCode;
import com.lanrevan.data.UrlConfig;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.IPayCallback;
import com.lanrevan.sdk.exception.PayException;

import java.util.HashMap;
import java.util.Map;

class QueryOrderTask implements Runnable {
	private final IPayCallback callback;
	private final String tid;
	private final Activity activity;
	private final String productType;
	private final int retryCount;

	QueryOrderTask(IPayCallback callback, String tid, Activity activity,
			String productType, int retryCount) {
		this.callback = callback;
		this.tid = tid;
		this.activity = activity;
		this.productType = productType;
		this.retryCount = retryCount;
	}

	@Override
	public void run() {
		// The retry count is mapped as follows. Values 4 and 5 are used as given, any value up to
		// and including 6 (also 6 itself, 3 or negatives) becomes 3, and only values above 6 keep
		// the default of 6. For example, 5→5, 6→3, 10→6.
		int retriesLeft = 6;
		BlueMessage message = new BlueMessage();
		try {
			// Invalid input still goes through deliverResult, even when the callback itself is
			// null.
			if ((this.callback == null)
					|| (TextUtils.isEmpty(this.tid))
					|| (this.activity == null)) {
				message.setCode(ResultCode.ERROR);
				message.setDesc("parameter error");
				UiHelper.deliverResult(this.callback, this.activity,
						message);
				return;
			}
			int operatorId;
			if (Client.m_BankChargeInfo.enabled)
				operatorId = OperatorIds.BANK;
			else {
				operatorId = Client.m_iOperatorId;
			}
			UiHelper.showLoading(this.activity, "", "Loading");
			String queryUrl = UrlConfig.getQueryUrl();
			// The "line" product type overrides both the bank operator and the client's operator
			// id with 19.
			if (this.productType.equals("line"))
				operatorId = 19;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("operatorId", operatorId);
			params.put("t_id", this.tid);
			params.put("productid", Client.getProductId());
			params.put("v", 100036001);
			String signSource = "operatorId="
					+ params.get("operatorId").toString() + "&productid="
					+ params.get("productid").toString() + "&t_id=" + params.get("t_id");
			params.put("encrypt", SignUtil.sign(signSource + Client.getEncrypt()));
			if ((this.retryCount > 3) && (this.retryCount < 6)) {
				retriesLeft = this.retryCount;
			} else if (this.retryCount <= 6) {
				retriesLeft = 3;
			}
			int sleepMillis = 2000;
			while (true) {
				ResponseParser.Result response = null;
				// The count is decremented before each request, so with 3 at most three queries
				// run and the third response is delivered whatever its status.
				retriesLeft--;
				int statusCode;
				try {
					response = ResponseParser
							.parse(HttpClient.request(this.activity, queryUrl, signSource,
									params).getContent());
					statusCode = Integer.parseInt(response.getString("status"));
				} catch (Exception statusException) {
					statusCode = response.getInt("status");
					message.setDesc(statusException.getMessage());
				}
				message.setCode(statusCode);
				// A missing or bad price only sets the description; the status code already set is
				// kept.
				try {
					message.setPrice(String.valueOf(response.getInt("price")));
				} catch (Exception priceException) {
					message.setDesc(priceException.getMessage());
				}
				if (retriesLeft == 0) {
					UiHelper.deliverResult(this.callback, this.activity, message);
					return;
				}
				// only processing and pending states are polled again
				if ((statusCode != ResultCode.PROCESSING) && (statusCode != ResultCode.PENDING)) {
					UiHelper.deliverResult(this.callback, this.activity, message);
					return;
				}
				// Waits grow by 1 ms per round: 2000, 2001, 2002 and so on.
				int currentSleep = sleepMillis + 1;
				Thread.sleep(sleepMillis);
				if (retriesLeft == 0) {
					message.setCode(ResultCode.PENDING);
					UiHelper.deliverResult(this.callback, this.activity, message);
					return;
				}
				sleepMillis = currentSleep;
			}
		} catch (Exception exception) {
			// A PayException carries its own result code; any other exception becomes ERROR with a
			// stock message.
			if ((exception instanceof PayException)) {
				message.setCode(((PayException) exception).getCode());
				message.setDesc(exception.getMessage());
			} else {
				message.setCode(ResultCode.ERROR);
				message.setDesc(Messages.get((byte) 45));
			}
			UiHelper.deliverResult(this.callback, this.activity, message);
		}
	}
}
