// Stand-in for the app's backend server (HTTP API, pages, APK, push WebSocket), which can't be had; loopback only.
package com.belvedor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Everything is held in memory as JSON read from the backend-data.json resource, so changes last
 * only until the process ends. The HTTP and WebSocket servers bind free loopback ports, unlike a
 * deployed backend that keeps its data and listens at a fixed address.
 */
public class BackendStandIn {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

	private final JSONObject data;
	private final JSONArray riders, orders, records;
	private final Map<String, WebSocket> online = new HashMap<String, WebSocket>();
	private final Map<String, Integer> shownCount = new HashMap<String, Integer>();
	private HttpServer http;
	private PushServer push;

	private BackendStandIn(JSONObject data) throws JSONException {
		this.data = data;
		riders = data.getJSONArray("riders");
		orders = data.getJSONArray("orders");
		records = data.getJSONArray("records");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			fill(o, at(o));
		}
		for (int i = 0; i < records.length(); i++) {
			JSONObject r = records.getJSONObject(i);
			r.put("addtime", at(r).format(TIME));
		}
	}

	public static BackendStandIn start() throws Exception {
		BackendStandIn s = new BackendStandIn(new JSONObject(new String(readAll(
				BackendStandIn.class.getResourceAsStream("/backend-data.json")), StandardCharsets.UTF_8)));
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.http.createContext("/", s::handle);
		s.http.start();
		s.push = new PushServer(s);
		s.push.start();
		if (!s.push.started.await(10, TimeUnit.SECONDS)) throw new IOException("WebSocket server did not start");
		return s;
	}

	public static void main(String[] args) throws Exception {
		BackendStandIn s = start();
		System.out.println("HTTP http://127.0.0.1:" + s.httpPort() + "  WebSocket ws://127.0.0.1:" + s.webSocketPort() + "/WebSocket.aspx");
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int webSocketPort() {
		return push.getPort();
	}

	public void stop() {
		http.stop(0);
		try {
			push.stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public synchronized JSONObject rider(String name) {
		return find(riders, "name", name);
	}

	public synchronized JSONObject order(String orderId) {
		return find(orders, "orderid", orderId);
	}

	/** Dispatcher: a new order for rider "did" or open to group "gid"; returns its id. */
	public synchronized String addOrder(JSONObject order) throws JSONException {
		long id = 0;
		for (int i = 0; i < orders.length(); i++) id = Math.max(id, Long.parseLong(orders.getJSONObject(i).getString("orderid")));
		order.put("orderid", String.valueOf(id + 1));
		fill(order, order.has("daysAgo") ? at(order) : LocalDateTime.now().withNano(0));
		orders.put(order);
		if (order.getString("did").length() > 0) {
			pushCounts();
		} else {
			for (Map.Entry<String, WebSocket> e : online.entrySet())
				if (rider(e.getKey()).getString("gid").equals(order.getString("gid"))) e.getValue().send("MSG::{\"msgtype\":0}");
		}
		return order.getString("orderid");
	}

	/** Accounts: books a money record ("did", "daysAgo", "time", "money", "text") for a rider. */
	public synchronized void addRecord(JSONObject record) throws JSONException {
		records.put(record.put("addtime", at(record).format(TIME)));
	}

	/** Dispatcher edits an order's details: flags it updated and tells its rider. */
	public synchronized void changeOrder(String orderId, String key, String value) throws JSONException {
		JSONObject o = order(orderId);
		o.put(key, value);
		o.put("isupdate", "1");
		WebSocket ws = online.get(nameOf(o.getString("did")));
		if (ws != null) {
			JSONObject m = new JSONObject();
			m.put("msgtype", 1);
			m.put("msg", "订单" + orderId + "信息有变动");
			m.put("orderid", orderId);
			ws.send("MSG::" + m);
		}
	}

	// ---- data

	private static LocalDateTime at(JSONObject o) {
		// Seed records give daysAgo and time instead of a stored timestamp, so their dates follow
		// the current day: daysAgo 3 with time 09:30 gives three days before today at 09:30, and a
		// missing time means 12:00.
		return LocalDate.now().minusDays(o.optInt("daysAgo")).atTime(LocalTime.parse(o.optString("time", "12:00")));
	}

	/** Completes an order record: shop, defaults, dates and the money figures derived from its items. */
	private void fill(JSONObject o, LocalDateTime added) throws JSONException {
		JSONObject shop = data.getJSONObject("shops").optJSONObject(o.optString("shop"));
		if (shop != null) {
			copy(shop, o, true);
			o.put("shopid", o.getString("shop"));
		}
		copy(data.getJSONObject("orderDefaults"), o, false);
		o.remove("shop");
		o.remove("daysAgo");
		o.remove("time");
		o.put("addtime", added.format(TIME));
		if (!o.has("ReachTime")) o.put("ReachTime", added.plusMinutes(45).format(HM));
		JSONArray list = o.getJSONArray("list");
		double food = 0;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.length(); i++) {
			JSONObject f = list.getJSONObject(i);
			food += f.getDouble("price") * f.getInt("count");
			sb.append(i > 0 ? "," : "").append(f.getString("name")).append("x").append(f.getInt("count"));
		}
		double total = round(food + o.getDouble("sentmoney"));
		o.put("foodinorderString", sb.toString());
		o.put("oldprice", money(food));
		o.put("OrderTotal", round(food));
		o.put("totalmoney", total);
		o.put("paymoney", o.getInt("paystate") == 1 ? total : 0);
	}

	private static void copy(JSONObject from, JSONObject to, boolean overwrite) throws JSONException {
		for (Iterator<String> it = from.keys(); it.hasNext();) {
			String k = it.next();
			if (overwrite || !to.has(k)) to.put(k, from.get(k) instanceof JSONArray ? new JSONArray(from.get(k).toString()) : from.get(k));
		}
	}

	private JSONObject riderById(String id) {
		return find(riders, "userid", id);
	}

	/** The first record whose key holds the value, or null. */
	private static JSONObject find(JSONArray records, String key, String value) {
		for (int i = 0; i < records.length(); i++)
			if (records.optJSONObject(i).optString(key).equals(value)) return records.optJSONObject(i);
		return null;
	}

	private String nameOf(String riderId) {
		JSONObject r = riderById(riderId);
		return r == null ? null : r.optString("name");
	}

	/** The rider's orders, newest first; "did" "" lists the open orders. */
	private List<JSONObject> ordersOf(String did) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < orders.length(); i++)
			if (orders.getJSONObject(i).getString("did").equals(did)) l.add(orders.getJSONObject(i));
		l.sort((a, b) -> b.optString("addtime").compareTo(a.optString("addtime")));
		return l;
	}

	private int newOrderCount(JSONObject rider) throws JSONException {
		int n = 0;
		for (JSONObject o : ordersOf(rider.getString("userid")))
			if (o.getInt("sendstate") == 0) n++;
		return n;
	}

	private static LocalDate day(String s, LocalDate dflt) {
		if (s == null || s.trim().isEmpty()) return dflt;
		String[] p = s.trim().split("[ T]")[0].split("[-/]");
		return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	// ---- push (called by PushServer)

	synchronized void login(WebSocket ws, String name, String md5) throws JSONException {
		JSONObject r = rider(name);
		if (r == null || md5 == null || !md5(r.getString("password")).equalsIgnoreCase(md5)) {
			ws.send("Login::{\"state\":0}");
			return;
		}
		WebSocket old = online.put(name, ws);
		if (old != null && old != ws) {
			old.send("Login::{\"state\":-2}");
			old.close();
		}
		ws.setAttachment(name);
		int n = newOrderCount(r);
		shownCount.put(name, n);
		JSONObject m = new JSONObject();
		m.put("state", 1);
		m.put("userid", r.getInt("userid"));
		m.put("name", r.getString("truename"));
		for (String k : new String[] { "gid", "cityid", "workstate", "havenotice", "jobstate" }) m.put(k, r.get(k));
		m.put("newordercount", n);
		ws.send("Login::" + m);
	}

	synchronized void closed(WebSocket ws) {
		String name = ws.getAttachment();
		if (name != null && online.get(name) == ws) online.remove(name);
	}

	synchronized void gps(WebSocket ws, JSONObject g) throws JSONException {
		String name = ws.getAttachment();
		if (name == null) return;
		rider(name).put("lng", g.get("lng")).put("lat", g.get("lat"));
	}

	/** ORDER::{"newordercount":n} to each signed-in rider whose count changed. */
	private void pushCounts() throws JSONException {
		for (Map.Entry<String, WebSocket> e : online.entrySet()) {
			int n = newOrderCount(rider(e.getKey()));
			Integer shown = shownCount.put(e.getKey(), n);
			if (shown == null || shown != n) e.getValue().send("ORDER::{\"newordercount\":" + n + "}");
		}
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
		Map<String, String> p = new HashMap<String, String>();
		params(ex.getRequestURI().getRawQuery(), p);
		params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
		String type = "text/html; charset=utf-8";
		byte[] body;
		int code = 200;
		try {
			if (name.equals("kxsfordeliver.apk")) {
				// The APK download is fixed-length filler bytes made here, not an installable
				// package like the one a real update download serves.
				body = new byte[2048];
				for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31 + 7);
				type = "application/vnd.android.package-archive";
			} else {
				Object a = answer(name.endsWith(".aspx") ? name.substring(0, name.length() - 5) : name, p);
				if (a instanceof JSONObject) type = "application/json; charset=utf-8";
				if (a == null) {
					code = 404;
					a = "not found";
				}
				body = a.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			code = 500;
			body = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static void params(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static JSONObject result(int state, String msg) throws JSONException {
		JSONObject r = new JSONObject().put("state", state);
		return msg == null ? r : r.put("msg", msg);
	}

	private synchronized Object answer(String name, Map<String, String> p) throws JSONException {
		JSONObject o = order(p.get("orderid"));
		JSONObject r = riderById(p.get("did"));
		switch (name) {
		case "getorderlistbyuserid":
			return orderList(p);
		case "getorderdetailbyorderid":
			return o == null ? result(0, "订单不存在") : new JSONObject(o.toString());
		case "saveorderstate": {
			int to = Integer.parseInt(p.get("state"));
			if (o == null || !o.getString("did").equals(p.get("did")) || to != o.getInt("sendstate") + 1 || to > 3)
				return result(0, "订单状态不能这样更改");
			o.put("sendstate", to);
			if (to == 3) o.put("state", 3);
			reachTime(o, p);
			pushCounts();
			return result(1, null);
		}
		case "deliverreceiveorder":
			if (o == null || r == null) return result(0, "订单不存在");
			if (o.getString("did").length() > 0) return result(0, "该订单已被其他配送员接走");
			o.put("did", p.get("did"));
			o.put("sendstate", 1);
			reachTime(o, p);
			return result(1, null);
		case "readupademsg":
			if (o == null) return result(0, "订单不存在");
			o.put("isupdate", "0");
			return result(1, null);
		case "setprofit":
			if (o == null || !p.getOrDefault("profit", "").matches("-?\\d+(\\.\\d+)?")) return result(0, "利润须为数字");
			o.put("profit", Double.parseDouble(p.get("profit")));
			o.put("togoremark", p.getOrDefault("togoremark", ""));
			return result(1, null);
		case "deliverstate":
		case "deliverworkstate": {
			String s = p.getOrDefault("state", "");
			boolean duty = name.equals("deliverstate");
			if (r == null || !(duty ? s.matches("[01]") : s.matches("[1-4]0"))) return result(0, "状态无效");
			r.put(duty ? "workstate" : "jobstate", Integer.parseInt(s));
			return result(1, null);
		}
		case "resetpassword":
			if (r == null || !r.getString("password").equals(p.get("oldpassword"))) return result(0, "原密码错误");
			if (p.getOrDefault("newpassword", "").isEmpty()) return result(0, "新密码不能为空");
			r.put("password", p.get("newpassword"));
			return result(1, null);
		case "getuserinfo": {
			r = riderById(p.get("userid"));
			if (r == null) return result(0, "用户不存在");
			int day = 0, month = 0;
			LocalDate today = LocalDate.now();
			for (JSONObject x : ordersOf(p.get("userid"))) {
				LocalDate d = day(x.getString("addtime"), null);
				if (d.equals(today)) day++;
				if (d.getYear() == today.getYear() && d.getMonth() == today.getMonth()) month++;
			}
			return result(1, null).put("usermoney", r.getDouble("balance")).put("dayordercount", day).put("mounthordercount", month);
		}
		case "checkupdate":
			return result(data.getString("version").equals(p.get("version")) ? 0 : 1, null);
		case "getsalemoney":
			return saleMoney(p);
		case "accountrecords":
			return accountRecords(p);
		case "deliverreg":
			return page("配送员注册", "请携带身份证到站点办理配送员注册。");
		case "delivernotice":
		{
			int open = 0;
			for (JSONObject x : ordersOf("")) open += r != null && x.getString("gid").equals(r.getString("gid")) ? 1 : 0;
			return page("配送员公告", r == null ? "暂无公告。" : r.getString("truename") + "，您的群组有" + open + "个订单等待接单。");
		}
		default:
			return null;
		}
	}

	private static String page(String title, String text) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + text + "</p></body></html>";
	}

	private static void reachTime(JSONObject o, Map<String, String> p) throws JSONException {
		if (p.containsKey("interval"))
			o.put("ReachTime", LocalDateTime.now().plusMinutes(Long.parseLong(p.get("interval"))).format(HM));
	}

	/** page = the requested page (from 1), total = number of pages, orderlist = that page's rows. */
	private static JSONObject paged(List<JSONObject> rows, Map<String, String> p) throws JSONException {
		int size = Integer.parseInt(p.getOrDefault("pagesize", "10")), index = Integer.parseInt(p.getOrDefault("pageindex", "1"));
		JSONArray a = new JSONArray();
		for (int i = Math.max(0, (index - 1) * size); i < Math.min(rows.size(), index * size); i++) a.put(rows.get(i));
		return new JSONObject().put("page", index).put("total", (rows.size() + size - 1) / size).put("orderlist", a);
	}

	private JSONObject row(JSONObject o, boolean sale) throws JSONException {
		JSONObject r = new JSONObject();
		for (String k : new String[] { "orderid", "shopname", "address", "addtime", "state", "isupdate" }) r.put(k, o.get(k));
		r.put("totalmoney", money(o.getDouble("totalmoney")));
		if (!sale) return r.put("sendstate", o.getInt("sendstate"));
		return r.put("isfile", o.getInt("isfile")).put("delivergivemoney",
				o.getInt("sendstate") == 3 && o.getInt("paystate") == 0 ? o.getDouble("totalmoney") : 0);
	}

	private JSONObject orderList(Map<String, String> p) throws JSONException {
		boolean group = !p.containsKey("did");
		String state = p.getOrDefault("state", "-1"), key = p.getOrDefault("searchkey", ""), city = p.get("cityid");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : ordersOf(group ? "" : p.get("did"))) {
			if (group && !o.getString("gid").equals(p.get("gid"))) continue;
			if (city != null && !city.isEmpty() && !o.getString("cityid").equals(city)) continue;
			if (!state.equals("-1") && !state.equals(o.getString("sendstate"))) continue;
			if (!key.isEmpty() && !(o.getString("orderid").contains(key) || o.getString("shopname").contains(key) || o.getString("address").contains(key))) continue;
			rows.add(row(o, false));
		}
		return paged(rows, p);
	}

	private JSONObject saleMoney(Map<String, String> p) throws JSONException {
		LocalDate from = day(p.get("starttime"), LocalDate.MIN), to = day(p.get("endtime"), LocalDate.MAX);
		String state = p.get("state"), pay = p.get("paymode");
		double total = 0, fee = 0, nopay = 0, commission = 0, advance = 0;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : ordersOf(p.getOrDefault("shopid", ""))) {
			LocalDate d = day(o.getString("addtime"), null);
			if (d.isBefore(from) || d.isAfter(to)) continue;
			if (state != null && !state.equals(o.getString("state"))) continue;
			// paymode 4: cash on delivery; any other value (the app sends 5): paid online
			if (pay != null && (o.getInt("PayMode") == 4) != pay.equals("4")) continue;
			total += o.getDouble("totalmoney");
			fee += o.getDouble("sentmoney");
			nopay += o.getInt("paystate") == 0 ? o.getDouble("totalmoney") : 0;
			commission += o.getDouble("Commission");
			advance += o.getDouble("Advance");
			rows.add(row(o, true));
		}
		return paged(rows, p).put("OrderTotal", round(total)).put("OrderCount", rows.size()).put("sendfee", round(fee))
				.put("nopay", round(nopay)).put("Commission", round(commission)).put("Advance", round(advance))
				.put("DeliverGetSendFee", round(fee - commission));
	}

	private JSONObject accountRecords(Map<String, String> p) throws JSONException {
		JSONObject r = riderById(p.get("shopid"));
		LocalDate from = day(p.get("starttime"), LocalDate.MIN), to = day(p.get("endtime"), LocalDate.MAX), today = LocalDate.now();
		double[] sums = new double[4];
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < records.length(); i++) {
			JSONObject x = records.getJSONObject(i);
			if (!x.getString("did").equals(p.get("shopid"))) continue;
			LocalDate d = day(x.getString("addtime"), null);
			long ago = today.toEpochDay() - d.toEpochDay();
			double m = x.getDouble("money");
			sums[0] += ago == 0 ? m : 0;
			sums[1] += ago == 1 ? m : 0;
			sums[2] += ago >= 0 && ago < 7 ? m : 0;
			sums[3] += ago >= 0 && ago < 30 ? m : 0;
			if (d.isBefore(from) || d.isAfter(to)) continue;
			rows.add(new JSONObject().put("orderid", "").put("shopname", x.getString("text")).put("addtime", x.getString("addtime"))
					.put("totalmoney", money(m)).put("state", 0).put("isupdate", "0").put("isfile", 0).put("delivergivemoney", 0)
					.put("address", ""));
		}
		rows.sort((a, b) -> b.optString("addtime").compareTo(a.optString("addtime")));
		return paged(rows, p).put("usermoney", r == null ? 0 : r.getDouble("balance")).put("todaymoney", round(sums[0]))
				.put("yetodaymoney", round(sums[1])).put("_7daymoney", round(sums[2])).put("_30daymoney", round(sums[3]));
	}
}
