package com.belvedor.KXSForDeliver;

import android.location.Address;
import android.location.Geocoder;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.utils.CoordinateConverter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Robolectric host part, not app code: the device's geocoding service, answering a GPS fix with the
 * address and city of the nearest place the map stand-in holds (registered in robolectric.properties).
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

	@Implementation
	protected static boolean isPresent() {
		// Always true here; on a device it depends on a geocoding backend being there.
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		LatLng point = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
				.coord(new LatLng(latitude, longitude)).convert();
		PoiInfo place = Places.nearest(point, 5000);
		if (place != null) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, place.address);
			address.setLocality(place.city);
			found.add(address);
		}
		return found;
	}
}
