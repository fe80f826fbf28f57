/*
 * Holds one position and its address, either copied from a Baidu BDLocation or set field by field;
 * speed and bear can only come from a BDLocation.
 */
package com.belvedor.Model;

import com.baidu.location.BDLocation;

/**
 * A position: from a BDLocation (lat, lon, speed, direction, address, city) or set by hand.
 */
public class MyLocationModel
{
	private double	lat;
	private double	lon;
	private float	speed;
	/**
	 * Set from BDLocation.getDirection.
	 */
	private float	bear;
	private String	addressDetail;
	private String	cityName;

	/**
	 * Leaves lat and lon at 0, which MyOverLayManager treats as having no position.
	 */
	public MyLocationModel()
	{
	}

	public MyLocationModel(BDLocation location)
	{
		setLocation(location);
	}

	/**
	 * Overwrites all six fields from the given location in one call.
	 */
	public void setLocation(BDLocation location)
	{
		lat = location.getLatitude();
		lon = location.getLongitude();
		speed = location.getSpeed();
		bear = location.getDirection();
		addressDetail = location.getAddrStr();
		cityName = location.getCity();
	}

	public double getLat()
	{
		return lat;
	}

	public void setLat(double lat)
	{
		this.lat = lat;
	}

	public double getLon()
	{
		return lon;
	}

	public void setLon(double lon)
	{
		this.lon = lon;
	}

	public float getSpeed()
	{
		return speed;
	}

	public float getBear()
	{
		return bear;
	}

	public String getAddressDetail()
	{
		return addressDetail;
	}

	public void setAddressDetail(String addressDetail)
	{
		this.addressDetail = addressDetail;
	}

	public String getCityName()
	{
		return cityName;
	}

	public void setCityName(String cityName)
	{
		this.cityName = cityName;
	}
}
