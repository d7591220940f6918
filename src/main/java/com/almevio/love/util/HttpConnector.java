/*
 * Performs a single HTTP GET for the URL given at construction and returns the response body as
 * text. fetchData applies 20-second connect and read timeouts and treats any non-200 status as a
 * failure. Every failure returns the literal "time out" instead of null or an exception, and the
 * finally block disconnects and closes the streams.
 */
package com.almevio.love.util;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.methods.HttpGet;

public class HttpConnector {

	private String url_param;
	private HttpURLConnection conn;

	public HttpConnector(String url_param) {
		this.url_param = url_param;
	}


	@SuppressWarnings("deprecation")
	public String fetchData(Context context) {

		URL url = null;
		InputStream inStream = null;
		StringBuffer stringBuffer = null;
		String res = null;

		Log.d(getClass().getName(), "The url is: "+url_param);
		InputStreamReader in = null;
		try {
			url = new URL(url_param);
			conn = (HttpURLConnection) url.openConnection();

			conn.setReadTimeout(20000);
			conn.setConnectTimeout(20000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-Type","application/json");
			CookieSyncManager.createInstance(context);
			CookieManager cookiemanager = CookieManager.getInstance();

			HttpGet httpGet = new HttpGet(url_param.trim());
			conn.setRequestProperty("charset", "utf-8");
			conn.connect();

			int statusCode = conn.getResponseCode();

			// Throwing sends status errors to the same catch, so they also return "time out".
			if (statusCode != HttpURLConnection.HTTP_OK) {
				throw new Exception();
			}

			inStream = conn.getInputStream();

			in = new InputStreamReader(inStream);

			stringBuffer = new StringBuffer();

			char[] buf = new char[1024];
			int l = 0;
			// Reads up to 1024 characters per pass until read returns -1 at end of stream.
			while (true) {

				l = in.read(buf);
				if (l == -1)
					break;
				stringBuffer.append(buf, 0, l);

			}
			res = stringBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			res = "time out";
		} finally {
			if (conn != null)
				conn.disconnect();
			if (inStream != null)
				try {
					inStream.close();
				} catch (Exception ife) {
				}
			if (in != null)
				try {
					in.close();
				} catch (Exception ife2) {
				}
		}
		return res;
	}
}
