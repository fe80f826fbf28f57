/*
 * Drives a two-stage connection through a WebSocketChatClientSupport that calls back into this
 * class. In mode 0 a connected event sends an HTTP request, and a JSON reply with state 1 supplies
 * a new host and WebPort that a background thread reconnects to in mode 1. In mode 1 each
 * "command::body" message is mapped by the command's hash code to an event code for the listener,
 * while a disconnect reports 257 and a failed reconnect 258. The session cookie is a random
 * 24-character id sent along with the user name, the MD5 of the password and a type.
 */
package com.belvedor.net;

import android.os.SystemClock;
import android.util.Log;

import com.belvedor.Model.UserDetail;
import com.belvedor.common.OtherManager;
import com.belvedor.util.HJAppConfig;

import org.apache.mina.core.future.WriteFuture;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * 一个控制器 控制HTTP和websocket的建立
 */
public class WebSocketClient implements WebSocketSwingChatClientHandler.Callback {

	public static final String TAG = "WebSocketClient.java";

	// 命令名的 hashCode
	public class COMMAND {

		/**
		 * These values are compared against String.hashCode of the text before "::", so different
		 * command texts with equal hashes would be treated alike.
		 */
		public static final int MSG = 76641;

		public static final int ORDER = 75468590;

		public static final int LOGIN = 73596745;

	}

	/**
	 * Starts at 1, so connected() goes straight to connectWebSocket unless this is set to 0.
	 */
	int workType = 1;// 0:连接主服务器1:连接从服务器

	String Host;
	String Port;

	int HttpType;// 0:长连接 1：长轮询

	String cookie;// cookie

	UserDetail userInfo;

	boolean WebSocketOK = true;

	private boolean connectState = false;

	HttpRequestListener listener;

	public void SetHTTPType(int t) {
		// 0:长连接 1：长轮询
		HttpType = t;

	}

	/**
	 * 35 symbols: the ten digits and the lowercase letters without "l".
	 */
	String[] code = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a",
			"b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "m", "n", "o",
			"p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z" };

	public void SetCookie(String cook) {
		cookie = cook;

	}

	private String GetCookie() {

		return "ASP.NET_SessionId=" + Rand();
	}

	private String Rand() {

		String identity = "";
		int codesize = this.code.length;
		SecureRandom r = new SecureRandom();

		// 循环随机数生成指定位数的验证码
		for (int i = 0; i < 24; i++) {

			// nextDouble lies in [0,1), so the index is 0 to 34; for example 0.999 × 35 = 34.97
			// truncates to 34, the last symbol.
			int index = (int) (r.nextDouble() * codesize);
			// 随机生成验证码
			String rand = this.code[index];

			identity = identity + rand;
		}

		return identity;
	}

	public boolean GetConnectState() {

		return this.connectState;
	}

	public boolean OpenConnect(UserDetail userdetail) {

		// A fresh id is generated on every call, replacing any value passed to SetCookie.
		cookie = GetCookie();

		userInfo = userdetail;

		// Closes any live connection before opening a new one.
		if (clientSupport.GetConnectState()) {
			// 如果原来是连接着的 先把它关闭
			clientSupport.CloseConnect();
		}

		if (cookie != null && !cookie.equals("")) {
			// cookie不为空时 登录连接
			return clientSupport
					.connect(cookie + "; name=" + userInfo.userName
							+ "; password="
							+ OtherManager.md5Code(userInfo.password)
							+ "; type=" + HJAppConfig.TYPE, false, Host, Port);
		} else {
			// cookie为空 普通连接
			return clientSupport.connect(null, false, Host, Port);
		}

	}

	WebSocketChatClientSupport clientSupport;

	public WebSocketClient(String host, String port, HttpRequestListener listener) {

		this.Host = host;
		this.Port = port;

		// 建立websocket连接对象
		clientSupport = new WebSocketChatClientSupport(this);
		this.listener = listener;
	}

	private boolean sendMSG;

	public void SendGPS(String lng, String lat, String speed, String bear) {

		// Polls in 1 ms steps until an earlier SendGPS call has cleared the flag.
		while (sendMSG) {

			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}// sleep 1 ms

		}

		sendMSG = true;

		WriteFuture write = clientSupport.SendMessage("GPS {\"lng\":\"" + lng
				+ "\", " + "\"lat\":\"" + lat + "\", \"speed\":\"" + speed
				+ "\", \"bear\":\"" + bear + "\"}" + "\r\n");

		// Waits 5 s before checking the write, so each call blocks its thread for at least that
		// long; an unwritten or null future is reported as a disconnect (257).
		SystemClock.sleep(5000);

		if (write == null || !write.isWritten()) {
			// 连接已断开
			this.listener.action(257, "", 0);
		}

		sendMSG = false;

	}

	public void connected() {

		connectState = true;

		// Mode 0 asks the entry server over HTTP, and mode 1 upgrades to the websocket.
		switch (workType) {
		case 0:
			// 主服务器 连接getSocket
			clientSupport.connectHTTP();
			break;
		case 1:
			// 从服务器连接websocket
			clientSupport.connectWebSocket();
			break;
		}

	}

	public void disconnected() {

		// Reports the same 257 code as a failed GPS write.
		connectState = false;

		// 连接已断开
		this.listener.action(257, "", 0);

	}

	private class WorkSocketThread extends Thread {

		public void run() {

			Log.v(TAG, "向服务器交互数据...");
			// 关闭已关闭的主服务器链接 建立从服务器链接
			clientSupport.CloseConnect();

			// Set before connecting so the resulting connected() callback opens the websocket.
			workType = 1;// 0:连接主服务器1:连接从服务器

			if (cookie != null && !cookie.equals("")) {

				if (!clientSupport.connect(cookie + "; name="
						+ userInfo.userName + "; password="
						+ OtherManager.md5Code(userInfo.password) + "; type="
						+ HJAppConfig.TYPE, false, Host, Port)) {

					listener.action(258, "", 0);
				}
			} else {

				if (!clientSupport.connect(null, false, Host, Port)) {

					listener.action(258, "", 0);
				}
			}
		}
	}

	public void messageReceived(String message) {

		int type = 0;

		switch (workType) {
		case 0:

			// 执行逻辑
			try {
				JSONObject jsonObjRecv = new JSONObject(message);

				// A missing or non-integer state throws JSONException, which is caught below; any
				// state other than 1 is ignored.
				int s = jsonObjRecv.getInt("state");

				if (s == 1) {

					// 关闭连接 继续连接从服务器
					Host = jsonObjRecv.getString("Host");
					Port = jsonObjRecv.getString("WebPort");

					clientSupport.SetHostPort(Host, Port);

					// The close and reconnect run on a new thread instead of inside this callback.
					new WorkSocketThread().start();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case 1:
			// 通过websocket长链接进行交互
			if (WebSocketOK) {

				// Requires a non-empty command; messages with no "::" or starting with it are
				// dropped. For example "X::hi" gives command "X" and body "hi".
				int separatorIndex = message.indexOf("::");

				if (separatorIndex > 0) {

					String command = message.substring(0, separatorIndex);

					switch (command.hashCode()) {
					case COMMAND.ORDER:
						type = 261;
						break;
					case COMMAND.MSG:
						type = 262;
						break;
					case COMMAND.LOGIN:
						type = 263;
						break;

					}

					// 未知命令不通知
					if (type != 0) {
						this.listener.action(type, message.substring(separatorIndex + 2), 0);
					}

				}

			}

			break;
		}

	}

	public void error(String error) {

	}

	/**
	 * When false, mode 1 messages are ignored entirely.
	 */
	public void SetSupportWebSocket(boolean WebSocketStaus) {

		WebSocketOK = WebSocketStaus;

	}

	public void closeConnect() {
		clientSupport.CloseConnect();
	}

	public void LogOut() {

		clientSupport.CloseConnect();

	}

}
