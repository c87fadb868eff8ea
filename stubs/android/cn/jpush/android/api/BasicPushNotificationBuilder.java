/*
 * Stand-in for JPush's BasicPushNotificationBuilder: how pushed notifications are shown; the app
 * only sets the Notification defaults (sound, vibration, lights).
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
