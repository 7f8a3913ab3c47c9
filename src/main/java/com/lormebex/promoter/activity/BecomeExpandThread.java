/*
 * Runs on a background thread and asks the server for the user's expand code. On success it hands
 * that code to the activity's handler as message 1002, which opens the share dialog.
 */
package com.lormebex.promoter.activity;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lormebex.promoter.cache.JsonRequest;
import com.lormebex.promoter.cache.ResponseBase;

import org.json.JSONObject;

final class BecomeExpandThread extends Thread {
	private PromoterActivity activity;

	BecomeExpandThread(PromoterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		ResponseBase response = JsonRequest.newRequest().withPath("/v1/expand/become_expand.do")
				.withParam("userId", activity.userId).withParam("appId", activity.appId).withParam("isAndroid", 1).executePost();
		Log.d(this.getName(), "response:" + response.getText());
		JSONObject data = (JSONObject) response.getJson();

		if (data != null) {
			int resultCode = data.optInt("code");
			// A code of 100000 means success; optInt gives 0 when "code" is absent, so a missing
			// code counts as failure.
			if (100000 == resultCode) {
				String shareText = data.optString("expandCode");
				// An empty or missing expandCode sends no message, so the user sees no dialog and
				// no error.
				if (!TextUtils.isEmpty(shareText)) {
					Message msg = new Message();
					msg.what = 1002;
					msg.obj = shareText;
					activity.messageHandler.sendMessage(msg);
				}

			}
		}

	}
}
