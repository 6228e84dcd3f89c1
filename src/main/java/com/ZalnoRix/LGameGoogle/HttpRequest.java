/*
 * Makes HTTP requests whose answer bodies come back as UTF-8 strings, and builds lowercase hex MD5
 * digests. SendGet and SendPost both go through send, which uses a form-encoded POST when a body
 * is given and GET otherwise. Every failure is logged and returned as "", so to a caller an empty
 * answer and a failed request look alike.
 */
package com.ZalnoRix.LGameGoogle;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class HttpRequest {
	static final String TAG = "lgame";

	public static String SendGet(String url) {
		return send(url, null);
	}

	public static String SendPost(String url, String body) {
		return send(url, body);
	}

	// The answer's body, or "" when none comes. The system property
	// lgame.server (e.g. http://127.0.0.1:8080) takes the place of the URL's
	// scheme and host.
	static String send(String url, String body) {
		HttpURLConnection conn = null;
		try {
			URL u = new URL(url);
			String server = System.getProperty("lgame.server");
			if (server != null && server.length() > 0)
				u = new URL(server + u.getFile());
			conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// An HTTP error status makes getInputStream throw, so that case also ends in the catch
			// below with "".
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int l;
			while ((l = in.read(buffer)) > 0) {
				answer.write(buffer, 0, l);
			}
			in.close();
			return answer.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "request failed: " + e);
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public static String getMD5String(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff gives 0..255, so each of the 16 digest bytes writes exactly two digits,
				// 32 in all; a byte of -1 becomes ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Every Java platform must support MD5 and UTF-8, so this is not expected to be
			// reached.
			throw new IllegalStateException(e);
		}
	}
}
