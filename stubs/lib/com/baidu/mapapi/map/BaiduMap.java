// Stand-in for the Baidu map SDK's map controller: keeps the map state and shows markers as child views of its MapView.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMyLocationClickListener {
		boolean onMyLocationClick();
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final MapView mapView;
	private LatLng centre = new LatLng(30.275, 120.160);
	private float zoom = 12;
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private MyLocationConfiguration locationConfig;
	private ImageView locationView;
	private final List<Marker> markers = new ArrayList<Marker>();
	private InfoWindow infoWindow;
	private OnMapClickListener mapClickListener;
	private OnMyLocationClickListener myLocationClickListener;
	private OnMapLoadedCallback mapLoadedCallback;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * The type is ignored here; the SDK switches the base map between types.
	 */
	public void setMapType(int type) {
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			centre = update.target;
		}
		if (update.zoom > 0) {
			zoom = update.zoom;
		}
		placeAll();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// Jumps at once here; the SDK animates the change.
		setMapStatus(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		showLocation();
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** In FOLLOWING mode new data recentres the map. */
	public void setMyLocationData(MyLocationData data) {
		locationData = data;
		if (myLocationEnabled && locationConfig != null && locationConfig.mode == MyLocationConfiguration.LocationMode.FOLLOWING) {
			centre = new LatLng(data.latitude, data.longitude);
		}
		showLocation();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
		locationConfig = config;
		if (locationView != null && config.marker != null) {
			locationView.setImageBitmap(config.marker.bitmap);
		}
	}

	/** Removes the markers and the info window; the my-location layer stays. */
	public void clear() {
		for (Marker m : markers) {
			mapView.removeView(m.view);
		}
		markers.clear();
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	public Overlay addOverlay(OverlayOptions options) {
		// Any options but MarkerOptions fail this cast here, while the SDK also draws lines and
		// shapes.
		Marker marker = new Marker(this, (MarkerOptions) options);
		markers.add(marker);
		mapView.addView(marker.view, centred());
		place(marker.view, marker.getPosition(), 0);
		return marker;
	}

	public void showInfoWindow(InfoWindow window) {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
		}
		infoWindow = window;
		mapView.addView(window.view, centred());
		place(window.view, window.position, window.yOffset);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
		myLocationClickListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mapLoadedCallback = callback;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	void mapClicked() {
		if (mapClickListener != null) {
			// Reports the map centre, not the tapped point as the SDK does, and onMapPoiClick is
			// never called here.
			mapClickListener.onMapClick(centre);
		}
	}

	void markerClicked(Marker marker) {
		if (markerClickListener != null) {
			markerClickListener.onMarkerClick(marker);
		}
	}

	void removeMarker(Marker marker) {
		if (markers.remove(marker)) {
			mapView.removeView(marker.view);
		}
	}

	void loaded() {
		if (mapLoadedCallback != null) {
			mapLoadedCallback.onMapLoaded();
		}
	}

	/** The my-location icon, shown while the layer is on and a fix is set; a tap goes to its listener. */
	private void showLocation() {
		if (locationView == null && myLocationEnabled && locationData != null) {
			locationView = new ImageView(mapView.getContext());
			if (locationConfig != null && locationConfig.marker != null) {
				locationView.setImageBitmap(locationConfig.marker.bitmap);
			} else {
				locationView.setImageResource(android.R.drawable.ic_menu_mylocation);
			}
			locationView.setOnClickListener(v -> {
				if (myLocationClickListener != null) {
					myLocationClickListener.onMyLocationClick();
				}
			});
			mapView.addView(locationView, centred());
		}
		if (locationView != null) {
			locationView.setVisibility(myLocationEnabled ? View.VISIBLE : View.GONE);
		}
		placeAll();
	}

	private static FrameLayout.LayoutParams centred() {
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	}

	private void placeAll() {
		for (Marker m : markers) {
			place(m.view, m.getPosition(), 0);
		}
		if (infoWindow != null) {
			place(infoWindow.view, infoWindow.position, infoWindow.yOffset);
		}
		if (locationView != null && locationData != null) {
			place(locationView, new LatLng(locationData.latitude, locationData.longitude), 0);
		}
	}

	/** Puts a view at its point, measured from the map centre (256 * 2^zoom pixels round the world). */
	private void place(View view, LatLng point, int yOffset) {
		// Latitude is scaled linearly here, not by the Mercator projection the SDK map uses, so
		// points far from the centre sit off their true spot.
		double scale = 256 * Math.pow(2, zoom) / 360;
		view.setTranslationX((float) ((point.longitude - centre.longitude) * scale));
		view.setTranslationY((float) ((centre.latitude - point.latitude) * scale) - yOffset);
	}
}
