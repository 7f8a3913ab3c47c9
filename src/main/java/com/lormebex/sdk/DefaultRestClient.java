/*
 * Builds preconfigured HTTP clients for the SDK server and a cached device identity string.
 * createDefaultClient picks the host from the debug setting and delegates to createClient.
 * createClient attaches JSON and default-header handlers, sends form bodies, accepts JSON with
 * gzip and adds an SDK version header.
 */
package com.lormebex.sdk;

import android.content.Context;
import android.util.Base64;

import com.lormebex.sdk.net.http.DefaultRequestHeaders;
import com.lormebex.sdk.net.http.HttpRequestBuilder;
import com.lormebex.sdk.net.http.JsonEntityHandler;
import com.lormebex.sdk.net.http.RequestType;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.GumpLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultRestClient extends HttpRequestBuilder {
	
	public static String baseUrl = GumpConstants.API_BASE_URL;
	
	private static String cachedDeviceInfo = "" ;

	protected DefaultRestClient(String baseUri) {
		super(baseUri);
	}

	public static DefaultRestClient createDefaultClient() {
		// The static baseUrl is overwritten in debug mode and nothing here switches it back, so
		// every later call keeps the dev host.
		if(GumpSDK.getSettings().isDebug) {
			baseUrl = GumpConstants.DEV_BASE_URL;
		}
		GumpLog.log("DefaultRestclient", "baseUri:" + baseUrl);
		return createClient(baseUrl);
	}
	
	public static DefaultRestClient createClient(String baseUrl) {
		DefaultRestClient client = new DefaultRestClient(baseUrl);
		// paramEncode is assigned from a static method, so it is a static flag shared by every
		// client, not only this one.
		paramEncode = true;
		client.addHandler(new JsonEntityHandler());
		client.addHandler(new DefaultRequestHeaders());
		client.setRequestType(RequestType.FORM);
        client.setAcceptTypes(new RequestType[]{RequestType.JSON});
        client.setAcceptEncodings(new String[]{"gzip"});
		client.addHeader("X-SDK-VER", GumpSDK.VERSION);
		return client;
	}

	public static String getDeviceInfo(Context context){

		// The value is cached after the first successful build; if building the JSON fails the
		// cache stays empty and the next call tries again. The result is Base64, without line
		// breaks, of a JSON object holding androidId and deviceId.
		if(cachedDeviceInfo != null && cachedDeviceInfo.length() > 0)
		{
			return cachedDeviceInfo;
		}
		JSONObject deviceInfo = new JSONObject();
		try {
			deviceInfo.put("androidId", DeviceUtils.getAndroidId(context));
			deviceInfo.put("deviceId",DeviceUtils.getDeviceId(context));
			cachedDeviceInfo = Base64.encodeToString(deviceInfo.toString().getBytes(), Base64.NO_WRAP);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cachedDeviceInfo;
	}

}
