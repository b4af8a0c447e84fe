/*
 * Blocking HTTP helpers: open creates a connection with connect and read timeouts, readAll drains
 * a stream into a UTF-8 string, and getBody combines the two into a GET.
 */
package com.beldaza.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClientUtil {
	private static final String TAG = HttpClientUtil.class.getSimpleName();

	/**
	 * GET 请求，返回响应内容；失败时返回 null
	 */
	public static String getBody(String url) {
		try {
			HttpURLConnection conn = open(url);
			try {
				// Any status other than 200 yields null, the same result as an I/O failure;
				// disconnect runs in every case.
				return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? readAll(conn.getInputStream()) : null;
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			Logger.e(TAG, "getBody: " + e);
			return null;
		}
	}

	public static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 10 * 1000 ms gives 10 seconds for connecting and 10 for each read.
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(10 * 1000);
		return conn;
	}

	public static String readAll(InputStream in) throws IOException {
		// A null stream, such as an absent error stream, reads as an empty string.
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Bytes are decoded only once at the end, so a multi-byte UTF-8 character split across
			// two 4096-byte reads still decodes correctly.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
