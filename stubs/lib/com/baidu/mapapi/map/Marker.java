// Stand-in for the Baidu map SDK's marker: a small image view in the map; a tap goes to the marker click listener.
package com.baidu.mapapi.map;

import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private final BaiduMap map;
	private final LatLng position;
	final ImageView view;

	Marker(BaiduMap map, MarkerOptions options) {
		this.map = map;
		position = options.position;
		view = new ImageView(map.mapView.getContext());
		if (options.icon != null) {
			view.setImageBitmap(options.icon.bitmap);
		}
		view.setRotation(options.rotate);
		view.setOnClickListener(v -> map.markerClicked(this));
	}

	public LatLng getPosition() {
		return position;
	}

	@Override
	public void remove() {
		map.removeMarker(this);
	}
}
