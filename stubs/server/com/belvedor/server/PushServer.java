// Stand-in for the backend's push WebSocket: sign-in by cookie, GPS uploads; the pushes come from BackendStandIn.
package com.belvedor.server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

class PushServer extends WebSocketServer {

	final CountDownLatch started = new CountDownLatch(1);
	private final BackendStandIn backend;

	PushServer(BackendStandIn backend) {
		super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		this.backend = backend;
		setReuseAddr(true);
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket ws, ClientHandshake hs) {
		if (!hs.getResourceDescriptor().toLowerCase(Locale.ROOT).startsWith("/websocket.aspx")) {
			ws.close();
			return;
		}
		Map<String, String> cookie = new HashMap<String, String>();
		for (String kv : hs.getFieldValue("Cookie").split(";")) {
			int eq = kv.indexOf('=');
			if (eq > 0) cookie.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
		}
		try {
			backend.login(ws, cookie.get("name"), cookie.get("password"));
		} catch (Exception e) {
			ws.close();
		}
	}

	@Override
	public void onClose(WebSocket ws, int code, String reason, boolean remote) {
		backend.closed(ws);
	}

	@Override
	public void onMessage(WebSocket ws, String message) {
		if (message.startsWith("GPS ")) {
			try {
				backend.gps(ws, new JSONObject(message.substring(4).trim()));
			} catch (Exception e) {
				// a malformed position is dropped, as a lost packet would be
			}
		}
	}

	@Override
	public void onError(WebSocket ws, Exception e) {
	}
}
