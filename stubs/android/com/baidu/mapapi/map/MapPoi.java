/*
 * Stand-in for the Baidu map SDK's MapPoi: the argument type of
 * BaiduMap.OnMapClickListener.onMapPoiClick. The stand-in map never reports clicks.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
