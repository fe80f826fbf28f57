/*
 * Tests the order statistics and account screens against the backend's seeded orders and records.
 * It covers the totals row, list contents, filtering by date range, state and pay mode, paging on
 * scroll, and refusal of incomplete dates. Each test signs in; show stores the screen and its list
 * in fields that every helper reads. pickStart, choose and query drive the date picker, choice
 * dialogs and the query button and wait until the screen shows the result. row and column read
 * list data through the adapter.
 */
package com.belvedor.KXSForDeliver;

import static com.belvedor.KXSForDeliver.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	/**
	 * Fixed at class load; every picked and expected date derives from it.
	 */
	private static final LocalDate TODAY = LocalDate.now();
	private Activity screen;
	private ListView list;

	@Before
	public void signedIn() {
		signIn("zhangsan", "123456");
	}

	/** GetSaleMoney totals and rows for today, then the last 7 days, then by state and by pay mode. */
	@Test
	public void orderStatisticsByRangeStateAndPayMode() {
		show(OrderStatistics.class);
		// Totals in assertTotals order for the default range of today: count, total price, send
		// fee, unpaid, commission, advance and the deliverer's send fee.
		assertTotals("4个", "198.0元", "20.0元", "98.0元", "4.0元", "0.0元", "16.0元");
		// The order id text carries a prefix that column strips by length.
		assertEquals(Arrays.asList("10007", "10001", "10002", "10003"), column(R.id.orderitem_orderid, "订单编号:"));
		// Starting 7 days back doubles the range to 8 orders.
		pickStart(TODAY.minusDays(7));
		query("8个");
		assertTotals("8个", "396.0元", "41.0元", "255.0元", "8.0元", "0.0元", "33.0元");

		// Item 4 of the state dialog selects successful orders only.
		choose(R.id.btn_order_state, 4, "处理成功");
		query("4个");
		assertTotals("4个", "198.0元", "21.0元", "157.0元", "4.0元", "0.0元", "17.0元");
		assertEquals(Arrays.asList("10004", "10008", "10005", "10009"), column(R.id.orderitem_orderid, "订单编号:"));
		View row = row(0);
		// Row 0 is paid and shows 61.00 due; row 2 is unpaid and shows 0.00.
		assertEquals("应交款：61.00￥", text(row, R.id.tv_must_up));
		assertEquals("已经交款 是", text(row, R.id.tv_must_state));
		assertEquals("处理成功", text(row, R.id.orderitem_state));
		assertEquals("已经交款 否", text(row(2), R.id.tv_must_state));
		assertEquals("应交款：0.00￥", text(row(2), R.id.tv_must_up));

		// Pay mode item 1 keeps 3 of the 4 orders, item 2 the remaining 1.
		choose(R.id.btn_order_pay, 1, "货到付款");
		query("3个");
		assertTotals("3个", "157.0元", "16.0元", "157.0元", "3.0元", "0.0元", "13.0元");
		choose(R.id.btn_order_pay, 2, "在线支付");
		query("1个");
		assertTotals("1个", "41.0元", "5.0元", "0.0元", "1.0元", "0.0元", "4.0元");
		assertEquals(Arrays.asList("10005"), column(R.id.orderitem_orderid, "订单编号:"));
	}

	/** Scrolling to the last row asks for the next page once while it is on its way, its rows reach the list only when the handler notifies it; a new query after paging starts again at page 1. */
	@Test
	public void scrollingAsksOnePageAtATime() throws Exception {
		// 14 orders 6 days ago and 20 account records 2 days ago with distinct times give each
		// screen more than 20 rows in the 7-day range.
		for (int i = 0; i < 14; i++)
			backend().addOrder(new JSONObject().put("did", "101").put("gid", "1").put("shop", "S01").put("daysAgo", 6).put("list", new JSONArray()));
		for (int i = 0; i < 20; i++)
			backend().addRecord(new JSONObject().put("did", "101").put("daysAgo", 2).put("time", String.format("%02d:00", i)).put("money", 1).put("text", "奖励:准时送达"));
		for (Class<? extends Activity> type : Arrays.asList(OrderStatistics.class, MyAccount.class)) {
			show(type);
			pickStart(TODAY.minusDays(7));
			screen.findViewById(R.id.btn_ok).performClick();
			// The first page holds 10 rows and the progress dialog must be closed.
			waitFor(() -> list.getCount() == 10 && !ShadowDialog.getLatestDialog().isShowing());
			// Selecting the last row three times, with layouts in between, must still ask for only
			// one next page.
			for (int i = 0; i < 3; i++) {
				list.setSelection(9);
				layout();
			}
			Thread.sleep(500);
			layout();
			// The adapter keeps 10 rows until the handler notifies it, although the page may
			// already have arrived.
			assertEquals(10, list.getAdapter().getCount());
			waitFor(() -> list.getCount() == 20);
			Thread.sleep(500);
			// After another pause, still 20 rows: no further page is loaded without another
			// scroll, though the range holds 22 or 24.
			waitFor(() -> true);
			assertEquals(20, list.getCount());
			// 20 distinct values mean no row repeats across the two pages; account rows are told
			// apart by their date and time.
			assertEquals(20, new HashSet<String>(column(type == MyAccount.class ? R.id.tv_myaccount_date : R.id.orderitem_orderid, "")).size());
			pickStart(TODAY);
			screen.findViewById(R.id.btn_ok).performClick();
			// A new query starts again at page 1, so today gives 2 account rows or 4 orders.
			int today = type == MyAccount.class ? 2 : 4;
			waitFor(() -> list.getCount() == today);
		}
	}

	/** accountrecords: balance and income sums, the records of a range newest first; a short end (MyAccount) or start (OrderStatistics) date is refused and nothing is sent. */
	@Test
	public void myAccountByRangeAndShortDatesRefused() {
		show(MyAccount.class);
		// Balance, then income of today, yesterday, the last 7 and the last 30 days.
		assertEquals(Arrays.asList("256.5元", "11.0元", "5.0元", "36.0元", "66.0元"), Arrays.asList(text(R.id.tv_usermoney),
				text(R.id.tv_todaymoney), text(R.id.tv_yetodaymoney), text(R.id.tv_7daymoney), text(R.id.tv_30daymoney)));
		assertEquals(Arrays.asList("订单10008配送费", "订单10004配送费"), column(R.id.tv_myaccountitem_msg, ""));
		pickStart(TODAY.minusDays(7));
		screen.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> list.getCount() == 4);
		assertEquals(Arrays.asList("订单10008配送费", "订单10004配送费", "订单10005配送费", "奖励:准时送达"), column(R.id.tv_myaccountitem_msg, ""));
		// Newest first, by date and then time.
		assertEquals(Arrays.asList(TODAY + " 10:15:00", TODAY + " 09:00:00", TODAY.minusDays(1) + " 20:30:00", TODAY.minusDays(3) + " 21:00:00"),
				column(R.id.tv_myaccount_date, ""));
		assertEquals(Arrays.asList("5.00", "6.00", "5.00", "20.00"), column(R.id.tv_myaccountitem_money, ""));

		((TextView) screen.findViewById(R.id.et_end)).setText("");
		assertRefused("请选择截止日期");
		show(OrderStatistics.class);
		((TextView) screen.findViewById(R.id.et_start)).setText("2024-1-");
		assertRefused("请选择起始日期");
	}

	/**
	 * Opens the screen and waits until its list has an adapter, that is, until the first load has
	 * been shown.
	 */
	private void show(Class<? extends Activity> type) {
		screen = open(type);
		list = screen.findViewById(R.id.order_listview);
		waitFor(() -> list.getAdapter() != null);
	}

	/**
	 * Measures and lays out the list at 480x800 so the selected position takes effect as a scroll.
	 */
	private void layout() {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	/**
	 * The month is 0-based in the picker, and the field shows year, month and day without zero
	 * padding, so month 3 day 5 ends in "-3-5".
	 */
	private void pickStart(LocalDate day) {
		screen.findViewById(R.id.et_start).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String shown = day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
		waitFor(() -> shown.equals(text(R.id.et_start)));
	}

	/**
	 * Picks the dialog item at that position and waits until the button shows its label.
	 */
	private void choose(int button, int item, String label) {
		screen.findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
		waitFor(() -> label.equals(text(button)));
	}

	/**
	 * Waits for the count text and for the progress dialog to close.
	 */
	private void query(String count) {
		screen.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> count.equals(text(R.id.tv_ordercount)) && !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The latest dialog being unchanged shows that no progress dialog was opened, so nothing was
	 * sent.
	 */
	private void assertRefused(String message) {
		Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.btn_ok).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	private void assertTotals(String... expected) {
		assertEquals(Arrays.asList(expected), Arrays.asList(text(R.id.tv_ordercount), text(R.id.tv_totalprice), text(R.id.tv_sendfee),
				text(R.id.tv_nopay), text(R.id.tv_Commission), text(R.id.tv_Advance), text(R.id.tv_DeliverGetSendFee)));
	}

	/**
	 * Builds the row from the adapter without a recycled view, so any position can be read whether
	 * or not it is on screen.
	 */
	private View row(int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * One value per list item, each with the prefix's length cut off its front.
	 */
	private List<String> column(int id, String prefix) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			values.add(text(row(i), id).substring(prefix.length()));
		return values;
	}

	/**
	 * Searches the whole window, so views outside the content layout are found too.
	 */
	private String text(int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}
}
