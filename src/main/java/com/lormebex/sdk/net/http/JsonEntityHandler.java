package com.lormebex.sdk.net.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads an answer's body as JSON: an object or an array.
 */
public class JsonEntityHandler implements HttpRequestBuilder.EntityHandler {

	@Override
	public Object parse(String body) throws JSONException {
		// nextValue reads only the first JSON value in the body, so anything after it is not
		// checked.
		Object value = new JSONTokener(body).nextValue();
		if (value instanceof JSONObject || value instanceof JSONArray) {
			return value;
		}
		// A bare string, number, boolean or null is refused, and the whole body goes into the
		// message.
		throw new JSONException("not a JSON object or array: " + body);
	}
}
