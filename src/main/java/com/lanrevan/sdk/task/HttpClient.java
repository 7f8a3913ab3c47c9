/*
 * Sends a request to the pay server as an HTTP GET whose query string carries each parameter, and
 * returns the whole body as text. Any I/O failure, including a status other than 200, becomes a
 * PayException with REQUEST_ERROR, so callers such as BlueManager.lookupPrice handle one exception
 * type.
 */
package com.lanrevan.sdk.task;

import android.content.Context;

import com.lanrevan.data.ResultCode;
import com.lanrevan.sdk.exception.PayException;
import com.lanrevan.sdk.log.Trace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a request's parameters to a pay server address (GET, form-encoded query) and returns the
 * answer's body.
 */
public final class HttpClient {
	private HttpClient() {
	}

	/** An answer of the pay server. */
	public static class Response {
		private final String content;

		Response(String content) {
			this.content = content;
		}

		public String getContent() {
			return this.content;
		}
	}

	public static Response request(Context context, String url, String signSource,
			Map<String, Object> params) throws PayException {
		try {
			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, Object> param : params.entrySet()) {
				// The first pair opens the query with ?, later pairs join with &. Keys and values
				// are URL-encoded as UTF-8, and a null value is sent as the text null.
				query.append(query.length() == 0 ? "?" : "&")
						.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
			// signSource only goes to this log line; it is not sent.
			Trace.i("request:" + url + " signed:" + signSource);
			HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
			// Connecting and reading each give up after 15 seconds, which surfaces as an
			// IOException.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode());
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				in.close();
				// The bytes are decoded as UTF-8 only after the whole body is read, so a
				// multi-byte character split across buffers stays whole.
				return new Response(body.toString("UTF-8"));
			} finally {
				// Runs whether reading succeeded or threw, so the connection is released on every
				// path.
				connection.disconnect();
			}
		} catch (IOException e) {
			throw new PayException(ResultCode.REQUEST_ERROR, e);
		}
	}
}
