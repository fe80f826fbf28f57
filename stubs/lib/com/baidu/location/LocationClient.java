// Stand-in for the Baidu location SDK's client: takes the device's GPS fixes and hands the latest to its listeners every scan span.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final LocationListener fixListener = this::onFix;
	private LocationClientOption option = new LocationClientOption();
	private BDLocation latest;
	private boolean started;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (latest != null) {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(latest);
				}
			}
			// A scan span under 1000 ms, including the default 0, still repeats here every 1000
			// ms, unlike the SDK, which locates only once for such a span.
			handler.postDelayed(this, Math.max(option.scanSpan, 1000));
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last != null) {
			onFix(last);
		}
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, fixListener, Looper.getMainLooper());
		handler.post(tick);
	}

	public void stop() {
		started = false;
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(fixListener);
		handler.removeCallbacks(tick);
	}

	private void onFix(Location fix) {
		BDLocation b = new BDLocation();
		LatLng point = new LatLng(fix.getLatitude(), fix.getLongitude());
		// Any coorType but bd09ll, including none, keeps raw GPS (WGS-84) degrees here, unlike the
		// SDK, which gives GCJ-02 for gcj02.
		if ("bd09ll".equals(option.coorType)) {
			point = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(point).convert();
		}
		b.latitude = point.latitude;
		b.longitude = point.longitude;
		b.speed = fix.getSpeed() * 3.6f;
		b.direction = fix.getBearing();
		b.radius = fix.getAccuracy();
		b.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime()));
		b.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		b.satelliteNumber = fix.getExtras() == null ? 0 : fix.getExtras().getInt("satellites");
		if (option.isNeedAddress) {
			try {
				List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					b.addrStr = found.get(0).getAddressLine(0);
					b.city = found.get(0).getLocality();
				}
			} catch (IOException e) {
				// no address for this fix
			}
		}
		latest = b;
	}
}
