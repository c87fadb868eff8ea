/*
 * Stand-in for the Baidu navigation SDK's BNaviPoint: a route end (longitude, latitude, name) in
 * a given coordinate system.
 */
package com.baidu.navisdk;

import com.baidu.navisdk.model.datastruct.RoutePlanNode;

public class BNaviPoint {

	public enum CoordinateType {
		BD09_MC
	}

	private final double longitude;
	private final double latitude;
	private final String name;
	private final CoordinateType coordinateType;

	public BNaviPoint(double longitude, double latitude, String name, CoordinateType coordinateType) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
		this.coordinateType = coordinateType;
	}

	public String getName() {
		return name;
	}

	/** The point as a route node (degrees times 1e6). */
	public RoutePlanNode node() {
		return new RoutePlanNode((int) Math.round(longitude * 1e6), (int) Math.round(latitude * 1e6));
	}

	@Override
	public String toString() {
		return name + " (" + longitude + "," + latitude + " " + coordinateType + ")";
	}
}
