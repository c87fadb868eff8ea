/*
 * Stand-in for the Baidu navigation SDK's IRouteResultObserver: the route-planning callbacks the
 * app implements.
 */
package com.baidu.navisdk.comapi.routeplan;

public interface IRouteResultObserver {

	void onRoutePlanYawingSuccess();

	void onRoutePlanYawingFail();

	void onRoutePlanSuccess();

	void onRoutePlanFail();

	void onRoutePlanCanceled();

	void onRoutePlanStart();
}
