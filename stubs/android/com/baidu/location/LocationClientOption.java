/*
 * Stand-in for the Baidu location SDK's LocationClientOption: the request settings handed to
 * LocationClient.setLocOption. The stand-in client always reports the same configured place, so
 * the settings are accepted and have no effect.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int millis) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}
}
