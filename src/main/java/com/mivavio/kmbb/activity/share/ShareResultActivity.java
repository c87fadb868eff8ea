/*
 * Shows the outcome of a gift claim and lets the user share a link to QQ, WeChat, QZone or WeChat
 * Moments through ShareSDK. onCreate reads the result code and share texts from the launching
 * intent and binds the views, then initData picks the title, text and image for that code. A share
 * tap builds parameters in onShare and registers this activity as the platform listener. Its
 * onComplete, onError and onCancel callbacks wrap the outcome in a Message whose arg1 selects a
 * toast, and UIHandler delivers that message to handleMessage. Back navigation starts
 * MainNewActivity rather than only closing the page.
 */
package com.mivavio.kmbb.activity.share;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import com.mivavio.kmbb.R;
import com.mivavio.kmbb.activity.MainNewActivity;
import com.baidu.mobstat.StatService;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ShareResultActivity extends ActionBarActivity implements
		View.OnClickListener, PlatformActionListener, Handler.Callback {

	/**
	 * Claim outcome taken from the intent. initData handles 0 and 801 to 804, and any other value
	 * leaves the layout's defaults.
	 */
	private int shareResult;
	private LinearLayout shareLayout;
	private TextView shareRone;
	private TextView shareRtwo;
	private TextView shareRthree;
	private ImageView shareRimg;
	private ImageView shareBackBtn;
	private LinearLayout qqShareLayout;
	private LinearLayout wxShareLayout;
	private LinearLayout qqzoneShareLayout;
	private LinearLayout wxpShareLayout;
	/**
	 * These defaults are replaced in onCreate. getStringExtra yields null for a missing extra, and
	 * the share parameters then carry that null.
	 */
	private String shareTitle = "演示标题";
	private String shareContent = "测试文本";
	private String shareUrl = "www.share-demo.example";
	private String shareImgUrl = "/sdcard/test.jpg";
	private PlatformActionListener callback;
	/**
	 * Used as arg1 of the callback messages to choose the toast. In every callback, what is
	 * MSG_ACTION_CCALLBACK.
	 */
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_result);
		Intent intent = getIntent();
		// A missing extra gives 0, which is shown as a successful claim.
		shareResult = intent.getIntExtra("shareResult", 0);
		shareTitle = intent.getStringExtra("shareTitle");
		shareContent = intent.getStringExtra("shareContent");
		shareUrl = intent.getStringExtra("shareUrl");
		shareImgUrl = intent.getStringExtra("shareImg");
		// callback is this activity, so every platform reports to the three PlatformActionListener
		// methods below.
		callback = this;
		initView();
		// initView must run first, because initData writes into the views that it looks up.
		initData(shareResult);

	}

	public void initData(int shareResult) {
		Intent intent = getIntent();
		switch (shareResult) {
		case 0:
			// 领取成功
			String getNo = intent.getStringExtra("getNo");
			String surplusNo = intent.getStringExtra("surplusNo");
			this.setTitle("领取成功");
			// Only this case changes visibility: it shows the two count lines and the share layout
			// and hides the back button.
			shareRone.setVisibility(View.VISIBLE);
			shareRtwo.setVisibility(View.VISIBLE);
			shareLayout.setVisibility(View.VISIBLE);
			shareBackBtn.setVisibility(View.GONE);
			shareRone.setText("您是第 " + getNo + " 位领取者");
			String tw = "今日还剩" + surplusNo + "份礼品哟！";
			Spannable twoSpan = new SpannableString(tw);
			// The span runs from just after 剩 to just before 份, which covers surplusNo. For
			// surplusNo 12, tw is 今日还剩12份礼品哟！ with 剩 at index 3 and 份 at 6, so indices 4 to 6
			// cover 12.
			twoSpan.setSpan(new ForegroundColorSpan(Color.RED), tw.indexOf("剩") + 1, tw.indexOf("份"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);   
			// AbsoluteSizeSpan(48) sets the size in pixels, not scaled for screen density.
			twoSpan.setSpan(new AbsoluteSizeSpan(48), tw.indexOf("剩") + 1, tw.indexOf("份"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);   
			shareRtwo.setText(twoSpan);
			shareRthree.setText("您的礼品已在路上，\n注意查收哟！");
			shareRimg.setImageResource(R.drawable.share_img1);
			break;
		case 802:
			// 领取失败
			this.setTitle("领取失败");
			String maxNo = intent.getStringExtra("maxNo");
			String tr = "今日" + maxNo + "份礼品已送出，\n明天约定你哟！";
			Spannable threeSpan = new SpannableString(tr);
			// Same scheme over maxNo. For maxNo 50, 日 is at index 1 and 份 at 4, so indices 2 to 4
			// are red and enlarged.
			threeSpan.setSpan(new ForegroundColorSpan(Color.RED), tr.indexOf("日") + 1, tr.indexOf("份"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);   
			threeSpan.setSpan(new AbsoluteSizeSpan(48), tr.indexOf("日") + 1, tr.indexOf("份"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			shareRthree.setText(threeSpan);
			shareRimg.setImageResource(R.drawable.share_img2);
			break;
		case 801:
			// 活动结束
			this.setTitle("活动结束");
			shareRthree.setText("本期活动已结束，\n下期更精彩。");
			shareRimg.setImageResource(R.drawable.share_img3);
			break;
		case 803:
			// 已领取
			this.setTitle("已领取");
			shareRthree.setText("您已经领取啦，\n通知好友参与吧！");
			shareRimg.setImageResource(R.drawable.share_img4);
			break;
		case 804:
			// 活动暂停
			this.setTitle("活动暂停");
			shareRthree.setText("您好，由于服务器繁忙，\n活动暂时停止，请持续关注活动状态变化。");
			shareRimg.setImageResource(R.drawable.share_img5);
			break;
		// Unknown codes set no title, text or image.
		default:
			break;
		}
	}

	public void initView() {
		shareLayout = (LinearLayout) findViewById(R.id.activity_share_result_layout_three);
		shareRone = (TextView) findViewById(R.id.share_result_tone);
		shareRtwo = (TextView) findViewById(R.id.share_result_ttwo);
		shareRthree = (TextView) findViewById(R.id.share_result_tthree);
		shareRimg = (ImageView) findViewById(R.id.share_result_img);
		shareBackBtn = (ImageView) findViewById(R.id.share_back_btn);
		shareBackBtn.setOnClickListener(this);
		qqShareLayout = (LinearLayout) findViewById(R.id.share_result_activity_layout_three_qq);
		wxShareLayout = (LinearLayout) findViewById(R.id.share_result_activity_layout_three_wx);
		qqzoneShareLayout = (LinearLayout) findViewById(R.id.share_result_activity_layout_three_qqzone);
		wxpShareLayout = (LinearLayout) findViewById(R.id.share_result_activity_layout_three_wxp);
		qqShareLayout.setOnClickListener(this);
		wxShareLayout.setOnClickListener(this);
		qqzoneShareLayout.setOnClickListener(this);
		wxpShareLayout.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up button opens MainNewActivity without finishing this one, and every item returns
		// true.
		case android.R.id.home:
			Intent intent = new Intent(this, MainNewActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		default:
			break;
		}
		return true;
	}

	/**
	 * Builds one parameter set that all four platforms use. The title link carries the claim
	 * numbers as a query: a shareUrl of u with getNo 3 and surplusNo 7 gives
	 * u?get_no=3&surplus_no=7, and a missing extra appears as null.
	 */
	private SinaWeibo.ShareParams onShare() {
		Intent intent = getIntent();
		String getNo = intent.getStringExtra("getNo");
		String surplusNo = intent.getStringExtra("surplusNo");
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setTitle(shareTitle);
		sp.setTitleUrl(shareUrl + "?get_no=" + getNo + "&surplus_no=" + surplusNo); // 标题的超链接
		Log.v("shareUrl", shareUrl + "?get_no=" + getNo + "&surplus_no=" + surplusNo);
		sp.setText(shareContent);
		sp.setImageUrl(shareImgUrl);
		sp.setUrl(shareUrl);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		return sp;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_back_btn:
			Intent intent = new Intent(this, MainNewActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.share_result_activity_layout_three_qq:
			// Each platform gets the listener before share() is called, so its callbacks reach
			// this activity.
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			qq.setPlatformActionListener(callback);
			qq.share(onShare());
			break;
		case R.id.share_result_activity_layout_three_wx:
			Platform wx = ShareSDK.getPlatform(Wechat.NAME);
			wx.setPlatformActionListener(callback);
			wx.share(onShare());
			break;
		case R.id.share_result_activity_layout_three_qqzone:
			Platform qqzone = ShareSDK.getPlatform(QZone.NAME);
			qqzone.setPlatformActionListener(callback);
			qqzone.share(onShare());
			break;
		case R.id.share_result_activity_layout_three_wxp:
			Platform wxp = ShareSDK.getPlatform(WechatMoments.NAME);
			wxp.setPlatformActionListener(callback);
			wxp.share(onShare());
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The main page is started, and then the default back handling still runs through super,
		// so this page also closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainNewActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(ShareResultActivity.this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(ShareResultActivity.this);
	}


	@Override
	public boolean handleMessage(Message msg) {
		// The outcome is read from arg1, because all three callbacks post the same what value.
		// Every branch returns false.
		switch (msg.arg1) {
		case MSG_TOAST:
			Toast.makeText(this, "分享成功", 10000).show();
			break;
		case MSG_ACTION_CCALLBACK:
			Toast.makeText(this, "分享失败", 10000).show();
			break;
		case MSG_CANCEL_NOTIFY:
			Toast.makeText(this, "分享取消", 10000).show();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// UIHandler delivers the message to handleMessage, where the toast is shown instead of
		// here.
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = MSG_CANCEL_NOTIFY;
		msg.arg2 = action;
		msg.obj = platform;
		Log.v("ShareonCancel", msg.toString());
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> values) {
		// 成功
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = MSG_TOAST;
		msg.arg2 = action;
		msg.obj = platform;
		Log.v("ShareonComplete", msg.toString());
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// 错误
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = MSG_ACTION_CCALLBACK;
		msg.arg2 = action;
		// Unlike the other two callbacks, obj holds the Throwable rather than the platform.
		// handleMessage reads neither.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
		Log.v("ShareonError", msg.toString());
		ShareSDK.logDemoEvent(4, platform);

		
	}


}
