/*
 * Builds a URL-encoded form body from paired key and value arrays, POSTs it and returns the reply
 * decoded as UTF-8. Any status other than 200 throws IOException.
 */
package com.zentalio.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts form fields (UTF-8) and returns the reply body.
 */
public class HttpUtils_2 {

	public String postJson(String url, String[] keys, String[] values) throws IOException {
		StringBuilder body = new StringBuilder();
		// Keys and values pair by index, and keys.length sets the count; for example, {a,b} and
		// {1,x y} give a=1&b=x+y.
		for (int i = 0; i < keys.length; i++) {
			if (i > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(keys[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(values[i], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			return new String(Misc.getData(conn.getInputStream(), "UTF-8"), "UTF-8");
		} finally {
			// Runs on success and on failure alike.
			conn.disconnect();
		}
	}
}
