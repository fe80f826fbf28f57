/*
 * Tests the JSON conversions of OrderModel, SimpleOrderModel and FoodTypeListModel. The inputs are
 * real replies from the server at HJAppConfig.URL, which TestEasyEatApplication points at the
 * loopback backend it starts. Each test reads fields in the server's key names, writes them back
 * through beanToString, and reloads the result into a model. The tests also pin which inputs make
 * stringToBean return null instead of a model.
 */
package com.belvedor.Model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.belvedor.KXSForDeliver.AppDriver;
import com.belvedor.util.HJAppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	/**
	 * Fetches a Deliver page and parses its whole body as one JSON object. The delimiter \A
	 * matches only at the start of input, so next() returns the entire stream. An empty body makes
	 * next() throw NoSuchElementException.
	 */
	private static JSONObject get(String query) throws Exception {
		try (InputStream in = new URL(HJAppConfig.URL + "/APP/Android/Deliver/" + query).openStream()) {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	/** OrderModel reads the server's order detail keys, writes its own keys, and fails (null) on a missing key or a coordinate that is not a number. */
	@Test
	public void orderModelReadsServerDetail() throws Exception {
		JSONObject o = get("GetOrderDetailByOrderId.aspx?orderid=10003");
		OrderModel m = new OrderModel();
		// On success stringToBean returns the same instance, which lets callers chain it.
		assertSame(m, m.stringToBean(o.toString()));
		assertEquals("10003", m.getOrderid());
		assertEquals(o.getString("shopaddress"), m.getTogoAddress());
		assertEquals(o.getString("shoptel"), m.getTogoTel());
		// Key names differ between server and model: ReachTime fills eattime, cardids fills
		// otherRemark, and OrderTotal fills both orderTotal as a number and togoPrice as text.
		assertEquals(o.getString("ReachTime"), m.getEattime());
		assertEquals(o.getString("cardids"), m.getOtherRemark());
		assertEquals(o.getInt("PayMode"), m.getPaymode());
		assertEquals(o.getDouble("paymoney"), m.getPayMoney(), 0);
		assertEquals(o.getDouble("OrderTotal"), m.getOrderTotal(), 0);
		assertEquals(o.getString("OrderTotal"), m.getTogoPrice());
		assertEquals(o.getString("oldprice"), m.getFoodPrice());
		// The server sends coordinates as strings, so the expected value is parsed here the same
		// way the model must parse it.
		assertEquals(Double.parseDouble(o.getString("ulat")), m.getuLat(), 0);
		assertEquals(Double.parseDouble(o.getString("slng")), m.getsLon(), 0);
		JSONObject food = o.getJSONArray("list").getJSONObject(0);
		assertEquals(1, m.list.size());
		assertEquals(food.getString("name"), m.list.get(0).getName());
		assertEquals(food.getInt("count"), m.list.get(0).getCount());

		// beanToString writes the model's own keys, so the output has togoaddress and eattime
		// where the input had shopaddress and ReachTime.
		JSONObject out = new JSONObject(m.beanToString());
		assertEquals(o.getString("shopaddress"), out.getString("togoaddress"));
		assertEquals(o.getString("ReachTime"), out.getString("eattime"));
		// Each food in the written list is stored as a JSON string inside the array, not as an
		// inline object, hence getString(0) followed by a second parse.
		assertEquals(food.getDouble("price"), new JSONObject(out.getJSONArray("list").getString(0)).getDouble("price"), 0);

		// An empty coordinate string becomes 0 rather than a failure, unlike the non-numeric text
		// on the next line.
		m.stringToBean(new JSONObject(o.toString()).put("slat", "").toString());
		assertEquals(0, m.getsLat(), 0);
		assertNull(m.stringToBean(new JSONObject(o.toString()).put("ulat", "北纬30度").toString()));
		// Up to here, every variant was built from a copy of o. This line changes o itself: it
		// sets cardids, which is allowed to be any text, and drops Commission, so the null must
		// come from the missing key.
		o.put("cardids", "放门口").remove("Commission");
		assertNull(m.stringToBean(o.toString()));
		assertNull(m.stringToBean(""));
	}

	/** SimpleOrderModel reads list rows (sendstate) and statistics rows (isfile, delivergivemoney) and round-trips its stored fields. */
	@Test
	public void simpleOrderModelReadsListAndStatisticsRows() throws Exception {
		JSONObject row = get("GetOrderListByUserId.aspx?did=101&pageindex=1&pagesize=10").getJSONArray("orderlist").getJSONObject(0);
		SimpleOrderModel m = new SimpleOrderModel(row, 0);
		assertEquals(row.getString("orderid"), m.getOrderId());
		assertEquals(row.getString("address"), m.getAddress());
		assertEquals(row.getString("totalmoney"), m.getTotalmoney());
		assertEquals(row.getInt("sendstate"), m.getSendstate());
		assertEquals(row.getString("isupdate"), m.getIsupdate());

		// Round-trips through beanToString and compares seven fields of the copy with the
		// original.
		SimpleOrderModel copy = new SimpleOrderModel().stringToBean(m.beanToString());
		assertEquals(m.getOrderId(), copy.getOrderId());
		assertEquals(m.getShopName(), copy.getShopName());
		assertEquals(m.getAddress(), copy.getAddress());
		assertEquals(m.getAddtime(), copy.getAddtime());
		assertEquals(m.getTotalmoney(), copy.getTotalmoney());
		assertEquals(m.getState(), copy.getState());
		assertEquals(m.getIsupdate(), copy.getIsupdate());
		assertNull(copy.stringToBean(null));

		// Checks every statistics row of the page, not just the first. Money is compared within
		// 0.001.
		JSONArray sale = get("GetSaleMoney.aspx?shopid=101&pageindex=1&pagesize=20").getJSONArray("orderlist");
		for (int i = 0; i < sale.length(); i++) {
			SimpleOrderModel s = new SimpleOrderModel(sale.getJSONObject(i), 1);
			assertEquals(sale.getJSONObject(i).getInt("isfile"), s.getIsfile());
			assertEquals(sale.getJSONObject(i).getDouble("delivergivemoney"), s.getDelivergivemoney(), 0.001);
			assertEquals(sale.getJSONObject(i).getString("address"), s.getAddress());
		}
		// A row carrying only orderid still builds a model. Fields whose keys are absent stay null
		// instead of throwing.
		SimpleOrderModel part = new SimpleOrderModel(new JSONObject().put("orderid", "1"), 0);
		assertEquals("1", part.getOrderId());
		assertNull(part.getShopName());
	}

	/** FoodTypeListModel writes inline objects under "foodtypelist", reads them back with typeName in step, keeps them on an empty load. */
	@Test
	public void foodTypeListRoundTrips() throws Exception {
		String json = "{\"foodtypelist\":[{\"name\":\"主食\"},{\"name\":\"汤\"}]}";
		FoodTypeListModel m = new FoodTypeListModel();
		m.stringToBean(json);
		assertArrayEquals(new String[] { "主食", "汤" }, m.typeName);
		// The exact string match pins key order and the inline objects under foodtypelist, in
		// contrast with the string entries OrderModel writes.
		assertEquals(json, m.beanToString());
		FoodTypeListModel copy = new FoodTypeListModel();
		copy.stringToBean(m.beanToString());
		assertArrayEquals(m.typeName, copy.typeName);
		// Loading an empty array leaves the two earlier entries in place, so list.size() is still
		// 2.
		copy.stringToBean("{\"foodtypelist\":[]}");
		assertEquals(2, copy.list.size());
		// add appends to the list and extends typeName in step, giving three names.
		copy.add(new FoodTypeModel().jsonToBean(new JSONObject("{\"name\":\"饮料\"}")));
		assertArrayEquals(new String[] { "主食", "汤", "饮料" }, copy.typeName);
	}
}
