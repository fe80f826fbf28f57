/*
 * Tests what HttpManager passes back to its HttpRequestListener. The listener helper stores the
 * result code, body and tag in an AtomicReference, and waitFor polls until that reference is set.
 * A 200 reply comes back as 260, while a 404 or a refused connection comes back as 258, and the
 * caller's tag is returned unchanged in every case. The Chinese-text test checks that GET query
 * values and POST form values reach the server unaltered.
 */
package com.belvedor.net;

import static com.belvedor.KXSForDeliver.AppDriver.app;
import static com.belvedor.KXSForDeliver.AppDriver.backend;
import static com.belvedor.KXSForDeliver.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvedor.util.HJAppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

	/** A 200 comes back as 260 with the body and the caller's tag; a 404 and a closed port as 258 with the tag. */
	@Test
	public void answersCarryCodeBodyAndTag() throws Exception {
		Object[] ok = get("APP/Android/deliver/GetOrderDetailByOrderId.aspx?", params("orderid", "10001"), 8);
		assertEquals(260, ok[0]);
		assertEquals("知味观(湖滨店)", new JSONObject((String) ok[1]).getString("shopname"));
		assertEquals(8, ok[2]);
		Object[] missing = get("/APP/Android/deliver/NoSuchPage.aspx?", params("orderid", "10001"), 7);
		assertEquals(258, missing[0]);
		assertEquals(7, missing[2]);
		String url = HJAppConfig.URL;
		int port;
		// Binding port 0 and closing at once yields a port that nothing listens on, so the request
		// is refused.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		// HJAppConfig.URL is a shared static. The finally block restores it even if postRequest
		// throws, so later requests use the real server again.
		HJAppConfig.URL = "http://127.0.0.1:" + port;
		AtomicReference<Object[]> reply = new AtomicReference<Object[]>();
		try {
			new HttpManager(listener(reply), app(), "APP/Android/deliver/setprofit.aspx?", params("orderid", "10001"), 2, 10).postRequest();
		} finally {
			HJAppConfig.URL = url;
		}
		// The failure is reported asynchronously, after the URL has already been restored.
		waitFor(() -> reply.get() != null);
		assertEquals(258, reply.get()[0]);
		assertEquals(10, reply.get()[2]);
	}

	/** Chinese text and reserved characters reach the server intact by GET (search key) and POST (form). */
	@Test
	public void chineseParamsArriveIntact() throws Exception {
		HashMap<String, String> search = params("did", "101");
		search.put("searchkey", "知味观");
		JSONArray rows = new JSONObject((String) get("APP/Android/Deliver/GetOrderListByUserId.aspx?", search, 0)[1]).getJSONArray("orderlist");
		// Exactly three of rider 101's orders match the search key, and each must start with it.
		assertEquals(3, rows.length());
		for (int i = 0; i < rows.length(); i++)
			assertTrue(rows.getJSONObject(i).getString("shopname").startsWith("知味观"));
		HashMap<String, String> profit = params("orderid", "10002");
		profit.put("profit", "3");
		// The characters &, =, + and space would split or alter the form field unless they are
		// encoded.
		profit.put("togoremark", "少辣&多醋=好 +1");
		AtomicReference<Object[]> reply = new AtomicReference<Object[]>();
		new HttpManager(listener(reply), app(), "/App/Android/deliver/setprofit.aspx?", profit, 2, 7).postRequest();
		waitFor(() -> reply.get() != null);
		assertEquals(260, reply.get()[0]);
		// The reply only reports 260, so the stored order on the backend is what proves the text
		// arrived intact.
		assertEquals("少辣&多醋=好 +1", backend().order("10002").getString("togoremark"));
	}

	private static Object[] get(String path, HashMap<String, String> params, int tag) {
		AtomicReference<Object[]> reply = new AtomicReference<Object[]>();
		// Blocks through waitFor until the listener fires, then returns {code, body, tag}.
		new HttpManager(listener(reply), app(), path, params, 2, tag).getRequeest();
		waitFor(() -> reply.get() != null);
		return reply.get();
	}

	private static HttpRequestListener listener(AtomicReference<Object[]> reply) {
		// The array order is code, body, tag, which the callers index as 0, 1 and 2.
		return (code, body, tag) -> reply.set(new Object[] { code, body, tag });
	}

	private static HashMap<String, String> params(String key, String value) {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put(key, value);
		return p;
	}
}
