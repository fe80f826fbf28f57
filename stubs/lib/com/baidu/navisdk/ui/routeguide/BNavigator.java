// Stand-in for the Baidu navigation guidance screen: a text view naming the route; back while navigating ends it.
package com.baidu.navisdk.ui.routeguide;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.nplatform.comapi.map.MapGLSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BNavigator {
	private static BNavigator instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private IBNavigatorListener listener;
	private boolean navigating;

	public static BNavigator getInstance() {
		if (instance == null) {
			instance = new BNavigator();
		}
		return instance;
	}

	public static void destory() {
		instance = null;
	}

	/** The route's names come from "names" (launchNavigator) or "start_name"/"end_name". */
	public View init(Activity activity, Bundle params, MapGLSurfaceView mapView) {
		// Returns a TextView naming the stops and ignores the map view, where the Baidu guidance
		// screen shows the live map.
		List<String> names = params.getStringArrayList("names");
		if (names == null) {
			names = new ArrayList<String>(Arrays.asList(params.getString("start_name"), params.getString("end_name")));
		}
		TextView view = new TextView(activity);
		view.setText("导航：" + TextUtils.join(" → ", names));
		return view;
	}

	public void setListener(IBNavigatorListener listener) {
		this.listener = listener;
	}

	public void startNav() {
		navigating = true;
		final IBNavigatorListener target = listener;
		handler.post(() -> target.notifyStartNav());
	}

	public void pause() {
	}

	public void resume() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onBackPressed() {
		if (navigating) {
			navigating = false;
			final IBNavigatorListener target = listener;
			handler.post(() -> target.onPageJump(1, null));
		}
	}
}
