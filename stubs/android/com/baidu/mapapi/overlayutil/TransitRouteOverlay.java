/*
 * Stand-in for the Baidu map demo's TransitRouteOverlay (overlayutil): draws one transit route on
 * a BaiduMap and answers its marker clicks. The stand-in map renders nothing, so the overlay only
 * keeps the route; subclasses may supply the start and end marker images.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.route.TransitRouteLine;

public class TransitRouteOverlay implements BaiduMap.OnMarkerClickListener {

	private final BaiduMap map;
	private TransitRouteLine route;

	public TransitRouteOverlay(BaiduMap baiduMap) {
		map = baiduMap;
	}

	public void setData(TransitRouteLine line) {
		route = line;
	}

	public void addToMap() {
	}

	public void zoomToSpan() {
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
