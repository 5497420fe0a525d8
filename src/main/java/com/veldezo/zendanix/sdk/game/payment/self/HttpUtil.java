/*
 * Sends GET or POST requests and returns the response body as a String, or null on any failure.
 * Each public entry point opens a connection and hands it to sendRequest. sendRequest applies the
 * shared timeouts and headers from configureConnection, writes the POST body, and then branches on
 * the status code. A 200 response is read by readBytes, which unwraps gzip. A 301 or 302 response
 * is re-issued as a plain doGet to the Location header. Any other status yields null.
 */
package com.veldezo.zendanix.sdk.game.payment.self;

import android.net.Network;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpUtil {

	public static String doGet(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			return sendRequest(conn, "GET", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String doPost(String url, String data) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			return sendRequest(conn, "POST", data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Binding a connection to a specific Network needs API 21 or later, so older devices always
	 * get null.
	 */
	public static String doGetWithNetwork(String url, Network network) {
		
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				HttpURLConnection conn=(HttpURLConnection) network.openConnection(new URL(url));
				return sendRequest(conn, "GET", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String sendRequest(HttpURLConnection conn, String method,
			String data) {
		String result = null;
		OutputStream os = null;
		try {
			if (conn == null) {
				return null;
			}
			if (method == null) {
				method = "GET";
			}
			configureConnection(conn);
			// Only POST sets the method explicitly; every other value leaves the connection on its
			// default GET.
			if ("POST".equalsIgnoreCase(method)) {
				conn.setRequestMethod(method);
				conn.setDoOutput(true);
				if (data != null) {
					// Content-Length must be the byte count, not the character count, so it is
					// taken from the encoded array in the platform default charset.
					byte[] bytes = data.getBytes();
					conn.setRequestProperty("Content-Length",
							String.valueOf(bytes.length));
					os = conn.getOutputStream();
					os.write(bytes);
				}
			}
			// 地址重定向
			if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
				String href = conn.getHeaderField("Location");
				DebugLog.toLogInside("Http Header Location = " + href);
				result = HttpUtil.doGet(href);
			} else if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				byte[] bytes = readBytes(conn);
				// If readBytes returned null, this line throws and the catch below leaves result
				// null.
				result = new String(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	private static byte[] readBytes(HttpURLConnection conn) {
		InputStream input = null;
		ByteArrayOutputStream baos = null;
		try {
			input = conn.getInputStream();

			// Only a gzip encoding is unwrapped; any other body is read as-is.
			if (conn.getContentEncoding() != null
					&& conn.getContentEncoding().contains("gzip")) {
				input = new GZIPInputStream(input);
			}

			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;

			while ((count = input.read(buffer)) != -1) {
				baos.write(buffer, 0, count);
			}

			return baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private static void configureConnection(HttpURLConnection conn) {
		if (conn == null) {
			return;
		}
		try {
			// Connect and read each time out after 10 seconds.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Accept-Charset", "UTF-8,*;q=0.5");
			conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
			conn.setRequestProperty("Accept-Language", "");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
