/*
 * Stand-in for the Baidu map SDK's PlanNode: a route end given by city and place name.
 */
package com.baidu.mapapi.search.route;

public class PlanNode {

	private final String city;
	private final String place;

	private PlanNode(String city, String place) {
		this.city = city;
		this.place = place;
	}

	public static PlanNode withCityNameAndPlaceName(String city, String place) {
		return new PlanNode(city, place);
	}

	boolean named() {
		return place != null && !place.trim().equals("");
	}

	@Override
	public String toString() {
		return city + " " + place;
	}
}
