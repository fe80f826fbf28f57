/*
 * Builds map markers for the user's and the shop's positions from the application's shared
 * location models, rebuilding the list on each call. A marker is added only when its model has
 * positive latitude and longitude, so an unset position draws nothing.
 */
package com.belvedor.KXSForDeliver;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.belvedor.Model.MyLocationModel;

import java.util.ArrayList;
import java.util.List;

//地图上的商家和客户位置
public class MyOverLayManager extends OverlayManager {

	private EasyEatApplication app;

	public MyOverLayManager(BaiduMap baiduMap) {
		super(baiduMap);
		app = EasyEatApplication.getInstance();
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> list = new ArrayList<OverlayOptions>();
		// The user's marker comes before the shop's; if only the shop has coordinates, the list
		// holds one marker.
		addPoint(list, app.userLocation, R.drawable.icon_markb);
		addPoint(list, app.shopLocation, R.drawable.icon_markc);
		return list;
	}

	// Same rule as SearchOnMap.initMapView: a point is shown only once it has coordinates.
	private void addPoint(List<OverlayOptions> list, MyLocationModel location, int icon) {
		// A model made with the no-argument constructor has lat 0 and is skipped, and negative
		// coordinates are skipped as well.
		if (location.getLat() > 0 && location.getLon() > 0) {
			list.add(new MarkerOptions().position(new LatLng(location.getLat(), location.getLon()))
					.icon(BitmapDescriptorFactory.fromResource(icon)));
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves marker clicks unconsumed.
		return false;
	}

}
