/*
 * Stand-in for the Baidu map SDK's Marker: the argument type of
 * BaiduMap.OnMarkerClickListener.onMarkerClick. The stand-in map draws no markers.
 */
package com.baidu.mapapi.map;

public class Marker {
}
