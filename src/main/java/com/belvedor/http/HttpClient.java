/*
 * Sends GET or form POST requests over HttpURLConnection with 20-second connect and read timeouts.
 * Requests go through the proxy last set by setProxy, or directly by default. Each call returns
 * the status together with the whole body as a UTF-8 string. userId and password are only stored
 * and returned by the getters.
 */
package com.belvedor.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The app's HTTP client (HttpURLConnection): keeps the rider's id and password and the proxy that
 * every request goes through.
 */
public class HttpClient {

	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 20000;
	private String userId;
	private String password;
	private Proxy proxy = Proxy.NO_PROXY;

	public static class Response {
		public final int status;
		public final String body;

		Response(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	public HttpClient() {
	}

	public HttpClient(String userId, String password) {
		this.userId = userId;
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Later requests go through this proxy; the scheme is the proxy's own, http (the carrier's cmwap).
	 */
	public void setProxy(String host, int port, String scheme) {
		// Affects requests started after this call; only host and port are used.
		proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
	}

	public Response get(String url) throws IOException {
		return execute(url, null);
	}

	/**
	 * form: an already encoded application/x-www-form-urlencoded body.
	 */
	public Response post(String url, String form) throws IOException {
		return execute(url, form);
	}

	private Response execute(String url, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(proxy);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			// A null form means GET; a non-null form, even an empty one, switches the request to
			// POST through setDoOutput.
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = conn.getResponseCode();
			// Statuses of 400 and up read the error stream so the server's error body is still
			// returned; that stream can be null, which gives an empty body.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				return new Response(status, "");
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					body.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			// The bytes are collected first and decoded once, so a multi-byte UTF-8 character
			// split across two reads stays intact.
			return new Response(status, new String(body.toByteArray(), StandardCharsets.UTF_8));
		} finally {
			// Runs even when writing or reading throws; the IOException then reaches the caller.
			conn.disconnect();
		}
	}
}
