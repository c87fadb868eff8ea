/*
 * Stand-in for the Baidu navigation SDK's BNMapController: controls the navigation map, which the
 * stand-in does not render, so the calls do nothing.
 */
package com.baidu.navisdk.comapi.mapcontrol;

public class BNMapController {

	private static final BNMapController INSTANCE = new BNMapController();

	private BNMapController() {
	}

	public static BNMapController getInstance() {
		return INSTANCE;
	}

	public void setLayerMode(int mode) {
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
