/*
 * Shows an invite-sharing dialog whose title, text, link and image come from the server, and
 * shares them to WeChat Moments, WeChat, QQ Zone or QQ through ShareSDK. onCreate starts
 * GetInviteShareContentTask, which fills the share fields and, through its result code, sets
 * shareEnabled. Until that succeeds, every share button only shows a toast. Each share builds its
 * parameters in onShare and registers this dialog as the listener. ShareSDK callbacks are posted
 * through UIHandler as Messages whose arg1 is 1, 2 or 3, and handleMessage turns that into a
 * success, failure or cancel toast.
 */
package com.mivavio.kmbb.activity.me.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.entity.GetInviteShareContentInfo;
import com.mivavio.kmbb.services.GetInviteShareContent;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class InviteDialog extends Dialog implements PlatformActionListener,
		Handler.Callback {

	private Context mContext;
	private BaseHttp BH = new BaseHttp();
	private PlatformActionListener callback;
	private static int MSG_ACTION_CCALLBACK = 2;
	private GetInviteShareContentTask mInviteShareContentTask;
	private TextView mTextView;
	/**
	 * Set to true only by the task's "200" result; until then the share buttons do nothing but
	 * toast.
	 */
	private Boolean shareEnabled = false;
	private String inviteCode;

	public InviteDialog(Context context,String inviteCode) {
		super(context, R.style.indialog);
		this.mContext = context;
		this.inviteCode=inviteCode;
	}

	/** 分享标题 **/
	private String shareTitle = "星禾标题";
	/** 分享内容 **/
	private String shareContent = "测试文本";
	/** 分享链接 **/
	private String shareUrl = "www.sharehost.example";
	/** 分享图片 **/
	private String shareImgUrl = "/sdcard/test.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_invite);
		ShareSDK.initSDK(mContext);
		callback = this;
		// A task still running from an earlier onCreate on this instance is cancelled before a new
		// one replaces it.
		if (mInviteShareContentTask != null
				&& mInviteShareContentTask.getStatus() != AsyncTask.Status.FINISHED)
			mInviteShareContentTask.cancel(true);
		mInviteShareContentTask = new GetInviteShareContentTask();
		mInviteShareContentTask.execute();
		initView();
	}

	/**
	 * init界面
	 */
	private void initView() {

		ImageButton button1 = (ImageButton) findViewById(R.id.I_imagbutton1);
		ImageButton button2 = (ImageButton) findViewById(R.id.I_imagbutton2);
		ImageButton button3 = (ImageButton) findViewById(R.id.I_imagbutton3);
		ImageButton button4 = (ImageButton) findViewById(R.id.I_imagbutton4);
		ImageButton buttonback = (ImageButton) findViewById(R.id.i_imageback);

		View.OnClickListener listenter = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps before the content task finishes, after a failed fetch, or after an ended
				// activity all land in the else branch.
				if (shareEnabled) {

					switch (v.getId()) {
					case R.id.I_imagbutton1:// 分享到微信朋友圈
						Platform wxp = ShareSDK.getPlatform(WechatMoments.NAME);
						wxp.setPlatformActionListener(callback);
						wxp.share(onShare());
						break;
					case R.id.I_imagbutton2:// 分享到微信
						Platform wx = ShareSDK.getPlatform(Wechat.NAME);
						wx.setPlatformActionListener(callback);
						wx.share(onShare());
						break;
					case R.id.I_imagbutton3:// 分享到qq空间
						Platform qqzone = ShareSDK.getPlatform(QZone.NAME);
						qqzone.setPlatformActionListener(callback);
						qqzone.share(onShare());
						break;
					case R.id.I_imagbutton4:// 分享到qq
						Platform qq = ShareSDK.getPlatform(QQ.NAME);
						qq.setPlatformActionListener(callback);
						qq.share(onShare());
					default:
						break;
					}
				}else{
					Toast.makeText(mContext, "网络不给力或者活动已经结束",
							Toast.LENGTH_SHORT).show();
				}

			}
		};
		button1.setOnClickListener(listenter);
		button2.setOnClickListener(listenter);
		button3.setOnClickListener(listenter);
		button4.setOnClickListener(listenter);

		buttonback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InviteDialog.this.dismiss();
			}
		});

	}

	private SinaWeibo.ShareParams onShare() {
		// mContext must be an Activity: its launch intent supplies getNo and surplusNo, and a
		// missing extra is concatenated into the title link as the text "null".
		Intent intent=((Activity) mContext).getIntent();
		String getNo=intent.getStringExtra("getNo");
		String surplusNo=intent.getStringExtra("surplusNo");

		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setTitle(shareTitle);
		sp.setText(shareContent);
		sp.setImageUrl(shareImgUrl);
		// With shareUrl u, getNo 3 and surplusNo 7 the title link becomes u?get_no=3&surplus_no=7,
		// while setUrl below keeps the bare address.
		sp.setTitleUrl(shareUrl+"?get_no="+getNo+"&surplus_no="+surplusNo);
		sp.setUrl(shareUrl);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Log.i("asd", "shareTitle="+shareTitle+"--shareImgUrl="+shareImgUrl+"--shareUrl="+shareUrl);
		return sp;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		Log.v("ShareonCancel", msg.toString());
		UIHandler.sendMessage(msg, this);

	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> arg2) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		Log.v("ShareonComplete", msg.toString());
		UIHandler.sendMessage(msg, this);

	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		// Unlike the other two callbacks, obj carries the Throwable rather than the platform;
		// handleMessage reads only arg1, so the toast is the same either way.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
		Log.v("ShareonError", msg.toString());
		ShareSDK.logDemoEvent(4, platform);

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Branches on arg1 alone, using the codes set by the three listener methods: 1 complete, 2
		// error, 3 cancel. Any other value shows nothing.
		switch (msg.arg1) {
		case 1: {
			Toast.makeText(mContext, "分享成功", 10000).show();
		}
			break;
		case 2: {
			Toast.makeText(mContext, "分享失败", 10000).show();
		}
			break;
		case 3: {
			Toast.makeText(mContext, "分享取消", 10000).show();
		}
			break;
		}
		return false;
	}

	/** 子线程更新数据 **/
	private class GetInviteShareContentTask extends
			AsyncTask<String, String, String> {
		GetInviteShareContent JOsnContent = new GetInviteShareContent();
		GetInviteShareContentInfo result = new GetInviteShareContentInfo();

		@Override
		protected String doInBackground(String... params) {
			// Returns null only when cancelled, and a cancelled AsyncTask calls onCancelled
			// instead of onPostExecute, so the switch below never sees null.
			if (!isCancelled()) {
				String responseData;
				responseData = BH.urerHSByGet("GetInviteShareContent",
						"Member", "");
				result = JOsnContent.getResult(responseData);
				Log.i("asd", responseData);
				// A missing title means the fetch or parse failed ("1"); the exact title 活动已经结束
				// marks an ended activity ("9021"); anything else is usable content ("200").
				if (result.title == null)
					return "1";
				else if (result.title.equals("活动已经结束"))// 活动已经结束
					return "9021";
				else {
					shareTitle = result.title;
					// The server text carries a {0} slot for this user's code, so "Join with {0}"
					// and code AB12 give "Join with AB12"; these fields are written here on the
					// worker thread and read later by onShare.
					shareContent = result.content.replace("{0}", inviteCode);
					shareUrl = result.url;
					shareImgUrl =result.imgpath;
					return "200";
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			switch (result) {
			case "9021":
				shareEnabled =false;
				Toast.makeText(mContext, "活动已经结束", Toast.LENGTH_SHORT)
						.show();
				break;
			case "1":
				shareEnabled =false;
				Toast.makeText(mContext, "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT)
						.show();
				break;
			case "200":
				shareEnabled = true;
				break;
			default:
				break;
			}
		}
	}

}
