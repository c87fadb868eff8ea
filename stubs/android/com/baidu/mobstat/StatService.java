/*
 * Stand-in for the Baidu mobile statistics SDK's StatService: page-time and event analytics.
 * Nothing is collected or sent; every call does nothing.
 */
package com.baidu.mobstat;

import android.app.Fragment;
import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Fragment fragment) {
	}

	public static void onPause(Fragment fragment) {
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
	}
}
