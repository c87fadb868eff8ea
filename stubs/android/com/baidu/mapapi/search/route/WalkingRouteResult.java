/*
 * Stand-in for the Baidu map SDK's WalkingRouteResult: the argument type of
 * OnGetRoutePlanResultListener.onGetWalkingRouteResult. No walking search is ever made.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
