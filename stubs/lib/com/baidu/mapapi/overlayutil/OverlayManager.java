// Stand-in for the Baidu map SDK's overlay helper: adds a set of overlays to a map and removes them again.
package com.baidu.mapapi.overlayutil;

import android.content.res.Resources;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap baiduMap;
	final List<Overlay> overlays = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		removeFromMap();
		List<OverlayOptions> options = getOverlayOptions();
		if (options != null) {
			for (OverlayOptions o : options) {
				overlays.add(baiduMap.addOverlay(o));
			}
		}
	}

	public final void removeFromMap() {
		for (Overlay o : overlays) {
			o.remove();
		}
		overlays.clear();
	}

	/** Centres the map on the markers and zooms so that they fit the screen width. */
	public void zoomToSpan() {
		if (overlays.isEmpty()) {
			return;
		}
		double north = -90, south = 90, east = -180, west = 180;
		for (Overlay o : overlays) {
			LatLng p = ((Marker) o).getPosition();
			north = Math.max(north, p.latitude);
			south = Math.min(south, p.latitude);
			east = Math.max(east, p.longitude);
			west = Math.min(west, p.longitude);
		}
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((north + south) / 2, (east + west) / 2)));
		double span = Math.max(north - south, east - west);
		if (span > 0) {
			double pixels = Resources.getSystem().getDisplayMetrics().widthPixels * 0.8;
			// Unlike the SDK's fit to the map view's bounds, this fits 80% of screen width, capped
			// at zoom 18: 1080 px and a 0.1° span give about 13.6.
			baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo((float) Math.min(18, Math.log(pixels * 360 / 256 / span) / Math.log(2))));
		}
	}
}
