/*
 * Robolectric tests of signing in: through the Login screen, without the bound notice service, and
 * from saved credentials followed by a second connection that kicks this one. Every test first
 * waits until the application has its webSocketServer. Toasts, started activities and login state
 * arrive asynchronously, so each is awaited with waitFor.
 */
package com.belvedor.KXSForDeliver;

import static com.belvedor.KXSForDeliver.AppDriver.app;
import static com.belvedor.KXSForDeliver.AppDriver.backend;
import static com.belvedor.KXSForDeliver.AppDriver.open;
import static com.belvedor.KXSForDeliver.AppDriver.service;
import static com.belvedor.KXSForDeliver.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.belvedor.Model.UserDetail;
import com.belvedor.common.OtherManager;
import com.belvedor.util.HJAppConfig;

import org.java_websocket.handshake.ServerHandshake;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The application may not have its webSocketServer yet, so each test waits for it first.
	 */
	@Before
	public void bound() {
		waitFor(() -> app().webSocketServer != null);
	}

	/** Empty name → dialog 110, empty password → 111, a wrong password → toast, the right one → MainActivity (then the current screen) and the rider saved. */
	@Test
	public void loginThroughScreen() throws Exception {
		ActivityController<Login> screen = Robolectric.buildActivity(Login.class).setup();
		Login login = screen.get();
		type(login, "", "");
		// Empty fields are refused with managed dialogs: the name is checked first (110), then the
		// password (111).
		assertEquals(Integer.valueOf(110), shadowOf(login).getLastShownDialogId());
		type(login, "zhangsan", "");
		assertEquals(Integer.valueOf(111), shadowOf(login).getLastShownDialogId());
		type(login, "zhangsan", "000000");
		waitFor(() -> "账号或者密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password leaves the service signed out.
		assertFalse(service().GetLoginState());
		type(login, "zhangsan", "123456");
		Intent next = assertMainStarted(login);
		assertEquals(backend().rider("zhangsan").getString("truename"), app().userInfo.trueName);
		// The saved rider carries the server's id, 101.
		assertEquals(101, OtherManager.getUserInfo(app()).nUserId);
		assertTrue(login.isFinishing());
		// Login pauses, MainActivity is built from the started intent, and only then is Login
		// stopped and destroyed, so the current-activity tracking ends on MainActivity.
		screen.pause();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		screen.stop().destroy();
		assertSame(main, app().getCurrentActivity());
	}

	/** Without the bound notice service a login attempt ends with a notice, not an endless spinner. */
	@Test
	public void loginWithoutServiceSaysSo() {
		Login login = open(Login.class);
		// Cleared after the screen is open, so only the login attempt finds no service.
		app().webSocketServer = null;
		type(login, "zhangsan", "123456");
		waitFor(() -> "启动服务失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog must be dismissed along with the notice.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Saved credentials sign in by themselves; a second sign-in elsewhere kicks this one (KICK_DOWN, Login's toast). */
	@Test
	public void savedCredentialsThenKicked() throws Exception {
		UserDetail saved = OtherManager.getUserInfo(app());
		saved.userName = "zhangsan";
		saved.password = "123456";
		OtherManager.saveUserInfo(app(), saved);
		// Reloaded from storage so the app's user matches what Login will read.
		app().userInfo = OtherManager.getUserInfo(app());
		Login login = open(Login.class);
		assertEquals("zhangsan", ((EditText) login.findViewById(R.id.login_account_et)).getText().toString());
		assertMainStarted(login);
		// A second client connects with the same name and the MD5 of the password in a cookie, as
		// another device signing in would.
		org.java_websocket.client.WebSocketClient elsewhere = new org.java_websocket.client.WebSocketClient(
				URI.create("ws://127.0.0.1:" + HJAppConfig.WEB_SOCKET_PORT + HJAppConfig.DEFAULTWEBSOCKETPAGE),
				Collections.singletonMap("Cookie", "name=zhangsan; password=" + OtherManager.md5Code("123456"))) {
			public void onOpen(ServerHandshake h) {
			}

			public void onMessage(String m) {
			}

			public void onClose(int code, String reason, boolean remote) {
			}

			public void onError(Exception e) {
			}
		};
		// True once the connection opens within 10 seconds.
		assertTrue(elsewhere.connectBlocking(10, TimeUnit.SECONDS));
		waitFor(() -> "您已经在其他地方登陆了！".equals(ShadowToast.getTextOfLatestToast()));
		// The kick shows up both as Login's toast and as a KICK_DOWN broadcast; the service then
		// drops its login state.
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> HJAppConfig.KICK_DOWN.equals(i.getAction())));
		waitFor(() -> !service().GetLoginState());
		elsewhere.closeBlocking();
	}

	private static void type(Login login, String name, String password) {
		((EditText) login.findViewById(R.id.login_account_et)).setText(name);
		((EditText) login.findViewById(R.id.login_password_et)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	private static Intent assertMainStarted(Login login) {
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// islogin 1 marks the start as coming from login.
		assertEquals(1, next.getIntExtra("islogin", 0));
		assertTrue(service().GetLoginState());
		return next;
	}
}
