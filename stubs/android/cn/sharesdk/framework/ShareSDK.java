/*
 * Stand-in for ShareSDK's ShareSDK entry class: initialisation (nothing to do), the platforms by
 * name, and the demo statistics call (does nothing).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}

	public static void logDemoEvent(int event, Platform platform) {
	}
}
