/*
 * Stand-in for the Baidu map SDK's OnGetRoutePlanResultListener: where RoutePlanSearch reports
 * its results (the three callbacks the app implements).
 */
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {

	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);

	void onGetDrivingRouteResult(DrivingRouteResult result);
}
