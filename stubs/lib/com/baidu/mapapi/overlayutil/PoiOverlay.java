// Stand-in for the Baidu map SDK's search result overlay: one marker per result; a tap on one calls onPoiClick(index).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay extends OverlayManager {
	private PoiResult poiResult;

	public PoiOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(PoiResult poiResult) {
		this.poiResult = poiResult;
	}

	public PoiResult getPoiResult() {
		return poiResult;
	}

	@Override
	public final List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		// Every result gets the same star here, unlike the SDK's numbered marks, and a result
		// never set throws below.
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(android.R.drawable.star_on);
		for (PoiInfo poi : poiResult.getAllPoi()) {
			options.add(new MarkerOptions().position(poi.location).icon(icon));
		}
		return options;
	}

	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	public final boolean onMarkerClick(Marker marker) {
		int index = overlays.indexOf(marker);
		return index >= 0 && onPoiClick(index);
	}
}
