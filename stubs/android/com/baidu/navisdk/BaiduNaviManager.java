/*
 * Stand-in for the Baidu navigation SDK's BaiduNaviManager. There is no navigation engine here:
 * the map view is a plain View, and launchNavigator "plans" the straight route between the two
 * points it is given: it keeps that route as NaviDataEngine's "RoutePlanModel" and calls the
 * listener's onJumpToNavigator.
 */
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.nplatform.comapi.map.MapGLSurfaceView;

public class BaiduNaviManager {

	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	private BaiduNaviManager() {
	}

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	public MapGLSurfaceView createNMapView(Activity activity) {
		return new MapGLSurfaceView(activity);
	}

	public void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int calcMode,
			boolean gps, int strategy, OnStartNavigationListener listener) {
		Log.v("BaiduNaviManager", "route planned: " + start + " -> " + end);
		NaviDataEngine.getInstance().setModel("RoutePlanModel", new RoutePlanModel(start.node(), end.node(),
				start.getName(), end.getName()));
		listener.onJumpToNavigator(new Bundle());
	}

	public void dismissWaitProgressDialog() {
	}
}
