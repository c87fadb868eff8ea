/*
 * Stand-in for the Baidu map SDK's TransitRouteResult: the answer to a transit route search, with
 * its error code and route lines.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class TransitRouteResult extends SearchResult {

	private final List<TransitRouteLine> routeLines = new ArrayList<TransitRouteLine>();

	TransitRouteResult(ERRORNO error) {
		this.error = error;
	}

	public List<TransitRouteLine> getRouteLines() {
		return routeLines;
	}

	@Override
	public String toString() {
		return "TransitRouteResult[error=" + error + ", routes=" + routeLines.size() + "]";
	}
}
