/*
 * Tests the map screen used to pick and navigate between a customer point and a shop point. It is
 * opened either from an order's address dialog or with an intent carrying the customer (u) and
 * shop (s) coordinates and addresses. Results are read from app().userLocation and
 * app().shopLocation, from visible children of the map view (point markers, the rider's location,
 * info window buttons) and from toasts. Each test starts signed in with both rider positions
 * known; show opens the screen and waits for the map engine before any click, and shown and last
 * count and pick the visible children.
 */
package com.belvedor.KXSForDeliver;

import static com.belvedor.KXSForDeliver.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.belvedor.Model.MyLocationModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchOnMapTest {

	/**
	 * Screen and map view of the latest show call; each call replaces both.
	 */
	private SearchOnMap map;
	private ViewGroup mapView;

	@Before
	public void signedIn() {
		signIn("zhangsan", "123456");
		// Navigation text and the nearest-place lookup use useLocation and myLocation, so both
		// must be set before any test step.
		waitFor(() -> app().useLocation != null && app().myLocation != null);
	}

	/** AddOrder opens the map with both points; navigation runs from the rider through the shop to the customer and back ends it. */
	@Test
	public void opensFromOrderAndNavigates() {
		AddOrder order = open(AddOrder.class, new Intent(app(), AddOrder.class).putExtra("orderid", "10001"));
		TextView address = order.findViewById(R.id.addorder_address);
		// The order details load asynchronously; once the address text is shown, the order's
		// points are loaded.
		waitFor(() -> address.getText().toString().contains("文二路"));
		address.performClick();
		// Tapping the address asks for confirmation; the positive button starts the map screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled, so that same intent is
		// opened below.
		waitFor(() -> (next[0] = shadowOf(order).getNextStartedActivity()) != null);
		show(next[0]);
		assertPoint(app().userLocation, 30.2851, 120.1452, "杭州市西湖区文二路120号");
		assertPoint(app().shopLocation, 30.2587, 120.1692, "杭州市上城区仁和路83号");
		// Three visible children: the two point markers and the rider's own location.
		assertEquals(3, shown(View.class));

		map.findViewById(R.id.searchshop_btn_search).performClick();
		ViewGroup navi = map.findViewById(R.id.ll_navi);
		waitFor(() -> navi.getVisibility() == View.VISIBLE);
		// The route runs from the rider's current address through the shop to the customer.
		assertEquals("导航：" + app().useLocation.getAddressDetail() + " → 杭州市上城区仁和路83号 → 杭州市西湖区文二路120号",
				((TextView) navi.getChildAt(0)).getText().toString());
		assertEquals(View.GONE, map.findViewById(R.id.searchshop_btn_search).getVisibility());
		// The first back only leaves navigation: the route view is emptied, map and search button
		// come back and the screen stays; the second back finishes it.
		map.onBackPressed();
		waitFor(() -> navi.getVisibility() == View.GONE);
		assertEquals(0, navi.getChildCount());
		assertEquals(View.VISIBLE, map.findViewById(R.id.ll_map).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.searchshop_btn_search).getVisibility());
		assertFalse(map.isFinishing());
		map.onBackPressed();
		assertTrue(map.isFinishing());
	}

	/** A map tap offers the nearest held place as the customer point; a search of a place's name sets the shop point through its marker and info window. */
	@Test
	public void tapAndSearchSetThePoints() {
		show(intent(30.2851, 120.1452, "文二路", 30.2587, 120.1692, "仁和路"));
		// The expected place uses the rider's myLocation and the same search limit of 2000.
		PoiInfo near = Places.nearest(new LatLng(app().myLocation.getLatitude(), app().myLocation.getLongitude()), 2000);
		// A tap on the map must offer one info window button showing the nearest place's address.
		mapView.performClick();
		waitFor(() -> shown(Button.class) == 1);
		Button offer = (Button) last(Button.class);
		assertEquals(near.address, offer.getText().toString());
		offer.performClick();
		// Choosing item 1 of the dialog sets the offered place as the customer point and fills the
		// customer field.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertPoint(app().userLocation, near.location.latitude, near.location.longitude, near.address);
		assertEquals(near.address, text(R.id.et_uaddr));

		((EditText) map.findViewById(R.id.et_saddr)).setText("东站");
		// A search by name must leave a single visible marker and no button; tapping the marker
		// brings up the info window.
		map.findViewById(R.id.btn_saddr).performClick();
		waitFor(() -> shown(Button.class) == 0 && shown(View.class) == 1);
		last(View.class).performClick();
		waitFor(() -> shown(Button.class) == 1);
		assertEquals("杭州市上城区天城路1号", ((Button) last(Button.class)).getText().toString());
		last(Button.class).performClick();
		// Confirming the window sets the shop point and field to the found place.
		assertPoint(app().shopLocation, 30.294206, 120.223513, "杭州市上城区天城路1号");
		assertEquals("杭州市上城区天城路1号", text(R.id.et_saddr));
		// After both points are set the map again shows two markers plus the rider.
		assertEquals(3, shown(View.class));
	}

	/** Navigation without a customer point searches its empty field instead, as do both address buttons when no addresses were passed; unknown names and taps far from any place are refused. */
	@Test
	public void missingPointsAndFailedLookupsAreRefused() {
		// A customer point of 0,0 with an empty address counts as no customer point.
		show(intent(0, 0, "", 30.2851, 120.1452, "文二路"));
		map.findViewById(R.id.searchshop_btn_search).performClick();
		// Navigation first toasts that the customer address is missing, then searches the empty
		// customer field, whose refusal is the latest toast.
		assertTrue(ShadowToast.showedToast("用户地址不存在，请选择用户地址"));
		assertEquals("请输入要搜索的地址名称", ShadowToast.getTextOfLatestToast());
		((EditText) map.findViewById(R.id.et_uaddr)).setText("不存在的地方");
		map.findViewById(R.id.btn_uaddr).performClick();
		waitFor(() -> "未搜索到相关信息！请更换其他关键字".equals(ShadowToast.getTextOfLatestToast()));
		// The shop search and a tap on the map must both fail; the test only requires both failure
		// toasts, no info window, no navigation and a customer point still at 0.
		map.findViewById(R.id.btn_saddr).performClick();
		mapView.performClick();
		waitFor(() -> "获取地址出错，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast("未搜获取到地址信息！请更换其他关键字"));
		assertEquals(0, shown(Button.class));
		assertEquals(View.GONE, map.findViewById(R.id.ll_navi).getVisibility());
		assertEquals(0, app().userLocation.getLat(), 0);

		// With no extras at all both fields are empty, so each search button only asks for a name;
		// the toast record is reset so each check reads its own button's toast.
		show(new Intent(app(), SearchOnMap.class));
		for (int button : new int[] { R.id.btn_saddr, R.id.btn_uaddr }) {
			ShadowToast.reset();
			map.findViewById(button).performClick();
			assertEquals("请输入要搜索的地址名称", ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * ulat, ulng and uAddr give the customer point; slat, slng and sAddr the shop point.
	 */
	private Intent intent(double ulat, double ulng, String uAddr, double slat, double slng, String sAddr) {
		return new Intent(app(), SearchOnMap.class).putExtra("ulat", ulat).putExtra("ulng", ulng).putExtra("uAddr", uAddr)
				.putExtra("slat", slat).putExtra("slng", slng).putExtra("sAddr", sAddr);
	}

	private void show(Intent intent) {
		map = open(SearchOnMap.class, intent);
		mapView = map.findViewById(R.id.bmap_view);
		// Clicks before the engine is ready would not reach the map, so every test waits here.
		waitFor(() -> map.mIsEngineInitSuccess);
	}

	private String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	/** Visible children of the map (markers, the rider's location, info window) of that type. */
	private int shown(Class<? extends View> type) {
		int n = 0;
		for (int i = 0; i < mapView.getChildCount(); i++)
			n += mapView.getChildAt(i).getVisibility() == View.VISIBLE && type.isInstance(mapView.getChildAt(i)) ? 1 : 0;
		return n;
	}

	/**
	 * Returns the last visible child of the type in child order, or null when there is none.
	 */
	private View last(Class<? extends View> type) {
		View found = null;
		for (int i = 0; i < mapView.getChildCount(); i++)
			if (mapView.getChildAt(i).getVisibility() == View.VISIBLE && type.isInstance(mapView.getChildAt(i)))
				found = mapView.getChildAt(i);
		return found;
	}

	/**
	 * Coordinates must match within 1e-9; the address must match exactly.
	 */
	private static void assertPoint(MyLocationModel point, double lat, double lng, String address) {
		assertEquals(lat, point.getLat(), 1e-9);
		assertEquals(lng, point.getLon(), 1e-9);
		assertEquals(address, point.getAddressDetail());
	}
}
