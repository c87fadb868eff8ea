/*
 * Stand-in for the Baidu map SDK's TransitRouteLine: one transit route of a TransitRouteResult,
 * from one place to another.
 */
package com.baidu.mapapi.search.route;

public class TransitRouteLine {

	private final PlanNode from;
	private final PlanNode to;

	TransitRouteLine(PlanNode from, PlanNode to) {
		this.from = from;
		this.to = to;
	}

	@Override
	public String toString() {
		return from + " -> " + to;
	}
}
