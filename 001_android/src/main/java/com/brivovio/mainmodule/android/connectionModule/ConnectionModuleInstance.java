/*
 * Posts a byte body to a server URL and hands back the whole reply read into memory, or null on
 * any failure; readAll, the byte-collecting helper, also serves the resource downloader.
 */
package com.brivovio.mainmodule.android.connectionModule;

import com.brivovio.szj.android.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Sends data to the ad server.
 */
public class ConnectionModuleInstance {
	private static final String TAG = "connectionModule";
	/**
	 * Applies to both connecting and reading, in milliseconds (20 seconds).
	 */
	private static final int TIMEOUT = 20 * 1000;

	private static ConnectionModuleInstance instance;

	public static synchronized ConnectionModuleInstance getInstance() {
		if (instance == null) {
			instance = new ConnectionModuleInstance();
		}
		return instance;
	}

	/**
	 * POSTs the body to the url
	 * 
	 * @return the reply, or null when the server can't be reached or does not
	 *         answer 200
	 */
	public HttpEntity sendDataToServer(String url, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status but 200 yields null, so callers cannot tell a refusal from a network
			// failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "server answered " + conn.getResponseCode());
				return null;
			}
			// The body is copied into memory before the finally block disconnects, so the returned
			// entity stays readable afterwards.
			return new ByteArrayEntity(readAll(conn.getInputStream()));
		} catch (Exception e) {
			Log.e(TAG, "sendDataToServer Exception:", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads in 4096-byte chunks until end of stream, then closes the stream; the caller still owns
	 * the connection.
	 */
	public static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1) {
			bos.write(chunk, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}
}
