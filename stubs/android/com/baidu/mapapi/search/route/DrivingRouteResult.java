/*
 * Stand-in for the Baidu map SDK's DrivingRouteResult: the argument type of
 * OnGetRoutePlanResultListener.onGetDrivingRouteResult. No driving search is ever made.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
}
