/*
 * Stand-in for ShareSDK's OnekeyShare ShareContentCustomizeCallback: lets the app adjust the
 * parameters for each platform before a share.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
