/*
 * Dialog that announces a lucky-draw prize and offers sharing to four platforms. onCreate sets the
 * layout, initialises ShareSDK, and then wires up the close button and four share buttons. It also
 * shows "中了" plus the prize name and loads the prize image with Picasso. Each share click fetches
 * the platform by name and shares freshly built web-page parameters. Their title and text come
 * from shareResult, with "{0}" replaced by the prize name and the invite code respectively.
 */
package com.mivavio.kmbb.customView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mivavio.kmbb.R;
import com.mivavio.kmbb.entity.GetLuckDrawShareContentResult;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class LuckDrawDialog extends Dialog implements OnClickListener{
	private String shareImg = "";
	private String shareContent = "";
	private String shareTitle = "";
	private String shareUrl = "";
	TextView closeBtn;
	private LinearLayout shareQQ, shareQQz,
						 shareWx, shareWxp;
	private ImageView prizeImg;
	private TextView prizeName;
	private Context context;
	private GetLuckDrawShareContentResult shareResult;
	/**
	 * Must provide "prizeName", "prizeImg" and "inviteCode". "prizeImg" and "inviteCode" are read
	 * through toString, so a missing entry throws NullPointerException. A missing "prizeName" is
	 * shown as "null" in the dialog text but throws in onShare.
	 */
	private Map<String, Object> mData;
	
	/**
	 * The theme goes straight to Dialog. No view work happens until onCreate.
	 */
	public LuckDrawDialog(Context context, int theme, GetLuckDrawShareContentResult shareResult, Map<String, Object> mData) {
		super(context, theme);
		this.context = context;
		this.shareResult = shareResult;
		this.mData = mData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.luck_draw_dialog);
		
		// Initialised before initView makes the share buttons clickable, so ShareSDK.getPlatform
		// in onClick runs after init.
		ShareSDK.initSDK(context);
		
		initView();
	}
	
	private void initView() {
		closeBtn = (TextView) findViewById(R.id.luck_draw_dialog_close);
		closeBtn.setOnClickListener(this);
		
		shareQQ = (LinearLayout) findViewById(R.id.luck_draw_dialog_qq);
		shareQQ.setOnClickListener(this);
		shareQQz = (LinearLayout) findViewById(R.id.luck_draw_dialog_qqzone);
		shareQQz.setOnClickListener(this);
		
		shareWx = (LinearLayout) findViewById(R.id.luck_draw_dialog_wx);
		shareWx.setOnClickListener(this);
		shareWxp = (LinearLayout) findViewById(R.id.luck_draw_dialog_wxp);
		shareWxp.setOnClickListener(this);
		
		prizeImg = (ImageView) findViewById(R.id.luck_draw_dialog_prize_img);
		prizeName = (TextView) findViewById(R.id.luck_draw_dialog_prize_text);
		prizeName.setText("中了"+mData.get("prizeName"));
		Picasso.with(context).load(mData.get("prizeImg").toString()).into(prizeImg);;
	}
	
	@Override
	public void onClick(View v) {
		// Cases match the layout ids set in initView. Each share case builds new parameters
		// through onShare on every click.
		switch (v.getId()) {
		case R.id.luck_draw_dialog_close:
			dismiss();
			break;
		case R.id.luck_draw_dialog_wxp:
			Platform wxp = ShareSDK.getPlatform (WechatMoments.NAME);
			wxp.share(onShare());
			break;
		case R.id.luck_draw_dialog_qqzone:
			Platform qqzone = ShareSDK.getPlatform (QZone.NAME);
			qqzone.share(onShare());
			break;
		case R.id.luck_draw_dialog_wx:
			Platform wx = ShareSDK.getPlatform (Wechat.NAME);
			wx.share(onShare());
			break;
		case R.id.luck_draw_dialog_qq:
			Platform qq = ShareSDK.getPlatform (QQ.NAME);
			qq.share(onShare());
			Log.v("test", "qq");
			break;
		
		default:
			break;
		}
	}
	/**
	 * String.replace substitutes every "{0}". For example, a title "got {0}" with prize name "P"
	 * becomes "got P". The same url serves as the title link and the page link.
	 */
	private SinaWeibo.ShareParams onShare(){
		SinaWeibo.ShareParams sp = new  SinaWeibo.ShareParams();
		sp.setTitle(shareResult.title.replace("{0}", mData.get("prizeName").toString()));
		sp.setTitleUrl(shareResult.url); // 标题的超链接
		sp.setText(shareResult.content.replace("{0}", mData.get("inviteCode").toString()));
		sp.setImageUrl(shareResult.img);
		sp.setUrl(shareResult.url);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		return sp;
	}
}
