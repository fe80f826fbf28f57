// The search stand-in's own place list (BD-09 points), answered by PoiSearch and GeoCoder instead of the Baidu service.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Places {
	private static final PoiInfo[] ALL = {
		place("杭州东站", "杭州市上城区天城路1号", "杭州市", 30.294206, 120.223513),
		place("杭州火车站", "杭州市上城区环城东路1号", "杭州市", 30.246869, 120.189215),
		place("武林广场", "杭州市拱墅区武林广场1号", "杭州市", 30.275120, 120.171062),
		place("西湖文化广场", "杭州市拱墅区中山北路580号", "杭州市", 30.282909, 120.171762),
		place("浙江大学玉泉校区", "杭州市西湖区浙大路38号", "杭州市", 30.267378, 120.130210),
		place("西溪湿地", "杭州市西湖区天目山路518号", "杭州市", 30.273353, 120.071414),
		place("杭州市民中心", "杭州市上城区解放东路18号", "杭州市", 30.245971, 120.216051),
		place("上海火车站", "上海市静安区秣陵路303号", "上海市", 31.254194, 121.466644),
	};

	private static PoiInfo place(String name, String address, String city, double lat, double lng) {
		return new PoiInfo(name, address, city, new LatLng(lat, lng));
	}

	/** Places of the city whose name or address contains the keyword. */
	public static List<PoiInfo> find(String city, String keyword) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo p : ALL) {
			if (p.city.contains(city) && (p.name.contains(keyword) || p.address.contains(keyword))) {
				found.add(p);
			}
		}
		return found;
	}

	/** The place nearest to the point, or null when none is within maxMetres. */
	public static PoiInfo nearest(LatLng point, double maxMetres) {
		PoiInfo best = null;
		double bestDistance = maxMetres;
		for (PoiInfo p : ALL) {
			double dy = (p.location.latitude - point.latitude) * 111000;
			double dx = (p.location.longitude - point.longitude) * 111000 * Math.cos(Math.toRadians(point.latitude));
			double d = Math.sqrt(dx * dx + dy * dy);
			if (d <= bestDistance) {
				best = p;
				bestDistance = d;
			}
		}
		return best;
	}
}
