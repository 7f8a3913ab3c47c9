/*
 * Fetches the page state from the server and turns the JSON into a PageInfo with reward levels.
 * The PageInfo is posted to the activity's handler as message 1000. A response with a code other
 * than success posts 1006 instead, and a null body posts nothing.
 */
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
		ResponseBase response = JsonRequest.newRequest().withPath("/v1/expand/page_info.do")
				.withParam("userId", activity.userId).withParam("appId", activity.appId).withParam("isAndroid", 1).executePost();
		Log.d(this.getName(), "response:" + response.getText());
		JSONObject data = (JSONObject) response.getJson();

		if (data != null) {
			int resultCode = data.optInt("code");
			if (100000 == resultCode) {
				PageInfo pageInfo = new PageInfo();
				// Missing numeric keys read as 0 and missing string keys as "" through optInt and
				// optString. So an absent image URL ends up empty, and UiHandler skips loading
				// that image.
				pageInfo.expandCount = data.optInt("expandCount");
				pageInfo.isHadReward = data.optInt("isHadReward");
				pageInfo.isToExpand = data.optInt("isToExpand");
				pageInfo.isToExpandReward = data.optInt("isToExpandReward");
				pageInfo.maxExpandCount = data.optInt("maxExpandCount");
				pageInfo.pageDown = data.optString("pageDown");
				pageInfo.pageLeft = data.optString("pageLeft");
				pageInfo.pageTop = data.optString("pageTop");
				// optJSONArray returns null when the key is missing or is not an array, and
				// rewardLevels then stays unset. UiHandler checks for that before drawing markers.
				JSONArray rewards = data.optJSONArray("rewardLevel");

				if (rewards != null) {
					pageInfo.rewardLevels = new ArrayList<RewardLevel>();
					for (int i = 0; i < rewards.length(); i++) {
						JSONObject levelJson = rewards.optJSONObject(i);
						RewardLevel rewardLevel = new RewardLevel();
						// Only "count" is taken from each level; it is the expand count at which
						// that level's marker is drawn on the progress bar.
						rewardLevel.count = levelJson.optInt("count");
						pageInfo.rewardLevels.add(rewardLevel);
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
