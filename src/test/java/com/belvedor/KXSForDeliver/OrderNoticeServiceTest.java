/*
 * Tests the order notice service end to end under Robolectric. Each test signs in through
 * AppDriver (except the last, which only needs the running service), changes data on the test
 * backend or calls the service directly, then polls with waitFor, because replies and pushes
 * arrive off the test thread. The notification shadow is rebuilt before each test and read by id:
 * 0 for new orders, 1 for group orders, 3 for order changes. assertNotice also checks the matching
 * sound and target screen. accept sends the same HTTP request the app uses, so the server's state
 * changes reach the service as pushes.
 */
package com.belvedor.KXSForDeliver;

import static com.belvedor.KXSForDeliver.AppDriver.app;
import static com.belvedor.KXSForDeliver.AppDriver.backend;
import static com.belvedor.KXSForDeliver.AppDriver.service;
import static com.belvedor.KXSForDeliver.AppDriver.signIn;
import static com.belvedor.KXSForDeliver.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.belvedor.net.HttpManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class OrderNoticeServiceTest {

	/**
	 * Expected as both ticker text and content text of notification 0; the clearing check below
	 * also matches any notification against this exact text.
	 */
	private static final String NEW_ORDER = "您有新订单需要处理，点击进入处理";
	/**
	 * Reset before every test from the app's NotificationManager, so getNotification(id) sees only
	 * what the service posted in the current test.
	 */
	private ShadowNotificationManager notices;

	@Before
	public void notices() {
		notices = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The new-order count (login reply, then ORDER:: pushes) raises notification 0 with its sound and clears it at 0. */
	@Test
	public void orderCountRaisesAndClearsNotice() throws Exception {
		// The login reply carries the rider's pending new-order count, which the backend seeds as
		// 2 for this rider, so notification 0 appears right after sign-in.
		signIn("zhangsan", "123456");
		assertNotice(0, NEW_ORDER, OrderList.class, service().orderNotice);
		assertEquals(2, app().OrderCount);
		// Accepting both pending orders drops the server count from 2 to 0, and the service must
		// then cancel notification 0 and set OrderCount to 0.
		accept("10001");
		accept("10007");
		waitFor(() -> notices.getNotification(0) == null);
		assertEquals(0, app().OrderCount);
		// Beyond cancelling id 0, no notification of any id may still carry the new-order text.
		assertTrue(notices.getAllNotifications().stream().noneMatch(n -> NEW_ORDER.equals(n.tickerText)));
		// A fresh order for this rider's did and gid is pushed to the service and takes the count
		// from 0 to 1, so notification 0 must come back.
		backend().addOrder(new JSONObject().put("did", "101").put("gid", "1").put("shop", "S01"));
		waitFor(() -> notices.getNotification(0) != null);
		assertEquals(NEW_ORDER, notices.getNotification(0).tickerText);
		assertEquals(1, app().OrderCount);
	}

	/** MSG:: pushes: a group order raises notification 1, an order change notification 3 with the server's text. */
	@Test
	public void messagesRaiseTheirNotices() throws Exception {
		signIn("zhangsan", "123456");
		// An order with a gid but no did arrives as a group message: notification 1 with its own
		// sound and an intent carrying isGroup true.
		backend().addOrder(new JSONObject().put("gid", "1").put("shop", "S02"));
		Intent group = assertNotice(1, "您有群消息需要处理，点击进入处理", GroubOrderList.class, service().groupOrderNotice);
		assertTrue(group.getBooleanExtra("isGroup", false));
		// Changing a field of an existing order makes the server push a change notice, which must
		// land as notification 3 with the server's text.
		backend().changeOrder("10001", "address", "杭州市西湖区文三路1号");
		assertNotice(3, "订单10001信息有变动", OrderList.class, service().msgNoticeMP);
	}

	/** A dropped push connection is re-opened by the service's 15 s timer, and the GPS position then reaches the server. */
	@Test
	public void droppedConnectionReopensAndGpsArrives() throws Exception {
		signIn("zhangsan", "123456");
		// Closing the socket from the client side must first be seen as logged out; only then does
		// a later login state count as a reconnect.
		service().webClient.closeConnect();
		waitFor(() -> !service().GetLoginState());
		// This first wait ends after at most 10 s even without a reconnect; the wait after it then
		// requires the login state to return.
		long end = System.currentTimeMillis() + 10000;
		waitFor(() -> service().GetLoginState() || System.currentTimeMillis() > end);
		waitFor(() -> service().GetLoginState());
		// UpdataLoca uploads app().useLocation, so a position must be known first.
		waitFor(() -> app().useLocation != null);
		JSONObject rider = backend().rider("zhangsan");
		// Removing the stored coordinates lets the wait below detect the new upload instead of
		// seeded values.
		rider.remove("lng");
		rider.remove("lat");
		// Run on its own thread so the test thread can keep polling the backend record meanwhile.
		new Thread(service()::UpdataLoca).start();
		waitFor(() -> rider.has("lat"));
		// The server keeps the coordinates as strings, so the expected values are String.valueOf
		// of the doubles the app holds.
		assertEquals(String.valueOf(app().useLocation.getLon()), rider.getString("lng"));
		assertEquals(String.valueOf(app().useLocation.getLat()), rider.getString("lat"));
	}

	/** A rider without new orders gets an order-change notice; an order count of 0 then leaves it standing. */
	@Test
	public void messageNoticeBeforeAnyNewOrder() throws Exception {
		signIn("wangwu", "111111");
		// Giving order 10004 the did 103 assigns it to this second rider, so its change notice
		// reaches a rider who has no new orders.
		backend().order("10004").put("did", "103");
		backend().changeOrder("10004", "address", "杭州市西湖区文三路1号");
		assertNotice(3, "订单10004信息有变动", OrderList.class, service().msgNoticeMP);
		// A new-order count of 0 is fed to the service directly; idling the main looper runs
		// whatever it posted, and notification 3 must still stand afterwards.
		service().action(261, "{\"newordercount\":0}", 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(notices.getNotification(3));
	}

	/** An outgoing call reaches the service's receiver; destroying the service lets go of its receivers, call listener, location client and sounds. */
	@Test
	public void callsAreSeenUntilDestroyReleasesAll() {
		// No sign-in here: the broadcast only has to reach the receiver registered by the service
		// that started with the application.
		app().sendBroadcast(new Intent("android.intent.action.NEW_OUTGOING_CALL"));
		waitFor(() -> service().isInCalling);
		// Reset so the ringing state set after destroy can show whether the call listener still
		// reacts.
		service().isInCalling = false;
		// Kept before destroy so the asserts below inspect the destroyed instance itself.
		OrderNoticeService destroyed = service();
		TestEasyEatApplication.service.destroy();
		// After destroy, no receiver for connectivity changes is left registered with the
		// application.
		assertTrue(shadowOf(app()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
		// A ringing call after destroy must not reach the removed listener, so isInCalling stays
		// false.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "");
		assertFalse(destroyed.isInCalling);
		// All four players must be released, which the MediaPlayer shadow records as the END
		// state.
		for (MediaPlayer sound : new MediaPlayer[] { destroyed.orderNotice, destroyed.groupOrderNotice, destroyed.noNetNotice, destroyed.msgNoticeMP })
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
		// Clearing myLocation and advancing the main looper 3 s shows that no location update
		// fills it again.
		app().myLocation = null;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(app().myLocation);
	}

	/**
	 * Waits for notification id, requires its sound to be playing, its ticker and content text to
	 * equal text, and its content intent to target screen; returns that intent so callers can
	 * check extras.
	 */
	private Intent assertNotice(int id, String text, Class<?> screen, MediaPlayer sound) {
		waitFor(() -> notices.getNotification(id) != null);
		assertTrue(sound.isPlaying());
		Notification n = notices.getNotification(id);
		assertEquals(text, n.tickerText);
		assertEquals(text, shadowOf(n).getContentText());
		Intent target = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(screen.getName(), target.getComponent().getClassName());
		return target;
	}

	/**
	 * Posts state 1 for the order as deliverer 101 through HttpManager, stores the reply body from
	 * the callback, waits for it and requires it to contain "state":1.
	 */
	private static void accept(String orderId) {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("orderid", orderId);
		p.put("did", "101");
		p.put("state", "1");
		AtomicReference<Object> answer = new AtomicReference<Object>();
		new HttpManager((result, body, tag) -> answer.set(body), app(), "/App/Android/deliver/SaveOrderState.aspx?", p, 1, 1)
				.getRequeest();
		waitFor(() -> answer.get() != null);
		// The reply text is the assertion message, so a refusal shows what the server answered.
		assertTrue(answer.get().toString(), answer.get().toString().contains("\"state\":1"));
	}
}
