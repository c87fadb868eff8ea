/*
 * Stand-in for the Baidu navigation SDK's RoutePlanNode: one end of a planned route, with its
 * coordinates in degrees times 1e6.
 */
package com.baidu.navisdk.model.datastruct;

public class RoutePlanNode {

	private int longitudeE6;
	private int latitudeE6;

	public int getLongitudeE6() {
		return longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}
}
