/*
 * Keeps one MINA TCP connection to a host and port. On it the class either sends a plain HTTP GET
 * or performs a WebSocket handshake, then sends masked text frames. connect opens the socket and
 * installs a WebSocketSwingChatClientHandler, which sets session and handles the replies, so
 * connectHTTP and connectWebSocket need that session first. CloseConnect drops the session and
 * disposes the connector on a separate thread, and the next connect waits for that thread.
 */
package com.belvedor.net;

import com.belvedor.util.HJAppConfig;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * 推送连接: MINA的TCP会话, 其上建立WebSocket(RFC 6455)或发一次HTTP请求
 */
public class WebSocketChatClientSupport {

	private static final SecureRandom RANDOM = new SecureRandom();

	private static final int CONNECT_TIMEOUT = 10000;

	private final WebSocketSwingChatClientHandler.Callback callback;

	private NioSocketConnector connector;

	volatile IoSession session;// 由处理器的sessionOpened设置

	private Thread closing;// 上一个连接的释放

	private String cookie;
	private String host;
	private String port;

	public WebSocketChatClientSupport(WebSocketSwingChatClientHandler.Callback callback) {
		this.callback = callback;
	}

	public boolean connect(String cookie, boolean useSsl, String host, String port) {
		if (closing != null) {
			// 等上一个连接的回调做完, 免得它关掉新连接
			try {
				closing.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		this.cookie = cookie;
		SetHostPort(host, port);
		connector = new NioSocketConnector();
		connector.setConnectTimeoutMillis(CONNECT_TIMEOUT);
		connector.setHandler(new WebSocketSwingChatClientHandler(callback, this));
		// port must be a decimal number; otherwise Integer.parseInt throws NumberFormatException.
		ConnectFuture future = connector.connect(new InetSocketAddress(host, Integer.parseInt(port)));
		// A timeout or a failed connect leads to CloseConnect, which releases the connector.
		if (future.awaitUninterruptibly(CONNECT_TIMEOUT) && future.isConnected())
			return true;
		CloseConnect();
		return false;
	}

	public void SetHostPort(String host, String port) {
		this.host = host;
		this.port = port;
	}

	public boolean GetConnectState() {
		// Read once into a local because session is volatile and could be cleared between the null
		// check and isConnected.
		IoSession s = session;
		return s != null && s.isConnected();
	}

	public void CloseConnect() {
		IoSession s = session;
		NioSocketConnector c = connector;
		// The fields are cleared before closing, so GetConnectState and SendMessage see no session
		// at once.
		session = null;
		connector = null;
		if (s != null)
			s.closeNow();
		if (c != null) {
			// 可能在MINA的IO线程里被调用(断开回调), 在那里dispose会死锁; dispose(true)等IO线程做完回调
			closing = new Thread(() -> c.dispose(true));
			closing.start();
		}
	}

	// 向主服务器发HTTP请求, 应答正文交给messageReceived
	public void connectHTTP() {
		session.setAttribute(WebSocketSwingChatClientHandler.HTTP, Boolean.TRUE);
		request("");
	}

	// WebSocket握手, 101应答由处理器检查
	public void connectWebSocket() {
		byte[] k = new byte[16];
		RANDOM.nextBytes(k);
		// 16 random bytes encode to a 24-character Base64 key, as RFC 6455 requires; it is stored
		// on the session so the handler can check the reply against it.
		String key = Base64.getEncoder().encodeToString(k);
		session.setAttribute(WebSocketSwingChatClientHandler.KEY, key);
		request("Upgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Key: " + key
				+ "\r\nSec-WebSocket-Version: 13\r\n");
	}

	private void request(String headers) {
		// The Host header carries the port stored by SetHostPort, the Cookie header is left out
		// when cookie is null, and the final blank line ends the header block.
		String text = "GET " + HJAppConfig.DEFAULTWEBSOCKETPAGE + " HTTP/1.1\r\nHost: " + host + ":" + port
				+ "\r\n" + headers + (cookie == null ? "" : "Cookie: " + cookie + "\r\n") + "\r\n";
		session.write(IoBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)));
	}

	public WriteFuture SendMessage(String message) {
		IoSession s = session;
		// Returns null without writing unless the handler has marked the session OPEN.
		if (s == null || !s.isConnected() || !s.containsAttribute(WebSocketSwingChatClientHandler.OPEN))
			return null;
		return s.write(frame(1, message.getBytes(StandardCharsets.UTF_8)));
	}

	// 客户端帧: FIN, 带随机掩码
	static IoBuffer frame(int opcode, byte[] data) {
		int n = data.length;
		// 14 bytes cover the largest header: 2 base bytes, an 8-byte length and the 4-byte mask.
		IoBuffer b = IoBuffer.allocate(14 + n);
		b.put((byte) (0x80 | opcode));
		// For opcode 1, a 5-byte payload gives 0x81 0x85; 300 bytes give 0x81 0xFE followed by the
		// two-byte length 300; 70000 bytes give 0xFF followed by an eight-byte length. The 0x80
		// bit marks the payload as masked.
		if (n < 126) {
			b.put((byte) (0x80 | n));
		} else if (n < 65536) {
			b.put((byte) (0x80 | 126));
			b.putShort((short) n);
		} else {
			b.put((byte) 0xff);
			b.putLong(n);
		}
		byte[] mask = new byte[4];
		RANDOM.nextBytes(mask);
		b.put(mask);
		for (int i = 0; i < n; i++)
			b.put((byte) (data[i] ^ mask[i & 3]));
		// flip sets the limit to the bytes written, so the unused part of the 14-byte reserve is
		// not sent.
		return b.flip();
	}

}
