/*
 * Checks what application startup sets up. It covers the singleton, the stored rider, the started
 * and bound OrderNoticeService, and the repeating alarm that starts the service again through
 * Alarmreceiver. It also checks that ActionBroadCast binds only a running service. Both tests read
 * Robolectric's records of started and bound services; the queue of started services is consumed
 * by assertStarted and cleared between phases.
 */
package com.belvedor.KXSForDeliver;

import static com.belvedor.KXSForDeliver.AppDriver.app;
import static com.belvedor.KXSForDeliver.AppDriver.service;
import static com.belvedor.KXSForDeliver.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belvedor.util.HJAppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** onCreate becomes getInstance(), loads the rider, starts and binds OrderNoticeService; its 30 s alarm starts the service through Alarmreceiver. */
	@Test
	public void onCreateStartsServiceAndAlarm() {
		assertSame(app(), EasyEatApplication.getInstance());
		// Without sign-in the stored rider id is "0".
		assertEquals("0", app().userInfo.userId);
		waitFor(() -> app().webSocketServer != null);
		assertSame(service(), app().webSocketServer);
		int bindsRecordedAsStarts = shadowOf(app()).getBoundServiceConnections().size();
		// Robolectric records every binding as a start too, so the started count must be the one
		// explicit start plus one per bound connection.
		assertEquals(1 + bindsRecordedAsStarts, shadowOf(app()).getAllStartedServices().size());
		assertStarted();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// The alarm repeats every 30000 ms and wakes the device.
		assertEquals(30000, alarm.interval);
		Intent tick = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(HJAppConfig.TIME_CHECK_RUN, tick.getAction());
		assertEquals(Alarmreceiver.class.getName(), tick.getComponent().getClassName());
		// Cleared so only starts caused by the receiver are seen below.
		shadowOf(app()).clearStartedServices();
		// Any action other than TIME_CHECK_RUN must start nothing.
		new Alarmreceiver().onReceive(app(), new Intent("other"));
		assertNull(shadowOf(app()).peekNextStartedService());
		// Firing the alarm sends TIME_CHECK_RUN to Alarmreceiver, which must start the service
		// again.
		alarms.fireAlarm(alarm);
		waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
		assertStarted();
	}

	/**
	 * Takes the next started service from the queue and requires it to be OrderNoticeService.
	 */
	private static void assertStarted() {
		assertEquals(OrderNoticeService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	/** ActionBroadCast on ALARM_MANAGEER binds the notice service only when it is running. */
	@Test
	public void actionBroadCastBindsRunningService() {
		ActionBroadCast receiver = new ActionBroadCast();
		// The service is not listed as running yet, so no connection may be made.
		receiver.onReceive(app(), new Intent(HJAppConfig.ALARM_MANAGEER));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(receiver.webServerConnecttion);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app(), OrderNoticeService.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		// Running service but wrong action: still no connection.
		receiver.onReceive(app(), new Intent("other"));
		assertNull(receiver.webServerConnecttion);
		receiver.onReceive(app(), new Intent(HJAppConfig.ALARM_MANAGEER));
		// Binding completes asynchronously; webSocketServer is set once the connection callback
		// has run.
		waitFor(() -> receiver.webSocketServer != null);
		assertSame(service(), receiver.webSocketServer);
		assertTrue(shadowOf(app()).getBoundServiceConnections().contains(receiver.webServerConnecttion));
	}
}
