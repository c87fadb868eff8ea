/*
 * Stand-in for the Baidu navigation SDK's map view (MapGLSurfaceView), as made by
 * BaiduNaviManager.createNMapView: a plain, empty View with no map rendering.
 */
package com.baidu.nplatform.comapi.map;

import android.content.Context;
import android.view.View;

public class MapGLSurfaceView extends View {

	public MapGLSurfaceView(Context context) {
		super(context);
	}
}
