/*
 * Stand-in for the Baidu location SDK's BDLocation: one fix as handed to a BDLocationListener,
 * holding the coordinates and the address parts that the app reads.
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String city;
	private final String district;
	private final String street;

	BDLocation(double latitude, double longitude, String city, String district, String street) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.district = district;
		this.street = street;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}
}
