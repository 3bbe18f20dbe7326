/*
 * Sends a form-encoded POST and returns the response body as text. Any failure, whether in
 * encoding, connecting, writing or reading, is printed and turned into null, so callers test for
 * null rather than catching exceptions. The connection is always disconnected in the finally
 * block.
 */
package com.valnoza.sdk.net;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 向网关提交表单的请求
 */
public class HttpsGetAndSent {

	private int connectTimeout;
	private int readTimeout;

	/**
	 * Both values are in milliseconds, as HttpURLConnection expects; 0 means no timeout.
	 */
	public HttpsGetAndSent(int connectTimeout, int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	/**
	 * 以UTF-8表单提交，返回响应内容；网络失败时返回null
	 */
	public String requestHttpsPost(List<NameValuePair> params, String url) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair p : params) {
				// Joins pairs with '&', so [("a","1"),("b",null)] becomes "a=1&b="; URLEncoder
				// turns spaces into '+'.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
			// A status code of 400 or above makes getInputStream throw, and such a reply also ends
			// up as null.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			is.close();
			// Decodes the whole body as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
