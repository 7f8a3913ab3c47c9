package com.lormebex.sdk.data;

import android.content.Context;

import com.lormebex.sdk.DefaultRestClient;
import com.lormebex.sdk.GumpConstants.ParamKeys;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.bean.PushMessage;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.util.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's push messages on the vendor server.
 */
public class PushMessageStore {

	public static final String PUSH_LIST_PATH = "/v1/push/list.do";

	private final Context context;

	public PushMessageStore(Context context) {
		this.context = context;
	}

	/**
	 * Asks the server for the app's messages and leaves out those already shown (the ids that
	 * GumpPreference keeps). Null when the server gives no list.
	 */
	public List<PushMessage> loadMessages() {
		GumpPreference prefs = GumpPreference.getInstance(context);
		ApiResponse response = DefaultRestClient.createDefaultClient().path(PUSH_LIST_PATH)
				.param(ParamKeys.KEY_APP_ID, prefs.getAppId())
				.param(ParamKeys.KEY_DEVICE_ID, DeviceUtils.getDeviceId(context))
				.get();
		Object data = response.getData();
		if (!(data instanceof JSONObject) || ((JSONObject) data).optInt(ParamKeys.KEY_CODE) != 100000) {
			return null;
		}
		JSONArray list = ((JSONObject) data).optJSONArray("data");
		if (list == null) {
			return null;
		}
		List<String> shown = Arrays.asList(prefs.getPushIds().split(","));
		List<PushMessage> messages = new ArrayList<PushMessage>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			if (item == null || shown.contains(String.valueOf(item.optInt("id")))) {
				continue;
			}
			PushMessage msg = new PushMessage();
			msg.id = item.optInt("id");
			msg.interval = item.optLong("interval");
			msg.title = item.optString("title");
			msg.content = item.optString("content");
			msg.url = item.optString("url");
			messages.add(msg);
		}
		return messages;
	}
}
