/*
 * Stand-in for the Baidu map SDK's LatLng: the point type of BaiduMap.OnMapClickListener. The
 * stand-in map never reports clicks, so nothing is carried.
 */
package com.baidu.mapapi.model;

public class LatLng {
}
