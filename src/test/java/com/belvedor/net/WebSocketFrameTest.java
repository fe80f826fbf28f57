/*
 * Plain JUnit tests, with no Robolectric runner, that play the server side of a WebSocket against
 * WebSocketChatClientSupport over a loopback socket. In setup, the client opens TCP, its connected
 * callback starts the handshake, and the test reads the raw request headers. The test then replies
 * with hand-built bytes from answer, frame and concat, and reads the client's masked frames with
 * clientFrame. The callback turns every event into a string on a queue, and expect takes those
 * strings in order, so each assertion also checks the order of events.
 */
package com.belvedor.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebSocketFrameTest {

	/**
	 * Filled from the client's callback threads and drained in order by expect.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private ServerSocket server;
	private Socket peer;
	private DataInputStream in;
	private OutputStream out;
	private WebSocketChatClientSupport client;
	private String request;

	@Before
	public void connect() throws Exception {
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		client = new WebSocketChatClientSupport(new WebSocketSwingChatClientHandler.Callback() {
			public void connected() {
				events.add("connected");
				// The handshake request is sent only from the connected callback, after TCP is up.
				// The header read in connect depends on this.
				client.connectWebSocket();
			}

			public void disconnected() {
				events.add("disconnected");
			}

			public void messageReceived(String message) {
				events.add("message:" + message);
			}

			public void error(String error) {
				events.add("error:" + error);
			}
		});
		assertTrue(client.connect("name=zhangsan", false, "127.0.0.1", String.valueOf(server.getLocalPort())));
		// The backlog of 1 holds the client's connection until this accept.
		peer = server.accept();
		peer.setTcpNoDelay(true);
		// The 10 second read timeout turns a missing byte into a test failure instead of a hang.
		peer.setSoTimeout(10000);
		in = new DataInputStream(peer.getInputStream());
		out = peer.getOutputStream();
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		// Reading one byte at a time consumes nothing past the blank line that ends the headers.
		while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n"))
			head.write(in.read());
		request = head.toString("ISO-8859-1");
		expect("connected");
	}

	@After
	public void close() throws Exception {
		client.CloseConnect();
		peer.close();
		server.close();
	}

	/** The opening request; a 101 with a wrong Sec-WebSocket-Accept is an error that ends the session; no sending before the handshake. */
	@Test
	public void wrongAcceptClosesSession() throws Exception {
		// The request line targets /WebSocket.aspx, and the cookie string given to connect arrives
		// as a Cookie header.
		assertTrue(request, request.startsWith("GET /WebSocket.aspx HTTP/1.1\r\n"));
		for (String h : new String[] { "Upgrade: websocket", "Connection: Upgrade", "Sec-WebSocket-Version: 13", "Cookie: name=zhangsan" })
			assertTrue(h, request.contains(h + "\r\n"));
		// Sending before the handshake completes returns null.
		assertNull(client.SendMessage("too early"));
		// The accept value is computed from the wrong key, so the client must reject the 101
		// reply.
		write(answer(accept("not-the-key")));
		expect("error:HTTP/1.1 101 Switching Protocols");
		expect("disconnected");
		// -1 shows the client closed the TCP connection after the failure.
		assertEquals(-1, in.read());
	}

	/** Frames split across reads, several in one read, 16-bit length, a fragmented text with a ping inside, a masked send, and close. */
	@Test
	public void framesAfterHandshake() throws Exception {
		Matcher key = Pattern.compile("Sec-WebSocket-Key: (\\S+)").matcher(request);
		assertTrue(key.find());
		// The handshake reply and the first frame go out in one write, so the client must treat
		// the bytes after the header as frame data.
		write(concat(answer(accept(key.group(1))), frame(0x81, "first")));
		expect("message:first");
		// One byte per write, with pauses, forces the client to reassemble a frame split across
		// many reads.
		for (byte b : frame(0x81, "split")) {
			write(new byte[] { b });
			Thread.sleep(10);
		}
		expect("message:split");
		char[] c = new char[300];
		Arrays.fill(c, 'c');
		byte[] longFrame = frame(0x81, new String(c));
		// 300 bytes exceed 125, so the length takes the 16-bit form: 126 followed by 0x01 0x2C,
		// for a frame of 304 bytes.
		assertEquals(126, longFrame[1]);
		// The third part ends after 0x81, 126, 0x01, cutting the 16-bit length in half, so the
		// client must wait for the rest.
		write(concat(frame(0x81, "a"), frame(0x81, "b"), Arrays.copyOf(longFrame, 3)));
		expect("message:a");
		expect("message:b");
		write(Arrays.copyOfRange(longFrame, 3, longFrame.length));
		expect("message:" + new String(c));
		// Text starts as a non-final 0x01 and ends with the final continuation 0x80. The ping 0x89
		// sits between them, yet "Hello" arrives as one message.
		write(concat(frame(0x01, "Hel"), frame(0x89, "p"), frame(0x80, "lo")));
		expect("message:Hello");
		// The client answers the ping with a pong (0x8A) that echoes its payload.
		assertArrayEquals(new byte[] { 'p' }, clientFrame(0x8A));
		assertNotNull(client.SendMessage("GPS {}"));
		assertArrayEquals("GPS {}".getBytes(StandardCharsets.UTF_8), clientFrame(0x81));
		// An empty, unmasked close frame from the server.
		write(new byte[] { (byte) 0x88, 0 });
		expect("disconnected");
		// The client replies with an empty close frame before closing TCP.
		assertEquals(0, clientFrame(0x88).length);
		assertEquals(-1, in.read());
	}

	private void expect(String event) throws InterruptedException {
		assertEquals(event, events.poll(10, TimeUnit.SECONDS));
	}

	private void write(byte[] b) throws Exception {
		out.write(b);
		out.flush();
	}

	/** Reads one frame the client sent: checks its first byte and the mask bit, returns the unmasked payload. */
	private byte[] clientFrame(int first) throws Exception {
		// Reads only the 7-bit length, so it handles payloads under 126 bytes. The four mask bytes
		// are applied cyclically through i & 3.
		assertEquals(first, in.readUnsignedByte());
		int len = in.readUnsignedByte();
		assertTrue("masked", (len & 0x80) != 0);
		byte[] mask = new byte[4], data = new byte[len & 0x7f];
		in.readFully(mask);
		in.readFully(data);
		for (int i = 0; i < data.length; i++)
			data[i] ^= mask[i & 3];
		return data;
	}

	/**
	 * The accept value is the Base64 of the SHA-1 of the key plus the fixed GUID, as the WebSocket
	 * protocol defines.
	 */
	private static String accept(String key) throws Exception {
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
				.digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
	}

	private static byte[] answer(String accept) {
		return ("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
				+ accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * Builds an unmasked server frame. The 16-bit branch covers lengths up to 65535, and
	 * write(int) keeps only the low 8 bits, so 300 is written as 1 and then 44.
	 */
	private static byte[] frame(int first, String text) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(first);
		if (data.length < 126) {
			b.write(data.length);
		} else {
			b.write(126);
			b.write(data.length >> 8);
			b.write(data.length);
		}
		b.write(data, 0, data.length);
		return b.toByteArray();
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (byte[] p : parts)
			b.write(p, 0, p.length);
		return b.toByteArray();
	}
}
