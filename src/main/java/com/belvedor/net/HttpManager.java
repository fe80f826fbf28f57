/*
 * The constructor builds the full URL and encodes the parameters once; each call to getRequeest or
 * postRequest then starts its own worker thread. The worker uses the shared client from
 * EasyEatApplication.mApi when that is set, otherwise a new HttpClient with no proxy.
 */
package com.belvedor.net;

import android.content.Context;
import android.util.Log;

import com.belvedor.KXSForDeliver.EasyEatApplication;
import com.belvedor.http.HttpClient;
import com.belvedor.util.HJAppConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to the backend at HJAppConfig.URL + "/" + path, sent on a background thread through
 * the app's HttpClient; the listener gets action(260, body, tag) on HTTP 200, else action(258, "", tag),
 * on that thread.
 */
public class HttpManager {

	private static final String TAG = "HttpManager";
	private static final int SUCCESS = 260;
	private static final int FAILED = 258;

	private final HttpRequestListener listener;
	private final String url;
	private final String query;
	private final int tag;

	/**
	 * kind: the callers pass 1 or 2; both are sent the same way.
	 */
	public HttpManager(HttpRequestListener listener, Context context, String path,
			HashMap<String, String> params, int kind, int tag) {
		this.listener = listener;
		// A leading slash is dropped, so "a.aspx" and "/a.aspx" both give HJAppConfig.URL +
		// "/a.aspx".
		this.url = HJAppConfig.URL + "/" + (path.startsWith("/") ? path.substring(1) : path);
		this.query = encode(params);
		this.tag = tag;
	}

	public void getRequeest() {
		// For example, "x.aspx?" becomes "x.aspx?did=5", "x.aspx" becomes "x.aspx?did=5" and
		// "x.aspx?a=1" becomes "x.aspx?a=1&did=5".
		String sep = url.endsWith("?") ? "" : url.indexOf('?') < 0 ? "?" : "&";
		send(url + sep + query, null);
	}

	public void postRequest() {
		// The parameters go in the form body, not in the URL.
		send(url, query);
	}

	private static String encode(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			// Parameter order follows HashMap iteration, not insertion order; a null value is sent
			// empty, as in "did=", and URLEncoder writes spaces as "+".
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = e.getValue() == null ? "" : e.getValue();
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private void send(final String target, final String form) {
		new Thread("HttpManager-" + tag) {
			@Override
			public void run() {
				HttpClient client = EasyEatApplication.mApi != null ? EasyEatApplication.mApi.getHttpClient() : new HttpClient();
				HttpClient.Response response = null;
				try {
					response = form == null ? client.get(target) : client.post(target, form);
				} catch (IOException e) {
					// The failure is logged and then reported as FAILED, the same as a non-200
					// reply.
					Log.w(TAG, target + ": " + e);
				}
				// Only 200 counts as success; any other 2xx or 3xx status is reported as FAILED
				// with an empty body.
				if (response != null && response.status == 200) {
					listener.action(SUCCESS, response.body, tag);
				} else {
					listener.action(FAILED, "", tag);
				}
			}
		}.start();
	}
}
