// Stand-in for the Baidu map SDK's marker description.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	LatLng position;
	BitmapDescriptor icon;
	/**
	 * zIndex, perspective and anchor go unused here, unlike Baidu.
	 */
	int zIndex;
	boolean perspective;
	float anchorX, anchorY, rotate;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		this.perspective = perspective;
		return this;
	}

	public MarkerOptions anchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		return this;
	}

	public MarkerOptions rotate(float rotate) {
		this.rotate = rotate;
		return this;
	}
}
