/*
 * Fetches a URL with an HTTP GET on whatever thread runs it, reads the whole body into memory and
 * hands the bytes to a callback. A 404 or 504 response, or any exception, ends the run without
 * calling the callback, so a caller gets either the full body or nothing.
 */
package com.callevex.floaticon;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadTask implements Runnable {
	private String url = "";
	private ResultCallback callback;

	DownloadTask(String urlStr, ResultCallback cb) {
		url = urlStr;
		callback = cb;
	}

	@Override
	public final void run() {
		HttpURLConnection conn = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "Keep-Alive");
			// getResponseCode sends the request. Other error codes go on to getInputStream, which
			// throws, and the catch below logs the failure.
			int responseCode = conn.getResponseCode();

			if ((responseCode == HttpURLConnection.HTTP_NOT_FOUND)
					|| (responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)) {
				return;
			}
			is = conn.getInputStream();
			baos = new ByteArrayOutputStream();
			int read = 0;
			byte[] buff = new byte[1024];
			// Reads in 1 KB chunks until -1 marks the end of the stream. For example, a 3000-byte
			// body takes reads of 1024, 1024 and 952 bytes.
			while ((read = is.read(buff)) != -1) {
				baos.write(buff, 0, read);
			}
			// A null callback makes the request fire-and-forget, as for the open report.
			if (callback != null)
				callback.onResult(baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (baos != null) {
					baos.close();
				}
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
