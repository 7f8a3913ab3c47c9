/*
 * Sends the code typed by the user, together with the device id, to verify it. The result is
 * recorded in the activity's expandState, 1 when accepted and 0 otherwise. Message 1001 is then
 * posted so the handler can relabel the confirm button or report an invalid request.
 */
package com.lormebex.promoter.activity;

import android.os.Message;
import android.util.Log;

import com.lormebex.promoter.cache.JsonRequest;
import com.lormebex.promoter.cache.ResponseBase;
import com.lormebex.promoter.device.DeviceInfoUtil;

import org.json.JSONObject;

final class ExpandUserThread extends Thread {
	private PromoterActivity activity;

	ExpandUserThread(PromoterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {

        JsonRequest request = JsonRequest.newRequest();
		String deviceId = DeviceInfoUtil.getDeviceId(activity);
    	// The EditText is read from this worker thread; its text at the moment the thread runs is
    	// what gets sent.
    	String expandCode = activity.expandCodeInput.getText().toString();
    	Log.d("PromoterActivity", "expandCode="+expandCode);
        ResponseBase response = request.withPath("/v1/expand/expand_user.do").withParam("userId", activity.userId).withParam("appId", activity.appId)
        		.withParam("isAndroid", 1).withParam("deviceId", deviceId)
        		.withParam("expandCode", expandCode)
        		.executePost();
		Log.d(this.getName(), "response:" + response.getText());
		JSONObject data = (JSONObject) response.getJson();

		// With a null body no message is posted and expandState is left as it was.
		if (data != null) {
			int resultCode = data.optInt("code");
			Message msg = new Message();
			msg.what = 1001;
			if (100000 == resultCode) {
				// expandState is written before sendMessage, so UiHandler case 1001 sees the new
				// value when it reads it.
				activity.expandState = 1;
			}else{
				activity.expandState = 0;
			}
			activity.messageHandler.sendMessage(msg);
		}
	}
}
