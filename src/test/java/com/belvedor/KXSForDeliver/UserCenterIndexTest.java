/*
 * Robolectric tests that sign in as the rider zhangsan and open UserCenterIndex before each test.
 * They then click the work-state and delivery-status rows and check four things that must move
 * together: the rider record that backend() holds, the app's userInfo, the greeting label, and the
 * work-state button text. Replies arrive asynchronously, so each change is awaited through waitFor
 * on the label before the other values are read.
 */
package com.belvedor.KXSForDeliver;

import static com.belvedor.KXSForDeliver.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCenterIndexTest {

	/**
	 * Rebuilt by signedIn before every test, so no test sees another test's screen state.
	 */
	private UserCenterIndex center;

	@Before
	public void signedIn() {
		// Signing in must come before opening the screen. Each test's first expectations assume
		// the greeting and state of zhangsan, who starts on duty and waiting (上班中-待岗中).
		signIn("zhangsan", "123456");
		center = open(UserCenterIndex.class);
	}

	/** Going off duty waits for the confirmation (cancel sends nothing); going on duty is sent at once; rider, label and button follow. */
	@Test
	public void offDutyAsksFirstThenOnDuty() {
		assertEquals("您好，zhangsan-上班中-待岗中", label());
		assertEquals("我要下班", text(R.id.tv_work_state));
		center.findViewById(R.id.user_center_index_order1_rl).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下班后您将无法抢单，系统也不会调度订单给您？", shadowOf(ask).getMessage().toString());
		click(ask, DialogInterface.BUTTON_NEGATIVE);
		// Had cancel sent a request, the latest dialog would be the ProgressDialog that the third
		// click shows.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals(1, backend().rider("zhangsan").optInt("workstate"));
		assertEquals(1, app().userInfo.workState);

		center.findViewById(R.id.user_center_index_order1_rl).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// The label is the first thing to change once the reply is handled, so waiting on it makes
		// the following backend and userInfo checks deterministic.
		waitFor(() -> label().equals("您好，zhangsan-下班中-待岗中"));
		assertEquals(0, backend().rider("zhangsan").optInt("workstate"));
		assertEquals("我要上班", text(R.id.tv_work_state));
		assertEquals("修改工作状态成功！", ShadowToast.getTextOfLatestToast());
		// Going off duty clears the on-call id to 0, and going back on duty restores 101.
		assertEquals(0, app().userInfo.nUserId);

		// While off duty, the click asks no question and goes straight to the progress dialog.
		center.findViewById(R.id.user_center_index_order1_rl).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitFor(() -> label().equals("您好，zhangsan-上班中-待岗中"));
		assertEquals(1, backend().rider("zhangsan").optInt("workstate"));
		assertEquals("我要下班", text(R.id.tv_work_state));
		assertEquals(101, app().userInfo.nUserId);
	}

	/** Each chooser entry sends its status code (10/20/30/40); the rider, the label and the on-call id follow. */
	@Test
	public void eachDeliveryStatus() {
		String[] labels = { "待岗中", "取货中", "送货中", "异常中" };
		// The screen starts at 待岗中 (item 0), so item 0 is taken last. Otherwise its waitFor would
		// pass at once on the old label before any reply arrived.
		for (int item : new int[] { 1, 2, 3, 0 }) {
			center.findViewById(R.id.user_center_index_wk_sta_rl).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
			waitFor(() -> label().equals("您好，zhangsan-上班中-" + labels[item]));
			// The code is position plus one, times ten: item 1 gives 20 (取货中), item 3 gives 40
			// (异常中) and item 0 gives 10.
			assertEquals((item + 1) * 10, backend().rider("zhangsan").optInt("jobstate"));
			assertEquals((item + 1) * 10, app().userInfo.wkState);
			// Only the exception status (item 3, code 40) clears the on-call id. Every other
			// status keeps 101.
			assertEquals(item == 3 ? 0 : 101, app().userInfo.nUserId);
		}
	}

	/**
	 * Waits for the dialog to close, so a later getLatestDialog or getLatestAlertDialog shows what
	 * the click caused rather than the dialog just clicked.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		waitFor(() -> !dialog.isShowing());
	}

	private String label() {
		return text(R.id.usercenter_index_username);
	}

	/**
	 * The cast fails if the id is not a TextView.
	 */
	private String text(int id) {
		return ((TextView) center.findViewById(id)).getText().toString();
	}
}
