/*
 * Shows a message screen with two tab buttons that switch which of two fragments fills
 * MM_frameLayout. The "source" intent extra picks the first tab: 1 shows MeMsg2Fragment, 2 (also
 * the default when the extra is missing) shows MeMsg1Fragment, and any other value leaves the
 * container empty with neither button highlighted. Each tab tap styles its own button as selected
 * with white text, gives the other a transparent background with red text (rgb 255, 85, 77), and
 * replaces the container with a new instance of that tab's fragment.
 */
package com.mivavio.kmbb.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mivavio.kmbb.R;
import com.mivavio.kmbb.fragment.me.MeMsg1Fragment;
import com.mivavio.kmbb.fragment.me.MeMsg2Fragment;

/**
 * 消息Activity
 *
 */
public class MeMsgActivity extends Activity implements View.OnClickListener{
	
	private Button msgBtn1, msgBtn2;
	/**
	 * Only 1 and 2 are recognised by initData.
	 */
	private int source = 2;
	
	private MeMsg1Fragment msgFragment1;
	private MeMsg2Fragment msgFragment2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_msg);
		initView();
		initData();
	}
	
	private void initView(){
		msgBtn1 = (Button) findViewById(R.id.msg_btn_o);
		msgBtn1.setOnClickListener(this);
		
		msgBtn2 = (Button) findViewById(R.id.msg_btn_t);
		msgBtn2.setOnClickListener(this);
	}
	
	private void initData(){
		Intent intent = getIntent();
		// Reading again here overwrites the field's initial value; a missing extra falls back to
		// 2.
		source = intent.getIntExtra("source", 2);
		switch (source) {
		case 1:
			msgBtn2.setBackgroundResource(R.drawable.msg_btn_2_sel);
			msgBtn2.setTextColor(Color.rgb(255, 255, 255));
			msgBtn1.setBackgroundResource(R.drawable.msg_btn_tran);
			msgBtn1.setTextColor(Color.rgb(255, 85, 77));
			
			msgFragment2 = new MeMsg2Fragment();
			// replace removes whatever fragment the container already holds, so only one tab's
			// fragment is shown at a time.
			getFragmentManager().beginTransaction().replace(R.id.MM_frameLayout, msgFragment2, "MeMsg2Fragment").commit();
			break;
		case 2:
			msgBtn1.setBackgroundResource(R.drawable.msg_btn_1_sel);
			msgBtn1.setTextColor(Color.rgb(255, 255, 255));
			msgBtn2.setBackgroundResource(R.drawable.msg_btn_tran);
			msgBtn2.setTextColor(Color.rgb(255, 85, 77));
			
			msgFragment1 = new MeMsg1Fragment();
			getFragmentManager().beginTransaction().replace(R.id.MM_frameLayout, msgFragment1, "MeMsg1Fragment").commit();
			break;

		default:
			break;
		}
        
	}

	/**
	 * Public and taking a View, so it can be bound as a click handler from the layout; finishes
	 * with the same slide animation as the other screens.
	 */
	public void onBack(View view) {
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_btn_o:
			msgBtn1.setBackgroundResource(R.drawable.msg_btn_1_sel);
			msgBtn1.setTextColor(Color.rgb(255, 255, 255));
			msgBtn2.setBackgroundResource(R.drawable.msg_btn_tran);
			msgBtn2.setTextColor(Color.rgb(255, 85, 77));
			
			// A new fragment is created on every tap, even when the same tab is already showing,
			// so its state is rebuilt each time.
			msgFragment1 = new MeMsg1Fragment();
			getFragmentManager().beginTransaction().replace(R.id.MM_frameLayout, msgFragment1, "MeMsg1Fragment").commit();
			break;
		case R.id.msg_btn_t:
			msgBtn2.setBackgroundResource(R.drawable.msg_btn_2_sel);
			msgBtn2.setTextColor(Color.rgb(255, 255, 255));
			msgBtn1.setBackgroundResource(R.drawable.msg_btn_tran);
			msgBtn1.setTextColor(Color.rgb(255, 85, 77));
			
			msgFragment2 = new MeMsg2Fragment();
			getFragmentManager().beginTransaction().replace(R.id.MM_frameLayout, msgFragment2, "MeMsg2Fragment").commit();
			break;
		default:
			break;
		}
	}

	
}
