/*
 * Stand-in for the Baidu navigation SDK's BNRoutePlaner: keeps the route observer. The stand-in
 * plans no routes, so the observer is never called and the calculation mode stays 0.
 */
package com.baidu.navisdk.comapi.routeplan;

public class BNRoutePlaner {

	private static final BNRoutePlaner INSTANCE = new BNRoutePlaner();

	private IRouteResultObserver observer;

	private BNRoutePlaner() {
	}

	public static BNRoutePlaner getInstance() {
		return INSTANCE;
	}

	public void setRouteResultObserver(IRouteResultObserver observer) {
		this.observer = observer;
	}

	public int getCalcMode() {
		return 0;
	}
}
