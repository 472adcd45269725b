package cn.selnorex.pedometer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP client for the cloud. httpReq / httpGetReq return 0 when the server answered 200 (the body is then in
 * httpResponseResult), -1 when it answered anything else, -2 for a bad address or protocol, -4 on an I/O error.
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";

	private Context context;

	public String httpResponseResult = "";

	public HttpUtil() {
	}

	public HttpUtil(Context context) {
		this.context = context;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * @param method "post" or "get" (any case)
	 * @param params form parameters "a=1&b=2", sent as the body of a POST or as the query of a GET
	 */
	public int httpReq(String method, String url, String params) {
		// POST sends the encoded params as the body; any other method falls through to GET.
		if ("post".equalsIgnoreCase(method)) {
			return request("POST", url, encodeForm(params));
		}
		// Null or empty params leave the url unchanged.
		if (params != null && !"".equals(params)) {
			// Appends with "&" when the url already has a query: "/p?x=1" with "a=2" gives
			// "/p?x=1&a=2".
			url = url + (url.indexOf('?') == -1 ? "?" : "&") + encodeForm(params);
		}
		return request("GET", url, null);
	}

	public int httpGetReq(String url) {
		return request("GET", url, null);
	}

	private int request(String method, String url, String body) {
		// Cleared first so a failed call never leaves the previous body here.
		httpResponseResult = "";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			// A connect or read timeout ends in an IOException and so returns -4.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			Log.d(TAG, method + " " + url + " -> " + code);
			// Only 200 counts; any other code, 204 included, returns -1 without reading the body.
			if (code != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server names.
			httpResponseResult = bos.toString("UTF-8");
			return 0;
		} catch (MalformedURLException e) {
			Log.e(TAG, "bad url " + url, e);
			return -2;
		} catch (ProtocolException e) {
			Log.e(TAG, "protocol error " + url, e);
			return -2;
		} catch (IOException e) {
			// MalformedURLException and ProtocolException both extend IOException, so their
			// catches must stay above this one.
			Log.e(TAG, "io error " + url, e);
			return -4;
		} finally {
			// Runs on every path, including the early -1 return.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** "a=1 2&b=x" -> "a=1+2&b=x": each name and value url-encoded */
	private static String encodeForm(String params) {
		if (params == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		try {
			// Splits only at an "&" followed by a name and "=", so "email=a&password=se&cret1"
			// keeps "se&cret1" whole; a value holding "&x=" is still split.
			for (String pair : params.split("&(?=[A-Za-z_]+=)")) { // a value may hold "&"
				// First "=" only, so a value may itself contain "=".
				int i = pair.indexOf('=');
				if (sb.length() > 0) {
					sb.append('&');
				}
				if (i == -1) {
					sb.append(URLEncoder.encode(pair, "UTF-8"));
				} else {
					sb.append(URLEncoder.encode(pair.substring(0, i), "UTF-8")).append('=')
							.append(URLEncoder.encode(pair.substring(i + 1), "UTF-8"));
				}
			}
		} catch (IOException e) {
			// If encoding fails, the raw params are sent unencoded.
			return params;
		}
		return sb.toString();
	}
}
