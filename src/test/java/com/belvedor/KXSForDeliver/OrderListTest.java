/*
 * Robolectric tests of OrderList and GroubOrderList against the backend's orders. They cover
 * paging with the footer's more button, search through SearchOrder, pull-to-refresh, reload on
 * resume, failed loads and the contents of the group list. PAGE1 and ALL give the ids in list
 * order for the signed-in rider, so comparing them with the adapter's rows catches drops and
 * duplicates. Each load is awaited by hiding the footer's more text first and waiting until the
 * list shows it again.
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

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

	/**
	 * Page one holds eight orders; ALL adds the single page-two order at the end.
	 */
	private static final List<String> PAGE1 = Arrays.asList("10007", "10001", "10002", "10003", "10004", "10008", "10005", "10009");
	private static final List<String> ALL = Arrays.asList("10007", "10001", "10002", "10003", "10004", "10008", "10005", "10009", "10006");

	/**
	 * The list screen opened by showList, kept so tests can drive its lifecycle.
	 */
	private ActivityController<? extends Activity> screen;

	/** The rider's first page, the "more" footer adds page 2, a row tap opens AddOrder with its id. */
	@Test
	public void pagesFromServerAndRowTapOpensOrder() {
		showList(OrderList.class, false);
		assertEquals(PAGE1, ids());
		assertEquals("未配送", row(1, R.id.orderitem_state));
		assertEquals(View.VISIBLE, footer().getVisibility());
		reload(() -> footer().performClick());
		assertEquals(ALL, ids());
		assertEquals(View.GONE, footer().getVisibility());
		// Position 8 is the ninth row, the only order from page two.
		list().performItemClick(null, 8, 0);
		Intent next = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(AddOrder.class.getName(), next.getComponent().getClassName());
		assertEquals("10006", next.getStringExtra("orderid"));
	}

	/** SearchOrder filters from page 1 on; a pull drops them and restarts at page 1 (after page 2 in place), a resume reloads page 2; no duplicates. */
	@Test
	public void searchAndRefreshKeepPagesWithoutDuplicates() throws Exception {
		showList(OrderList.class, false);
		reload(() -> footer().performClick());
		// The search restarts from page 1 with only matching orders, two here, and no footer.
		search("知味观", R.id.search_order_state_3);
		assertEquals(Arrays.asList("10005", "10009"), ids());
		assertEquals(View.GONE, footer().getVisibility());
		// Pulling drops the search and reloads page 1.
		reload(this::pull);
		assertEquals(PAGE1, ids());
		reload(() -> footer().performClick());
		// Changed on the backend after page 2 is loaded; the pull must show the new name and keep
		// both pages without duplicates.
		backend().order("10007").put("shopname", "新白鹿(武林店)");
		reload(this::pull);
		assertEquals("新白鹿(武林店)", row(0, R.id.orderitem_shopname));
		assertEquals(ALL, ids());
		// Opening row 8 takes the list through pause, and the resume reload must pick up the
		// change to that page-two order.
		list().performItemClick(null, 8, 0);
		backend().order("10006").put("shopname", "外婆家(武林店)");
		reload(() -> screen.pause().resume());
		assertEquals("外婆家(武林店)", row(8, R.id.orderitem_shopname));
		assertEquals(ALL, ids());
	}

	/** A group with two pages shows the footer with its first page; a failed load (backend gone) can be asked again. */
	@Test
	public void groupPagesAndFailedLoadsAskAgain() throws Exception {
		// Twenty added group orders give a first page of exactly 20 rows with the footer visible.
		for (int i = 0; i < 20; i++)
			backend().addOrder(new JSONObject().put("gid", "1").put("shop", "S01"));
		showList(GroubOrderList.class, true);
		assertEquals(20, ids().size());
		assertEquals(View.VISIBLE, footer().getVisibility());
		// With the backend stopped, each of two tries must fail with the same toast, so the footer
		// still works after a failure.
		backend().stop();
		for (int i = 0; i < 2; i++) {
			// Reset so each round checks a fresh toast.
			ShadowToast.reset();
			reload(() -> footer().performClick());
			assertEquals("数据或网络错误", ShadowToast.getTextOfLatestToast());
		}
	}

	/** The group list shows only the group's open orders and opens them as group orders. */
	@Test
	public void groupListShowsOpenOrdersOfTheGroup() throws Exception {
		backend().addOrder(new JSONObject().put("gid", "2").put("shop", "S01"));
		showList(GroubOrderList.class, true);
		// Only the group's open orders: the one just added, 10013, ahead of 10012.
		assertEquals(Arrays.asList("10013", "10012"), ids());
		assertEquals("群组订单列表", ((TextView) screen.get().findViewById(R.id.textView1)).getText().toString());
		list().performItemClick(null, 0, 0);
		Intent next = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals("10013", next.getStringExtra("orderid"));
		assertTrue(next.getBooleanExtra("isGroup", false));
	}

	/** Without a signed-in rider both lists open Login and close. */
	@Test
	public void withoutRiderOpensLogin() {
		// No rider is signed in here, so each list starts Login and finishes.
		for (Class<? extends Activity> cls : Arrays.asList(OrderList.class, GroubOrderList.class)) {
			Activity list = open(cls);
			assertEquals(Login.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
			assertTrue(list.isFinishing());
		}
	}

	private void showList(Class<? extends Activity> cls, boolean group) {
		signIn("zhangsan", "123456");
		// postCreate is driven by hand within the lifecycle; the wait ends when the loading panel
		// hides.
		screen = Robolectric.buildActivity(cls, new Intent(app(), cls).putExtra("isGroup", group)).create().start().postCreate(null).visible().resume();
		waitFor(() -> screen.get().findViewById(R.id.orderlist_loadingdata_ll).getVisibility() == View.GONE);
	}

	/**
	 * The step must cause a reload, or the wait times out.
	 */
	private void reload(Runnable step) {
		View more = footer().findViewById(R.id.more_order_textview);
		more.setVisibility(View.GONE);
		step.run();
		waitFor(() -> more.getVisibility() == View.VISIBLE);
	}

	private void search(String key, int state) {
		screen.get().findViewById(R.id.orderlist_btn_refresh).performClick();
		// The refresh button starts SearchOrder for a result; its intent opens a real SearchOrder,
		// and the result is fed back before the list resumes.
		Intent ask = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		screen.pause();
		SearchOrder search = open(SearchOrder.class, ask);
		((EditText) search.findViewById(R.id.search_order_key_et)).setText(key);
		((RadioButton) search.findViewById(state)).setChecked(true);
		search.findViewById(R.id.search_order_ok_btn).performClick();
		shadowOf(screen.get()).receiveResult(ask, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		reload(() -> screen.resume());
	}

	private void pull() {
		View view = screen.get().findViewById(R.id.pull_to_refresh);
		list().setSelection(0);
		// Lets the list settle at the top so the touch sequence is taken as a pull.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// Down at y 10, move to 200, up at 400, all at x 50 with one timestamp.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_UP, 400 } })
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		// Advances the main clock by the screen's refresh delay so the delayed reload starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OrderList.REFRESH_DELAY));
	}

	private ListView list() {
		return (ListView) screen.get().findViewById(R.id.order_listview);
	}

	private View footer() {
		ListAdapter a = list().getAdapter();
		// The footer is the adapter's last item.
		return a.getView(a.getCount() - 1, null, list());
	}

	private String row(int i, int id) {
		return ((TextView) list().getAdapter().getView(i, null, list()).findViewById(id)).getText().toString();
	}

	private List<String> ids() {
		List<String> ids = new ArrayList<String>();
		// Footer views are excluded, and each row's id text has its label prefix removed.
		for (int i = 0; i < list().getAdapter().getCount() - list().getFooterViewsCount(); i++)
			ids.add(row(i, R.id.orderitem_orderid).replace("订单编号:", ""));
		return ids;
	}
}
