// Stand-in for the Baidu search SDK's reverse geocoding result: the address and point of the place found.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	private final PoiInfo place;

	ReverseGeoCodeResult(PoiInfo place) {
		this.place = place;
		error = place == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
	}

	public String getAddress() {
		return place == null ? null : place.address;
	}

	public LatLng getLocation() {
		return place == null ? null : place.location;
	}
}
