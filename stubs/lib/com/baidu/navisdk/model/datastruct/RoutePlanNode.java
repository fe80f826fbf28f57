// Stand-in for the Baidu navigation route node.
package com.baidu.navisdk.model.datastruct;

public class RoutePlanNode {
	private final int latitudeE6, longitudeE6, from;
	private final String description;
	public final String name;

	public RoutePlanNode(int latitudeE6, int longitudeE6, int from, String name, String description) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
		this.from = from;
		this.name = name;
		this.description = description;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
