/*
 * Stand-in for the Baidu location SDK's BDLocationListener: the callback a LocationClient hands
 * each fix to (only onReceiveLocation, the one method the app implements).
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
