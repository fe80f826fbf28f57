package com.belvedor.KXSForDeliver;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.belvedor.server.BackendStandIn;
import com.belvedor.util.HJAppConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;

/**
 * Robolectric host part, not app code: Robolectric runs this class in place of EasyEatApplication.
 * It starts the backend stand-in on loopback, points the settings at it, and does what Android
 * would around the app: creates OrderNoticeService and answers the bind with its binder, lets
 * MediaPlayer play the raw sounds, reports the app's task as running and gives the device a GPS fix.
 */
public class TestEasyEatApplication extends EasyEatApplication {

	public static BackendStandIn backend;
	public static ServiceController<OrderNoticeService> service;

	@Override
	public void onCreate() {
		startBackend();
		// Every sound reports 300 ms and prepares at once, whatever the file holds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		shadowOf(this).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(this, Login.class);
		// The task list is fixed: Login stays the top activity whatever is showing.
		shadowOf((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		ShadowLocationManager location = shadowOf((LocationManager) getSystemService(Context.LOCATION_SERVICE));
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.2741, 120.1551));

		service = Robolectric.buildService(OrderNoticeService.class);
		shadowOf(this).setComponentNameAndServiceForBindService(
				new ComponentName(this, OrderNoticeService.class), service.get().onBind(null));
		super.onCreate();
		service.create();
	}

	/** A GPS fix (WGS-84) as the device's receiver would give it. */
	public static Location fix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(8);
		fix.setSpeed(3);
		fix.setBearing(90);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	/** A fresh backend stand-in for each application, so every run starts from its data file. */
	static void startBackend() {
		try {
			if (backend != null)
				backend.stop();
			backend = BackendStandIn.start();
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in did not start", e);
		}
		HJAppConfig.DOMAIN = "127.0.0.1";
		HJAppConfig.WEBPORT = String.valueOf(backend.httpPort());
		HJAppConfig.HOST = HJAppConfig.DOMAIN + ":" + HJAppConfig.WEBPORT;
		HJAppConfig.URL = "http://" + HJAppConfig.HOST;
		HJAppConfig.APKURL = HJAppConfig.URL;
		HJAppConfig.WEB_SOCKET_DOMAIN = HJAppConfig.DOMAIN;
		HJAppConfig.WEB_SOCKET_PORT = String.valueOf(backend.webSocketPort());
	}
}
