/*
 * Stand-in for ShareSDK's Sina Weibo platform class; the app only uses its ShareParams, which are
 * the common share parameters.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo {

	public static class ShareParams extends Platform.ShareParams {
	}
}
