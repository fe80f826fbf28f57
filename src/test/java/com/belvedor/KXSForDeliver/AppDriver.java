package com.belvedor.KXSForDeliver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belvedor.server.BackendStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Test helper: reaches the app as the host runs it, and waits for replies from the backend stand-in. */
public final class AppDriver {

	public static EasyEatApplication app() {
		return (EasyEatApplication) RuntimeEnvironment.getApplication();
	}

	public static BackendStandIn backend() {
		return TestEasyEatApplication.backend;
	}

	public static OrderNoticeService service() {
		return TestEasyEatApplication.service.get();
	}

	/** Runs the main looper until the condition holds; background replies land meanwhile. */
	public static void waitFor(BooleanSupplier condition) {
		// 300 rounds of 50 ms give about 15 s before failing.
		for (int i = 0; i < 300; i++) {
			// Idling runs work posted to the main thread, so replies from background threads show
			// up before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out waiting");
	}

	/** Signs the rider in through OrderNoticeService, as Login's thread does. */
	public static void signIn(String name, String password) {
		app().userInfo.userName = name;
		app().userInfo.password = password;
		// ConnectServer blocks, so it runs on its own thread while waitFor keeps the main looper
		// turning.
		new Thread(() -> service().ConnectServer("", "", app().userInfo)).start();
		waitFor(() -> service().GetLoginState());
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(app(), screen));
	}
}
