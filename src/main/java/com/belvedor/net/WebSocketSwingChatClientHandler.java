/*
 * Client-side MINA handler for a push connection. Every incoming chunk is appended to a
 * per-session buffer, and the session's attributes decide how that buffer is parsed. While HTTP is
 * set, the buffer is read as one HTTP response and its body is handed to the callback. While KEY
 * is set, the handler waits for the upgrade response, checks its accept value and sets OPEN on
 * success. Once OPEN is set, it decodes WebSocket frames, reassembles text fragments and answers
 * close and ping. The shared support object receives the session when it opens, and its static
 * frame method builds the reply frames.
 */
package com.belvedor.net;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * 推送连接的MINA处理器: 先读HTTP应答(101握手或一次HTTP请求), 再读RFC 6455帧
 */
public class WebSocketSwingChatClientHandler extends IoHandlerAdapter {

	public interface Callback {

		void connected();

		void disconnected();

		void messageReceived(String message);

		void error(String error);
	}

	static final String KEY = "ws.key";// 握手中: Sec-WebSocket-Key
	static final String OPEN = "ws.open";// 握手完成
	static final String HTTP = "ws.http";// HTTP请求中: TRUE, 读完头后为正文长度

	/**
	 * BUF holds one auto-expanding buffer per session that keeps unparsed bytes between reads; MSG
	 * holds the text message being assembled from fragments.
	 */
	private static final String BUF = "ws.buf";
	private static final String MSG = "ws.msg";
	/**
	 * Appended to the handshake key before hashing to compute the accept value the server must
	 * send back.
	 */
	private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

	private final Callback callback;
	private final WebSocketChatClientSupport support;

	public WebSocketSwingChatClientHandler(Callback callback, WebSocketChatClientSupport support) {
		this.callback = callback;
		this.support = support;
	}

	@Override
	public void sessionOpened(IoSession session) {
		// Stored before connected() is called, so the support object already has the session when
		// the callback runs.
		support.session = session;
		callback.connected();
	}

	@Override
	public void sessionClosed(IoSession session) {
		callback.disconnected();
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		callback.error(cause.getMessage());
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		// Created on the first message and reused afterwards; between calls it stays in write
		// mode.
		IoBuffer buf = (IoBuffer) session.getAttribute(BUF);
		if (buf == null) {
			buf = IoBuffer.allocate(1024).setAutoExpand(true);
			session.setAttribute(BUF, buf);
		}
		// Appends the new bytes, then flips so position..limit covers all unread data, including
		// leftovers from earlier reads.
		buf.put((IoBuffer) message).flip();
		try {
			// An HTTP response in progress takes precedence over the WebSocket states and ends
			// this call.
			if (session.containsAttribute(HTTP)) {
				httpAnswer(session, buf);
				return;
			}
			// Handshake and frame parsing run one after the other in a single call, so frame bytes
			// that follow the 101 head in the same chunk are decoded right away.
			if (session.containsAttribute(KEY))
				handshake(session, buf);
			if (session.containsAttribute(OPEN))
				frames(session, buf);
		} finally {
			// compact moves unconsumed bytes to the start and returns to write mode, so a partial
			// head or frame waits for the next read; it runs even if parsing throws.
			buf.compact();
		}
	}

	private void handshake(IoSession session, IoBuffer buf) throws Exception {
		// Null means the blank line has not arrived yet; nothing is consumed and the next read
		// tries again.
		String head = head(buf);
		if (head == null)
			return;
		// The key is removed whatever the outcome, so the response is checked only once.
		String key = (String) session.removeAttribute(KEY);
		// Expected accept value: Base64 of the SHA-1 digest of key plus GUID.
		String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
				.digest((key + GUID).getBytes(StandardCharsets.ISO_8859_1)));
		// The status line's second word must be 101 and the accept header must match exactly; a
		// missing header yields null and fails the check.
		if (head.split(" ")[1].equals("101") && accept.equals(field(head, "Sec-WebSocket-Accept"))) {
			session.setAttribute(OPEN, Boolean.TRUE);
		} else {
			// Reports only the status line, up to its first CR, then drops the connection.
			callback.error(head.substring(0, head.indexOf('\r')));
			session.closeNow();
		}
	}

	private void httpAnswer(IoSession session, IoBuffer buf) {
		// HTTP holds TRUE until the head is parsed, then the body length as an Integer, so a body
		// split over several reads resumes at the length check.
		Object length = session.getAttribute(HTTP);
		if (!(length instanceof Integer)) {
			String head = head(buf);
			if (head == null)
				return;
			String l = field(head, "Content-Length");
			// Without Content-Length the body is whatever follows the head in this read; for
			// example, 120 bytes left gives a 120-byte body.
			length = l == null ? buf.remaining() : Integer.parseInt(l);
			session.setAttribute(HTTP, length);
		}
		// Waits until the whole body is buffered.
		if (buf.remaining() < (Integer) length)
			return;
		byte[] body = new byte[(Integer) length];
		buf.get(body);
		// Removing HTTP ends the response; later messages fall through to the WebSocket states.
		session.removeAttribute(HTTP);
		callback.messageReceived(new String(body, StandardCharsets.UTF_8));
	}

	private void frames(IoSession session, IoBuffer buf) throws Exception {
		// Each pass consumes one whole frame or returns, leaving a partial frame in the buffer.
		while (buf.remaining() >= 2) {
			// Absolute gets peek at the header without moving position until the whole frame is
			// known to be present.
			int p = buf.position(), b0 = buf.get(p) & 0xff;
			long len = buf.get(p + 1) & 0x7f;
			// Header size is 2 bytes, plus 2 for a 16-bit length (code 126) or plus 8 for a 64-bit
			// length (code 127); no masking key is read.
			int h = len == 126 ? 4 : len == 127 ? 10 : 2;
			if (buf.remaining() < h)
				return;
			if (len == 126)
				len = buf.getUnsignedShort(p + 2);
			else if (len == 127)
				len = buf.getLong(p + 2);
			// Example: header 0x81 0x05 followed by 5 bytes gives h 2 and len 5, so 7 buffered
			// bytes are needed.
			if (buf.remaining() - h < len)
				return;
			byte[] data = new byte[(int) len];
			buf.position(p + h);
			buf.get(data);
			// FIN is the top bit of the first byte; the opcode is its low four bits.
			frame(session, (b0 & 0x80) != 0, b0 & 0x0f, data);
		}
	}

	private void frame(IoSession session, boolean fin, int opcode, byte[] data) throws Exception {
		// Opcode 1 starts a new message and falls through to the continuation case to append its
		// own payload.
		switch (opcode) {
		case 1:// 文本
			session.setAttribute(MSG, new ByteArrayOutputStream());
		case 0:// 后续分片
			ByteArrayOutputStream msg = (ByteArrayOutputStream) session.getAttribute(MSG);
			msg.write(data);
			// The fragments are decoded as UTF-8 only once FIN arrives, so a multi-byte character
			// split across fragments still decodes correctly.
			if (fin) {
				session.removeAttribute(MSG);
				callback.messageReceived(new String(msg.toByteArray(), StandardCharsets.UTF_8));
			}
			break;
		case 8:// 关闭
			// Echoes the close payload in a close frame and closes the session once that frame is
			// written.
			session.write(WebSocketChatClientSupport.frame(8, data));
			session.closeOnFlush();
			break;
		case 9:// ping
			// Answers a ping with a pong carrying the same payload; any other opcode is ignored.
			session.write(WebSocketChatClientSupport.frame(10, data));
			break;
		}
	}

	// 读出到空行为止的HTTP头, 不全时返回null
	private static String head(IoBuffer buf) {
		// Scans from position for CRLF CRLF; the bound i + 3 < limit keeps all four reads in
		// range.
		for (int i = buf.position(); i + 3 < buf.limit(); i++) {
			if (buf.get(i) == '\r' && buf.get(i + 1) == '\n' && buf.get(i + 2) == '\r' && buf.get(i + 3) == '\n') {
				// Consumes the head including the blank line, leaving any body or frames at
				// position.
				byte[] b = new byte[i + 4 - buf.position()];
				buf.get(b);
				return new String(b, StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	/**
	 * Matches the header name case-insensitively and trims both name and value; the first match
	 * wins, and null means absent.
	 */
	private static String field(String head, String name) {
		for (String line : head.split("\r\n")) {
			int c = line.indexOf(':');
			if (c > 0 && line.substring(0, c).trim().equalsIgnoreCase(name))
				return line.substring(c + 1).trim();
		}
		return null;
	}

}
