package com.belvedor.KXSForDeliver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not a test): under Robolectric, with the backend stand-in that TestEasyEatApplication
 * starts, it launches the launcher activity and prints the screen; given -Drider.name and
 * -Drider.password it signs in through the Login screen as a user would and prints what follows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		System.out.println("backend stand-in: " + com.belvedor.util.HJAppConfig.URL
				+ ", push ws://" + com.belvedor.util.HJAppConfig.WEB_SOCKET_DOMAIN + ":"
				+ com.belvedor.util.HJAppConfig.WEB_SOCKET_PORT);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = open(launch);
		String name = System.getProperty("rider.name");
		if (name == null || name.isEmpty())
			return;
		((EditText) screen.findViewById(R.id.login_account_et)).setText(name);
		((EditText) screen.findViewById(R.id.login_password_et)).setText(System.getProperty("rider.password", ""));
		screen.findViewById(R.id.login_btn).performClick();
		Intent next = null;
		for (int i = 0; next == null && i < 200; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(screen).getNextStartedActivity();
		}
		if (next == null) {
			System.out.println("== still on " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView());
			return;
		}
		open(next);
	}

	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("== " + cls.getSimpleName());
		print(activity.getWindow().getDecorView());
		return activity;
	}

	private void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
