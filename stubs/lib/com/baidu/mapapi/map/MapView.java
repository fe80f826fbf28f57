// Stand-in for the Baidu map SDK's map view: a layout holding the markers and info window of its BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(v -> map.mapClicked());
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty here; the Baidu view pauses and frees its rendering.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		new Handler(Looper.getMainLooper()).post(map::loaded);
	}
}
