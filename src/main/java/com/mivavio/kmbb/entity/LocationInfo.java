/*
 * Holds one place suggestion as a read-only name with latitude and longitude, stored as passed
 * without range checks.
 */
package com.mivavio.kmbb.entity;

/**
 * 地点联想的一条结果: 名称和坐标
 */
public class LocationInfo {

	private String name;
	private double lat;
	private double lng;

	public LocationInfo(String name, double lat, double lng) {
		this.name = name;
		this.lat = lat;
		this.lng = lng;
	}

	/**
	 * 地点名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 纬度
	 */
	public double getLat() {
		return lat;
	}

	/**
	 * 经度
	 */
	public double getLng() {
		return lng;
	}
}
