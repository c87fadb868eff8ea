/*
 * Stand-in for the Baidu map SDK's TransitRoutePlanOption: the from/to/city of a transit search,
 * set in a chain.
 */
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {

	PlanNode from;
	PlanNode to;
	String city;

	public TransitRoutePlanOption from(PlanNode node) {
		from = node;
		return this;
	}

	public TransitRoutePlanOption to(PlanNode node) {
		to = node;
		return this;
	}

	public TransitRoutePlanOption city(String city) {
		this.city = city;
		return this;
	}
}
