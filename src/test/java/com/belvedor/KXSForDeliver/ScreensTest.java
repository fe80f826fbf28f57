/*
 * Opens single screens through AppDriver.open and follows the screens each click starts, checking
 * titles, the register page URL, returned search results, the rider's data, the password change
 * flow and the options menu. next reads the class of the next started screen without taking it
 * from the queue; openNext takes that intent and opens the screen, so a click, next and openNext
 * can be chained. Each item of the options menu is found by key.hashCode(), the same id for
 * building and selecting. Sign-in state decides which menu items exist, so the menu is rebuilt
 * after signing in.
 */
package com.belvedor.KXSForDeliver;

import static com.belvedor.KXSForDeliver.AppDriver.app;
import static com.belvedor.KXSForDeliver.AppDriver.backend;
import static com.belvedor.KXSForDeliver.AppDriver.open;
import static com.belvedor.KXSForDeliver.AppDriver.signIn;
import static com.belvedor.KXSForDeliver.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.util.HJAppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Reads the current text of the TextView with that id in the screen.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * peekNextStartedActivity leaves the intent queued, so a later openNext or
	 * getNextStartedActivity still finds the same one.
	 */
	private static Class<?> next(Activity from) throws ClassNotFoundException {
		return Class.forName(shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The unchecked cast holds only when the caller's variable type matches the class in the
	 * intent; a mismatch fails with ClassCastException at the assignment.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T openNext(Activity from) throws ClassNotFoundException {
		Class<T> screen = (Class<T>) next(from);
		return open(screen, shadowOf(from).getNextStartedActivity());
	}

	/**
	 * Clicks the title bar's back button and requires the screen to finish.
	 */
	private static void back(Activity a) {
		a.findViewById(R.id.title_bar_back_btn).performClick();
		assertTrue(a.isFinishing());
	}

	/** Settings opens About and Disclaimer; Disclaimer's back leads to settings again. */
	@Test
	public void settingsOpensAboutAndDisclaimer() throws Exception {
		SystemSet set = open(SystemSet.class);
		assertEquals("系统设置", text(set, R.id.title_bar_content_tv));
		set.findViewById(R.id.system_set_about_rl).performClick();
		About about = openNext(set);
		assertEquals("关于我们", text(about, R.id.title_bar_content_tv));
		back(about);
		// About's back only finishes; it starts no other screen.
		assertNull(shadowOf(about).getNextStartedActivity());
		set.findViewById(R.id.system_set_disclaimer_rl).performClick();
		Disclaimer disclaimer = openNext(set);
		assertEquals("免责申明", text(disclaimer, R.id.title_bar_content_tv));
		back(disclaimer);
		// Disclaimer's back, unlike About's, starts SystemSet again, which next reads from the
		// disclaimer's own started screens.
		assertEquals(SystemSet.class, next(disclaimer));
	}

	/** Login's 注册 link shows the register page in mywebview. */
	@Test
	public void registerLinkLoadsPageInWebView() throws Exception {
		Login login = open(Login.class);
		login.findViewById(R.id.login_reg).performClick();
		mywebview web = openNext(login);
		// The expected URL is the configured base URL plus the register page path with v=1.
		assertEquals(HJAppConfig.URL + "/appH5/deliverreg.aspx?v=1",
				shadowOf((WebView) web.findViewById(R.id.mywebview_wv)).getLastLoadedUrl());
		back(web);
	}

	/** SearchOrder starts from the given key; confirm returns the key and the picked state, back returns nothing. */
	@Test
	public void searchOrderReturnsKeyAndState() {
		// The same intent is reused for the second instance below, so both runs start from the
		// same key.
		Intent intent = new Intent(app(), SearchOrder.class).putExtra("searchkey", "知味观");
		SearchOrder search = open(SearchOrder.class, intent);
		EditText key = (EditText) search.findViewById(R.id.search_order_key_et);
		assertEquals("知味观", key.getText().toString());
		key.setText("文二路");
		// Picking the second state option makes the result carry the state id as the string "2".
		search.findViewById(R.id.search_order_state_2).performClick();
		search.findViewById(R.id.search_order_ok_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertEquals("2", shadowOf(search).getResultIntent().getStringExtra("stateID"));
		assertEquals("文二路", shadowOf(search).getResultIntent().getStringExtra("searchKey"));
		assertTrue(search.isFinishing());

		// A second instance covers the cancel path: back must leave RESULT_CANCELED and no result
		// intent.
		search = open(SearchOrder.class, intent);
		back(search);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
		assertNull(shadowOf(search).getResultIntent());
	}

	/** UserInfo shows the signed-in rider. */
	@Test
	public void userInfoShowsSignedInRider() throws Exception {
		signIn("zhangsan", "123456");
		// Expected values come from the backend's rider record, so cityid and gid are shown as
		// stored, not as names.
		JSONObject rider = backend().rider("zhangsan");
		UserInfo info = open(UserInfo.class);
		assertEquals("zhangsan", text(info, R.id.user_info_username_tv));
		assertEquals(rider.getString("truename"), text(info, R.id.user_info_truename_tv));
		assertEquals(rider.getString("cityid"), text(info, R.id.user_info_city_tv));
		assertEquals(rider.getString("gid"), text(info, R.id.user_info_group_tv));
	}

	/**
	 * Fills all three fields, overwriting earlier input, then presses OK.
	 */
	private static void reset(ResetPassword screen, String old, String password, String repeat) {
		((EditText) screen.findViewById(R.id.reset_password_old_et)).setText(old);
		((EditText) screen.findViewById(R.id.reset_password_new_et)).setText(password);
		((EditText) screen.findViewById(R.id.reset_password_repeat_et)).setText(repeat);
		screen.findViewById(R.id.reset_password_ok_btn).performClick();
	}

	/** ResetPassword refuses empty fields and a differing repeat unsent, shows the server's refusal, then saves a new password. */
	@Test
	public void resetPasswordRefusesThenSaves() throws Exception {
		signIn("zhangsan", "123456");
		ResetPassword screen = open(ResetPassword.class);
		// An empty old password is refused on the screen with a toast before any request.
		reset(screen, "", "abc123", "abc123");
		assertEquals("请输入原密码、新密码和确认密码", ShadowToast.getTextOfLatestToast());
		reset(screen, "123456", "abc123", "abc124");
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		// Neither local refusal opened a progress dialog, so no request was sent.
		assertNull(ShadowDialog.getLatestDialog());

		// A wrong old password reaches the server: its refusal is shown as a toast, the dialog is
		// closed, the stored password is unchanged and the screen stays open.
		reset(screen, "000000", "abc123", "abc123");
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("123456", backend().rider("zhangsan").getString("password"));
		assertFalse(screen.isFinishing());

		// On success the screen finishes, and both the backend and the locally stored user info
		// hold the new password.
		reset(screen, "123456", "abc123", "abc123");
		waitFor(screen::isFinishing);
		assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("abc123", backend().rider("zhangsan").getString("password"));
		assertEquals("abc123", OtherManager.getUserInfo(app()).password);
	}

	/**
	 * Builds the menu as the framework does, create then prepare, so visibility set while
	 * preparing is applied too.
	 */
	private static Menu menu(HjActivity screen) {
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		return menu;
	}

	/**
	 * Requires the item with id key.hashCode() to be visible, selects it and returns the class of
	 * the screen it started.
	 */
	private static Class<?> select(HjActivity screen, Menu menu, String key) throws ClassNotFoundException {
		assertTrue(menu.findItem(key.hashCode()).isVisible());
		screen.onOptionsItemSelected(menu.findItem(key.hashCode()));
		return next(screen);
	}

	/** The options menu offers 登录 signed out and 会员中心 signed in, hides 首页 on the home screen, and each item opens its screen. */
	@Test
	public void optionsMenuFollowsSignIn() throws Exception {
		About about = open(About.class);
		Menu menu = menu(about);
		// When signed out, there is no user centre item at all rather than a hidden one.
		assertNull(menu.findItem("usercenter".hashCode()));
		assertEquals(Login.class, select(about, menu, "login"));
		// The login intent is still queued because next only peeks; clearing it makes the next
		// select read the intent from this selection.
		shadowOf(about).clearNextStartedActivities();
		assertEquals(MainActivity.class, select(about, menu, "home"));
		signIn("zhangsan", "123456");
		// Rebuilt after sign-in, because which items exist is decided when the menu is created.
		menu = menu(about);
		assertNull(menu.findItem("login".hashCode()));
		shadowOf(about).clearNextStartedActivities();
		assertEquals(UserCenterIndex.class, select(about, menu, "usercenter"));
		// On the home screen itself the home item exists but is hidden.
		assertFalse(menu(open(MainActivity.class)).findItem("home".hashCode()).isVisible());
	}
}
