/*
 * Polls the order-query service for one billing's transaction id and reports the outcome exactly
 * once through BlueManager.mExecuteCallback. run builds and signs the request parameters, waits
 * ten seconds, then loops. Each response status either ends the task with a callback or, for 404,
 * 201 and unrecognised values, leads to a sleep and another poll until the poll count runs out.
 * When that happens, a pending result is sent, or for pay type 4 a status-mapped one. Request
 * failures and other exceptions also end with a single callback.
 */
package com.lanrevan.sdk.task;

import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.core.pay.ResponseParser;
import com.lanrevan.data.BaseOrder;
import com.lanrevan.data.Billing;
import com.lanrevan.data.ResultCode;
import com.lanrevan.data.UrlConfig;
import com.lanrevan.pay.Client;
import com.lanrevan.sdk.exception.PayException;
import com.lanrevan.sdk.log.Trace;

import java.util.HashMap;
import java.util.Map;

class PayPollTask implements Runnable {
	private final BaseOrder order;
	private final String tid;
	/**
	 * Only the first element is read, as the number of polls; an empty array means the default of
	 * 6.
	 */
	private final int[] retryCounts;

	PayPollTask(BaseOrder order, String tid, int[] retryCounts) {
		this.order = order;
		this.tid = tid;
		this.retryCounts = retryCounts;
	}

	@Override
	public void run() {

		Billing billing = (Billing) this.order;
		String url = UrlConfig.getQueryUrl();
		Map<String, Object> params = new HashMap<String, Object>();
		// Pay type 8 forces operator id 21 in the query; every other type uses the client's
		// configured operator id.
		if ((billing != null) && (billing.getPayType() == 8)) {
			params.put("operatorId", 21);
		} else {
			params.put("operatorId", Client.m_iOperatorId);
		}
		params.put("t_id", this.tid);
		params.put("productid", Client.getProductId());
		params.put("v", 100036001);
		int pollsLeft;

		// The signature input is operatorId, productid and t_id in this fixed order, with the
		// client's encrypt value appended before SignUtil.sign; the same signSource is also passed
		// to HttpClient.request.
		String signSource = "operatorId="
				+ params.get("operatorId").toString() + "&productid="
				+ params.get("productid").toString() + "&t_id=" + params.get("t_id");
		params.put("encrypt", SignUtil.sign(signSource + Client.getEncrypt()));
		// For example, {3} allows 3 polls, {} allows 6.
		if (this.retryCounts.length > 0)
			pollsLeft = this.retryCounts[0];
		else {
			pollsLeft = 6;
		}
		try {
			// The first query is sent only after a 10-second wait.
			Thread.sleep(10000);
			String status;
			do {
				try {
					String responseBody = HttpClient
							.request(billing.getActivity(), url, signSource,
									params).getContent();
					ResponseParser.Result response = ResponseParser
							.parse(responseBody);
					Trace.i("result:" + responseBody);
					status = response.getString("status").trim();
					// 404 and 201 mean the order is not settled yet: keep polling
					if (!status.equals("404") && !status.equals("201")) {
						// In a do-while, continue jumps straight to the loop condition, skipping
						// both the sleep and the decrement, so status "0" re-queries at once
						// without using up a poll.
						if (status.equals("0")) {
							Trace.i("default code:" + status);
							continue;
						}
						// For pay types 3 and 4 with isGetResult set, any settled status ends
						// polling: 200 looks up the price and reports SUCCESS with code 3, and
						// anything else reports PENDING. Without isGetResult, type 4 reports code
						// 8 with the status mapped by UiHelper.toResultCode, and type 3 falls
						// through to the generic checks below.
						switch (billing.getPayType()) {
						case 3:
						case 4:
							if (billing.isGetResult()) {
								if (status.equals("200")) {
									billing.setPrice(BlueManager.lookupPrice(
											billing.getOrderTID(), billing.getPrice()));
									BlueManager.mExecuteCallback.onResult(3,
											ResultCode.SUCCESS, 0, billing);
									return;
								}
								if (status.equals("605")) {
									BlueManager.mExecuteCallback.onResult(14,
											ResultCode.PENDING, 0, billing);
									return;
								}
								BlueManager.mExecuteCallback.onResult(14,
										ResultCode.PENDING, 0, billing);
								return;
							}
							if (billing.getPayType() == 4) {
								billing.desc = status;
								BlueManager.mExecuteCallback.onResult(8,
										UiHelper.toResultCode(status, 0), 0,
										billing);
								return;
							}
							break;
						default:
							break;
						}
						// Generic outcomes are 200 success, 601 failed, and the numeric value of
						// ResultCode.REJECTED rejected; any other status goes on to another poll.
						if (status.equals("200")) {
							BlueManager.mExecuteCallback.onResult(14,
									ResultCode.SUCCESS, 0, billing);
							return;
						}
						if (status.equals("601")) {
							BlueManager.mExecuteCallback.onResult(14,
									ResultCode.FAILED, 0, billing);
							return;
						}
						if (status.equals(String.valueOf(ResultCode.REJECTED))) {
							BlueManager.mExecuteCallback.onResult(14,
									ResultCode.REJECTED, 0, billing);
							return;
						}
					}
				} catch (PayException payException) {
					payException.printStackTrace();
					billing.desc = payException.getCause()
							.getLocalizedMessage();
					BlueManager.mExecuteCallback.onResult(14,
							ResultCode.REQUEST_ERROR, 0, billing);
					return;
				}
				// counts above 6 use a fixed delay instead of the delay table
				Thread.sleep((this.retryCounts.length > 0 && this.retryCounts[0] > 6) ? 10000
						: UiHelper.retryDelays[pollsLeft]);
				// With counts of 6 or fewer, the delay table is indexed by the polls still left.
				// Starting at 6, the sleeps use retryDelays[6], then [5], and so on, so the table
				// needs at least pollsLeft+1 entries.
				pollsLeft--;
			} while (pollsLeft != 0);
			// status still holds the last response received, which pay type 4 reports in mapped
			// form.
			if (billing.getPayType() == 4) {
				billing.desc = status;
				BlueManager.mExecuteCallback.onResult(8,
						UiHelper.toResultCode(status, 0), 0,
						billing);
			} else {
				BlueManager.mExecuteCallback.onResult(14,
						ResultCode.PENDING, 0, billing);
			}
		} catch (Exception exception) {
			// Interrupted sleeps, parse failures and missing fields all end here as ERROR, with
			// the exception message in desc.
			billing.desc = exception.getMessage();
			BlueManager.mExecuteCallback.onResult(14,
					ResultCode.ERROR, 0, billing);
		}
	}
}
