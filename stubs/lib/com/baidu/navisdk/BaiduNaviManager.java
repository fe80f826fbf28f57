// Stand-in for the Baidu navigation manager: the engine starts at once and a route is handed back as a Bundle, later on the main looper.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.nplatform.comapi.map.MapGLSurfaceView;

import java.util.ArrayList;

public class BaiduNaviManager {
	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Reports start, auth result 0 and success without checking any key, and ignores the activity
	 * and folder; the Baidu SDK first authorises through its LBS service and can end in
	 * engineInitFail.
	 */
	public void initEngine(Activity activity, String sdcardDir, final BNaviEngineManager.NaviEngineInitListener listener,
			final LBSAuthManagerListener authListener) {
		handler.post(() -> {
			listener.engineInitStart();
			authListener.onAuthResult(0, "");
			listener.engineInitSuccess();
		});
	}

	/** The Bundle holds the route: "names", "longitudes", "latitudes" in order, and "calcroute_mode". */
	public void launchNavigator(Activity activity, ArrayList<BNaviPoint> points, int mode, boolean realNav, int strategy,
			final OnStartNavigationListener listener) {
		final Bundle route = new Bundle();
		ArrayList<String> names = new ArrayList<String>();
		double[] longitudes = new double[points.size()], latitudes = new double[points.size()];
		for (int i = 0; i < points.size(); i++) {
			names.add(points.get(i).name);
			longitudes[i] = points.get(i).longitude;
			latitudes[i] = points.get(i).latitude;
		}
		route.putStringArrayList("names", names);
		route.putDoubleArray("longitudes", longitudes);
		route.putDoubleArray("latitudes", latitudes);
		route.putInt("calcroute_mode", mode);
		handler.post(() -> listener.onJumpToNavigator(route));
	}

	public MapGLSurfaceView createNMapView(Activity activity) {
		return new MapGLSurfaceView(activity);
	}

	public void dismissWaitProgressDialog() {
	}
}
