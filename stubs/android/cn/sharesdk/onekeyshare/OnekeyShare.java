/*
 * Stand-in for ShareSDK's OnekeyShare, the ready-made share menu. There are no share clients here,
 * so show() opens nothing; it only logs what would have been offered.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {

	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String comment;
	private ShareContentCustomizeCallback customizeCallback;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(Context context) {
		Log.i("OnekeyShare", "share menu not available: " + text + " / " + url + " / " + comment);
	}
}
