/*
 * Robolectric tests of MainActivity with a rider signed in by setUp. They cover the home screen's
 * greeting, location, order counts and menus, a logout confirmation that ends the process, and an
 * update flow that downloads an APK and opens its installer. The home figures are recomputed from
 * the backend's orders and compared with the screen. Dialog answers go through confirm, which
 * waits for a showing alert with the given message before pressing its positive button.
 */
package com.belvedor.KXSForDeliver;

import static com.belvedor.KXSForDeliver.AppDriver.app;
import static com.belvedor.KXSForDeliver.AppDriver.backend;
import static com.belvedor.KXSForDeliver.AppDriver.open;
import static com.belvedor.KXSForDeliver.AppDriver.signIn;
import static com.belvedor.KXSForDeliver.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belvedor.Model.UserDetail;
import com.belvedor.common.OtherManager;
import com.belvedor.util.HJAppConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.security.Permission;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity main;

	@Before
	public void setUp() {
		signIn("zhangsan", "123456");
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the view and returns the class of the activity it started.
	 */
	private Class<?> opened(View v) throws ClassNotFoundException {
		v.performClick();
		return Class.forName(shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private static void confirm(String message) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Greeting and left-menu figures from GetUserInfo; the tiles, the menu rows and the menu toggle; Back closes, other keys go on to the system. */
	@Test
	public void homeShowsRiderAndOpensScreens() throws Exception {
		// Only created at first, so the greeting can be checked before start and resume replace it
		// with the location.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).create();
		main = home.get();
		assertEquals("您好，zhangsan", text(R.id.main_location));
		home.start().resume().visible();
		waitFor(() -> text(R.id.main_location).equals("您的位置:" + AppDriver.service().addressString));
		JSONObject rider = backend().rider("zhangsan");
		String today = LocalDate.now().toString();
		int day = 0, month = 0;
		// Walks order ids upward from 10001 until one is missing, counting this rider's orders
		// whose addtime starts with today's yyyy-MM-dd (day) or its yyyy-MM prefix (month).
		for (int id = 10001; backend().order(String.valueOf(id)) != null; id++) {
			JSONObject o = backend().order(String.valueOf(id));
			if (!o.getString("did").equals(rider.getString("userid")))
				continue;
			day += o.getString("addtime").startsWith(today) ? 1 : 0;
			month += o.getString("addtime").startsWith(today.substring(0, 7)) ? 1 : 0;
		}
		// The balance appearing marks the end of the load before the figures are compared.
		waitFor(() -> text(R.id.leftmenu_usermoney).length() > 0);
		assertEquals(String.valueOf(day), text(R.id.dayordercounter));
		assertEquals(String.valueOf(month), text(R.id.mounthordercounter));
		assertEquals(String.valueOf(rider.getDouble("balance")), text(R.id.leftmenu_usermoney));
		assertEquals(rider.getString("truename"), text(R.id.leftmenu_usernametv));

		assertEquals(OrderList.class, opened(main.findViewById(R.id.rl_publish)));
		assertEquals(GroubOrderList.class, opened(main.findViewById(R.id.rl_order)));
		assertEquals(UserCenterIndex.class, opened(main.findViewById(R.id.rl_sum)));
		assertEquals(SystemSet.class, opened(main.findViewById(R.id.rl_config)));
		View decor = main.getWindow().getDecorView();
		// Menu rows are found by tags equal to the target screen's simple class name.
		for (Class<?> screen : new Class<?>[] { MyAccount.class, OrderStatistics.class, SystemSet.class, About.class, Disclaimer.class })
			assertEquals(screen, opened(decor.findViewWithTag(screen.getSimpleName())));

		View menuRow = main.findViewById(R.id.leftmenu_usernametv);
		assertFalse(menuRow.isShown());
		// Each call toggles the left menu.
		main.showleftmenu(null);
		assertTrue(menuRow.isShown());
		main.showleftmenu(null);
		assertFalse(menuRow.isShown());

		// onKeyDown returns false for keys it passes on; Back returns true and finishes the
		// activity.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(main.isFinishing());
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(main.isFinishing());
	}

	/** Logout asks first; confirming clears the saved rider (id "0", no name, no auto sign-in) and ends the app. */
	@Test
	public void logoutAsksThenClearsSavedRider() {
		main = open(MainActivity.class);
		main.findViewById(R.id.logout_btn).performClick();
		// The click only opens the dialog; the saved rider keeps its id until confirmation.
		assertEquals(backend().rider("zhangsan").optString("userid"), OtherManager.getUserInfo(app()).userId);
		SecurityManager before = System.getSecurityManager();
		// Allows every permission but exit, turning System.exit into a SecurityException, so the
		// test outlives the app's exit and can inspect what was saved.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			confirm("退出后您将接受不到订单！确认？");
			waitFor(main::isFinishing);
			// Reached only if exit never came.
			fail("app.exit() did not reach System.exit");
		} catch (SecurityException exited) {
		} finally {
			// Restored in every case so later tests run with the previous manager.
			System.setSecurityManager(before);
		}
		UserDetail saved = OtherManager.getUserInfo(app());
		assertEquals("0", saved.userId);
		assertEquals("", saved.userName);
		assertFalse(saved.bAutoLogin);
		assertTrue(main.isFinishing());
	}

	/** CheckUpdate's state 1 shows dialog 323; confirming twice downloads the APK and starts its installer. */
	@Test
	public void newVersionIsDownloadedAndInstalled() throws Exception {
		// A low local version makes the update check report state 1.
		app().version = "0.0";
		main = open(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("islogin", 1));
		waitFor(() -> shadowOf(main).getLastShownDialogId() == 323);
		confirm("有新版本可以更新，确定下载最新版本?");
		confirm("有最新的软件包，是否下载？");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The APK is written to the app's external files dir under APKNAME, and the whole 2048
		// bytes must be present before the installer starts.
		assertEquals(new File(main.getExternalFilesDir(null), HJAppConfig.APKNAME), apk);
		assertEquals(2048, apk.length());
	}
}
