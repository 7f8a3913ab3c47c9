package com.lormebex.promoter.activity;

import android.os.Message;
import android.util.Log;

import com.lormebex.promoter.model.PageInfo;
import com.lormebex.promoter.model.RewardLevel;
import com.lormebex.promoter.cache.JsonRequest;
import com.lormebex.promoter.cache.ResponseBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class PageInfoThread extends Thread {
	private PromoterActivity activity;

	PageInfoThread(PromoterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		ResponseBase rb = JsonRequest.executeGet().withPath("/v1/expand/page_info.do")
				.withHeader("userId", activity.userId).withHeader("appId", activity.appId).withHeader("isAndroid", 1).executePost();
		Log.d(this.getName(), "response:" + rb.getText());
		JSONObject data = (JSONObject) rb.getJson();

		if (data != null) {
			int resultCode = data.optInt("code");
			if (100000 == resultCode) {
				PageInfo pageInfo = new PageInfo();
				data.optString("downloadUrl");
				pageInfo.expandCount = data.optInt("expandCount");
				data.optInt("isExpand");
				pageInfo.isHadReward = data.optInt("isHadReward");
				pageInfo.isToExpand = data.optInt("isToExpand");
				pageInfo.isToExpandReward = data.optInt("isToExpandReward");
				pageInfo.maxExpandCount = data.optInt("maxExpandCount");
				pageInfo.pageDown = data.optString("pageDown");
				pageInfo.pageLeft = data.optString("pageLeft");
				pageInfo.pageTop = data.optString("pageTop");
				JSONArray rewards = data.optJSONArray("rewardLevel");

				if (rewards != null) {
					pageInfo.rewardLevels = new ArrayList<RewardLevel>();
					for (int i = 0; i < rewards.length(); i++) {
						JSONObject jo = rewards.optJSONObject(i);
						RewardLevel rl = new RewardLevel();
						rl.count = jo.optInt("count");
						jo.optInt("level");
						pageInfo.rewardLevels.add(rl);
					}
				}

				Message msg = new Message();
				msg.what = 1000;
				msg.obj = pageInfo;
				activity.messageHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 1006;
				activity.messageHandler.sendMessage(msg);
			}
		}
	}
}
