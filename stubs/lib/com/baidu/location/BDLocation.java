// Stand-in for the Baidu location SDK's fix, filled by LocationClient from the device's GPS fixes.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	String time, addrStr, city;
	int locType, satelliteNumber;
	double latitude, longitude;
	float radius, speed, direction;

	public String getTime() {
		return time;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	/** km/h. */
	public float getSpeed() {
		return speed;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public float getDirection() {
		return direction;
	}

	public String getCity() {
		return city;
	}
}
