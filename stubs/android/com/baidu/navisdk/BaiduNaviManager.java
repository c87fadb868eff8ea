/*
 * Stand-in for the Baidu navigation SDK's BaiduNaviManager. There is no navigation engine here:
 * the map view is a plain View, and launchNavigator plans no route, so it never calls the
 * listener back (the app then keeps saying that no route has been planned yet).
 */
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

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
		Log.v("BaiduNaviManager", "no route planned: " + start + " -> " + end);
	}

	public void dismissWaitProgressDialog() {
	}
}
