/*
 * Claims the reward for a verified expand code off the UI thread, using the user, app, server and
 * role ids. On success it posts message 1004, and the handler then locks the confirm button and
 * sets expandState to 2.
 */
package com.lormebex.promoter.activity;

import android.os.Message;
import android.util.Log;

import com.lormebex.promoter.cache.JsonRequest;
import com.lormebex.promoter.cache.ResponseBase;

import org.json.JSONObject;

final class ToExpandRewardThread extends Thread {
	private PromoterActivity activity;

	ToExpandRewardThread(PromoterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		ResponseBase response = JsonRequest.newRequest().withPath("/v1/expand/to_expand_reward.do")
				.withParam("userId", activity.userId).withParam("appId", activity.appId).withParam("isAndroid", 1).withParam("serverId", activity.serverId).withParam("roleId", activity.roleId)
				.executePost();
		Log.d(this.getName(), "response:" + response.getText());
		JSONObject data = (JSONObject) response.getJson();

		if (data != null) {
			int resultCode = data.optInt("code");
			// On failure or an empty body nothing is posted, so expandState stays 1 and confirm
			// can be pressed again.
			if (100000 == resultCode) {
				Message msg = new Message();
				msg.what = 1004;
				activity.messageHandler.sendMessage(msg);
			}
		}
	}
}
