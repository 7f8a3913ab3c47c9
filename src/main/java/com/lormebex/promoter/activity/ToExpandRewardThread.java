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
		ResponseBase rb = JsonRequest.executeGet().withPath("/v1/expand/to_expand_reward.do")
				.withHeader("userId", activity.userId).withHeader("appId", activity.appId).withHeader("isAndroid", 1).withHeader("serverId", activity.serverId).withHeader("roleId", activity.ruleId)
				.executePost();
		Log.d(this.getName(), "response:" + rb.getText());
		JSONObject data = (JSONObject) rb.getJson();

		if (data != null) {
			int resultCode = data.optInt("code");
			if (100000 == resultCode) {
				Message msg = new Message();
				msg.what = 1004;
				activity.messageHandler.sendMessage(msg);
			}
		}
	}
}
