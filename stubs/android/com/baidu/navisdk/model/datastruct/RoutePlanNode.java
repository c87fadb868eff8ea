/*
 * Stand-in for the Baidu navigation SDK's RoutePlanNode: one end of a planned route, with its
 * coordinates in degrees times 1e6.
 */
package com.baidu.navisdk.model.datastruct;

public class RoutePlanNode {

	private final int longitudeE6;
	private final int latitudeE6;

	public RoutePlanNode(int longitudeE6, int latitudeE6) {
		this.longitudeE6 = longitudeE6;
		this.latitudeE6 = latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}
}
