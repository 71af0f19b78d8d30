package com.iflytek.pay;

import com.iflytek.util.log.Logging;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP access for the pay flow; call it off the main thread.
 */
class Network {

	private static final String TAG = "PayNetwork";

	/**
	 * 30 seconds, used for connecting and for each read.
	 */
	private static final int TIME_OUT = 30 * 1000;

	/**
	 * GETs url with the given headers and returns the body as UTF-8 text. Any failure, including
	 * an HTTP status other than 200, gives "" so callers can test the length.
	 */
	static String readHttpResponse(String url, Map<String, String> headers) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setRequestMethod("GET");
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// getResponseCode sends the request, so every header must be set before this line.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logging.d(TAG, "http status " + conn.getResponseCode() + " for " + url);
				return "";
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoding once at the end keeps a UTF-8 character split across 2048-byte reads
			// intact.
			return out.toString("UTF-8");
		} catch (Exception e) {
			// Catching Exception also turns a malformed url or a timeout into "".
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				// Runs after success and failure alike.
				conn.disconnect();
			}
		}
	}
}
