/*
 * Stand-in for ShareSDK's OnekeyShare, the ready-made share menu: show() lists the platforms in a
 * dialog; the one picked gets the parameters (adjusted by the customize callback) through the
 * Platform stand-in, and the outcome is toasted.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class OnekeyShare {

	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String comment;
	private ShareContentCustomizeCallback customizeCallback;

	/**
	 * Does nothing in this stub, whereas ShareSDK's OnekeyShare uses this call to stop
	 * authorization from going through the installed client app (SSO).
	 */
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

	public void show(final Context context) {
		// Only these four platforms are offered, whereas ShareSDK's menu lists the platforms the
		// app has configured.
		final String[] names = { Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME };
		new AlertDialog.Builder(context).setTitle("分享")
				.setItems(new String[] { "微信好友", "微信朋友圈", "QQ", "QQ空间" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Platform platform = ShareSDK.getPlatform(names[which]);
						Platform.ShareParams params = new Platform.ShareParams();
						params.setTitleUrl(titleUrl);
						params.setText(text);
						params.setImageUrl(imageUrl);
						params.setUrl(url);
						if (customizeCallback != null) {
							customizeCallback.onShare(platform, params);
						}
						platform.setPlatformActionListener(new PlatformActionListener() {
							public void onComplete(Platform p, int action, HashMap<String, Object> result) {
								Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
							}

							public void onError(Platform p, int action, Throwable t) {
								Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
							}

							public void onCancel(Platform p, int action) {
								Toast.makeText(context, "分享已取消", Toast.LENGTH_SHORT).show();
							}
						});
						platform.share(params);
					}
				}).show();
	}
}
