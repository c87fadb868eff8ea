/*
 * Stand-in for the Baidu navigation SDK's BNaviPoint: a route end (longitude, latitude, name) in
 * a given coordinate system: GCJ02 in degrees, BD09_MC in Baidu Mercator metres (taken here as
 * the spherical Mercator).
 */
package com.baidu.navisdk;

import com.baidu.navisdk.model.datastruct.RoutePlanNode;

public class BNaviPoint {

	public enum CoordinateType {
		GCJ02, BD09_MC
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
		double lon = longitude;
		double lat = latitude;
		if (coordinateType == CoordinateType.BD09_MC) {
			lon = Math.toDegrees(longitude / 6378137);
			lat = Math.toDegrees(2 * Math.atan(Math.exp(latitude / 6378137)) - Math.PI / 2);
		}
		return new RoutePlanNode((int) Math.round(lon * 1e6), (int) Math.round(lat * 1e6));
	}

	@Override
	public String toString() {
		return name + " (" + longitude + "," + latitude + " " + coordinateType + ")";
	}
}
