/*
 * Robolectric tests of the AddOrder screen. Each test signs a rider in, opens an order by id and
 * drives the screen's buttons or dialogs, then checks both the labels shown and the order's fields
 * on the backend. The helpers fix the order of steps: show opens a fresh screen and waits for the
 * load, step clicks a button and waits for the state label before reading sendstate, and profit
 * fills and submits the input dialog. Replies arrive asynchronously, so checks that follow a
 * request go through waitFor.
 */
package com.belvedor.KXSForDeliver;

import static com.belvedor.KXSForDeliver.AppDriver.app;
import static com.belvedor.KXSForDeliver.AppDriver.backend;
import static com.belvedor.KXSForDeliver.AppDriver.open;
import static com.belvedor.KXSForDeliver.AppDriver.signIn;
import static com.belvedor.KXSForDeliver.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddOrderTest {

	/**
	 * Replaced on each show call; the helpers read views from whichever screen was opened last.
	 */
	private AddOrder screen;

	/** A loaded order shows its shop, customer, food rows and money; the pay mode picks its labels. */
	@Test
	public void showsLoadedOrder() {
		signIn("zhangsan", "123456");
		show("10001", false);
		assertEquals("订单编号：10001", text(R.id.addorder_orderid));
		assertEquals("知味观(湖滨店)", text(R.id.addorder_shopname));
		assertEquals("杭州市上城区仁和路83号(点击导航)", text(R.id.addorder_togoaddress));
		assertEquals("陈女士", text(R.id.addorder_username));
		assertEquals("13800000001", text(R.id.addorder_userphone));
		assertEquals("杭州市西湖区文二路120号(点击导航)", text(R.id.addorder_address));
		assertEquals("少辣", text(R.id.addorder_tv_ordernote));
		ViewGroup food = (ViewGroup) screen.findViewById(R.id.addorder_ll_foodlist);
		assertEquals(2, food.getChildCount());
		assertEquals("小笼包 16.0 2", foodRow(food.getChildAt(0)));
		assertEquals("片儿川 22.0 1", foodRow(food.getChildAt(1)));
		// Food total from the two rows: 16.0 × 2 + 22.0 × 1 = 54.00; the order total shows 59.00.
		assertEquals("54.00", text(R.id.addorder_totalprice));
		assertEquals("59.00", text(R.id.order_all_totalprice));
		assertEquals("货到付款", text(R.id.addorder_paymode));
		assertEquals("未配送", text(R.id.addorder_state));
		assertEquals("接受配送", text(R.id.addorder_bt_ok));
		show("10002", false);
		// Joined into one string so a single assertion covers pay mode, pay state and amount.
		assertEquals("支付宝 已经支付 ￥57.00", text(R.id.addorder_paymode) + " " + text(R.id.addorder_paystate) + " " + text(R.id.addorder_paymoney));
		assertEquals("去送货", text(R.id.addorder_bt_ok));
	}

	/** Accept, pick up and delivered each move the order one step on the server. */
	@Test
	public void acceptPickUpDeliver() throws Exception {
		signIn("zhangsan", "123456");
		show("10001", false);
		// Repeated presses of the same button move sendstate from 1 to 2 and relabel the state; at
		// 2 the button hides and only the delivered button is left.
		step(R.id.addorder_bt_ok, "10001", 1, "取货中");
		step(R.id.addorder_bt_ok, "10001", 2, "配送中");
		assertEquals(View.GONE, screen.findViewById(R.id.addorder_bt_ok).getVisibility());
		step(R.id.addorder_bt_update_5, "10001", 3, "配送完成");
		assertEquals(3, backend().order("10001").getInt("state"));
		// The delivered step ends with an alert confirming the update.
		assertEquals("订单已经更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Delivered is refused while the order's changes are unread and allowed once they are read. */
	@Test
	public void unreadChangesBlockDelivered() throws Exception {
		signIn("zhangsan", "123456");
		show("10003", false);
		View read = screen.findViewById(R.id.bt_top_readupdatemsg);
		assertEquals(View.VISIBLE, read.getVisibility());
		// The click is refused on the screen with a toast, and sendstate stays at 2 on the
		// backend.
		screen.findViewById(R.id.addorder_bt_update_5).performClick();
		assertEquals("请先确定信息变动，点击右上角变动已经已知", ShadowToast.getTextOfLatestToast());
		assertEquals(2, backend().order("10003").getInt("sendstate"));
		read.performClick();
		// Marking the changes as read is a server call; the button hides once it succeeds, and
		// isupdate becomes "0".
		waitFor(() -> read.getVisibility() == View.GONE);
		assertEquals("0", backend().order("10003").getString("isupdate"));
		step(R.id.addorder_bt_update_5, "10003", 3, "配送完成");
	}

	/** An off-duty rider and job state 40 are refused before anything is sent. */
	@Test
	public void offDutyAndStateFortyRefused() throws Exception {
		signIn("wangwu", "111111");
		show("10001", false);
		screen.findViewById(R.id.addorder_bt_ok).performClick();
		assertEquals("您已经下班，无法进行此操作！", ShadowToast.getTextOfLatestToast());
		// Changed in memory only: workState 1 gets past the off-duty check, and wkState 40 then
		// trips the next check with its own toast.
		app().userInfo.workState = 1;
		app().userInfo.wkState = 40;
		screen.findViewById(R.id.addorder_bt_ok).performClick();
		assertEquals("您状态处于异常状态，无法进行此操作！", ShadowToast.getTextOfLatestToast());
		// Neither refusal reached the server.
		assertEquals(0, backend().order("10001").getInt("sendstate"));
	}

	/** A group order is taken by the rider; taking it again is refused with the server's reason. */
	@Test
	public void groupOrderTaken() throws Exception {
		signIn("zhangsan", "123456");
		show("10012", true);
		step(R.id.addorder_bt_ok, "10012", 1, "取货中");
		// Taking the group order stores this rider's id, "101", as did.
		assertEquals("101", backend().order("10012").getString("did"));
		// Reopened so the accept button shows again; the server now refuses, and sendstate stays
		// at 1.
		show("10012", true);
		screen.findViewById(R.id.addorder_bt_ok).performClick();
		waitFor(() -> "该订单已被其他配送员接走".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, backend().order("10012").getInt("sendstate"));
	}

	/** Profit typed into InputDialogActivity is stored with its note; a non-number is reported as failed. */
	@Test
	public void profitThroughInputDialog() throws Exception {
		signIn("zhangsan", "123456");
		show("10001", false);
		// The failure toast follows a request, so it is awaited rather than read at once.
		profit("abc");
		waitFor(() -> "提交利润数据失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		profit("12.5");
		waitFor(() -> "提交利润数据成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject order = backend().order("10001");
		// Both the value and the note entered with it are stored on the order.
		assertEquals(12.5, order.getDouble("profit"), 0);
		assertEquals("放门口", order.getString("togoremark"));
	}

	/** External navigation opens a geo: intent with the customer's or the shop's point less the converter's GPS-to-bd09 offset. */
	@Test
	public void externalNavigationCarriesConvertedPoint() {
		signIn("zhangsan", "123456");
		show("10001", false);
		// The customer's address first, then the shop's, each with the point expected in the geo
		// URI.
		navigate(R.id.addorder_address, 30.2851, 120.1452, "杭州市西湖区文二路120号");
		navigate(R.id.addorder_togoaddress, 30.2587, 120.1692, "杭州市上城区仁和路83号");
	}

	/**
	 * isGroup selects the group-order path; the wait ends when the load fills in the shop name.
	 */
	private void show(String id, boolean group) {
		screen = open(AddOrder.class, new Intent(app(), AddOrder.class).putExtra("orderid", id).putExtra("isGroup", group));
		waitFor(() -> text(R.id.addorder_shopname).length() > 0);
	}

	private void step(int button, String id, int sendstate, String label) throws Exception {
		screen.findViewById(button).performClick();
		// The label change marks the server's reply; only then is sendstate read from the backend.
		waitFor(() -> text(R.id.addorder_state).equals(label));
		assertEquals(sendstate, backend().order(id).getInt("sendstate"));
	}

	private void profit(String value) {
		screen.findViewById(R.id.btn_profit).performClick();
		// The profit button opens the latest dialog; its key field takes the value and its value
		// field the note.
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.input_dialog_key_et)).setText(value);
		((EditText) input.findViewById(R.id.input_dialog_value_et)).setText("放门口");
		input.findViewById(R.id.input_dialog_ok_btn).performClick();
	}

	private void navigate(int view, double lat, double lng, String address) {
		screen.findViewById(view).performClick();
		// The chooser's negative button leads to the geo intent checked below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent geo = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		String uri = geo.getData().toString();
		assertTrue(uri, uri.startsWith("geo:") && uri.endsWith("?q=" + address));
		// Strips "geo:" and the query, leaving "lat,lng".
		String[] point = uri.substring(4, uri.indexOf('?')).split(",");
		// Since bd = p + offset, the expected point is p − offset = 2p − bd; if 30.2851 converted
		// to 30.2911, the URI would have to carry 30.2791 within 1.5e-6.
		LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lng)).convert();
		assertEquals(2 * lat - bd.latitude, Double.parseDouble(point[0]), 1.5e-6);
		assertEquals(2 * lng - bd.longitude, Double.parseDouble(point[1]), 1.5e-6);
	}

	private String foodRow(View row) {
		return ((TextView) row.findViewById(R.id.addorder_foodname)).getText() + " " + ((TextView) row.findViewById(R.id.addorder_foodprice)).getText()
				+ " " + ((TextView) row.findViewById(R.id.addorder_foodcount)).getText();
	}

	/**
	 * Reads any TextView on the current screen as a plain string.
	 */
	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
