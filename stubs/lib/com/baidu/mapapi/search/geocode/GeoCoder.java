// Stand-in for the Baidu search SDK's geocoder: reverse lookups find the nearest held place within 2 km, later on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(Places.nearest(option.location, 2000));
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onGetReverseGeoCodeResult(result);
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
