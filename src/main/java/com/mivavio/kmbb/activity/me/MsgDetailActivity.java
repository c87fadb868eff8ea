/*
 * Shows one message in full from intent extras: the icon depends on source and attach, the header
 * joins attach with the title, and the body appears both as a short preview and as full text.
 */
package com.mivavio.kmbb.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavio.kmbb.R;

public class MsgDetailActivity extends Activity {

	private String title = "";
	private String content = "";
	private String createTime = "";
	private String attach = "";
	private int source = 2;
	
	private TextView titleTextView;
	private TextView contentTextView;
	private TextView creatTimeTextView;
	private TextView longTextView;
	private ImageView mImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_detail);
		
		Intent i = getIntent();
		title = i.getStringExtra("title");
		content = i.getStringExtra("content");
		createTime = i.getStringExtra("create_time");
		attach = i.getStringExtra("attach");
		// A missing source extra falls back to 2, which selects the msg_icon_3 icon.
		source = i.getIntExtra("source", 2);
		
		initView();
		initData();
	}

	private void initView(){
		mImageView = (ImageView)findViewById(R.id.msg_listview_item_img);
		titleTextView= (TextView)findViewById(R.id.msg_listview_item_title);
		contentTextView= (TextView)findViewById(R.id.msg_listview_item_content);
		creatTimeTextView= (TextView)findViewById(R.id.msg_listview_d_create_time);
		longTextView= (TextView)findViewById(R.id.activity_important_msg_details_content);
	}
	
	private void initData(){
		
		
		if(source == 2){
			mImageView.setImageResource(R.drawable.msg_icon_3);
		}else if(attach.equals("公司通知")){
			mImageView.setImageResource(R.drawable.msg_icon_1);
		}else{
			mImageView.setImageResource(R.drawable.msg_icon_2);
		}
		
		titleTextView.setText("( "+ attach +" ) " + title);
		// Content of 18 or more characters is cut to its first 17 for the preview: a 20-character
		// text shows 17, while a 17-character text shows in full.
		if(content.length() >= 18){
			contentTextView.setText(content.subSequence(0, 17));
		}else{
			contentTextView.setText(content);
		}
		creatTimeTextView.setText(createTime);
		// Each "|" in the content starts a new line in the full text view.
		longTextView.setText(content.replace("|", "\n"));
	}
	
	/**
	 * Takes a View so it can serve as a layout onClick handler, and closes with the slide-right
	 * animation.
	 */
	public void onBack(View v){
		finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);//退出动画
	}
}
