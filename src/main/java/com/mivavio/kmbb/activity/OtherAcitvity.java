/*
 * Shows one screen whose customer-service row opens the phone dialer prefilled with the
 * service_tel string; the action-bar home item closes the screen with a right-slide animation.
 */
package com.mivavio.kmbb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.R;

public class OtherAcitvity extends ActionBarActivity implements
		View.OnClickListener {

	private RelativeLayout otherButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other);
		otherButton = (RelativeLayout)findViewById(R.id.layout_other);
		otherButton.setOnClickListener(this);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.find1, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item returns true as handled, but only home does anything.
		if (item.getItemId() == android.R.id.home){
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);	
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// 拨打客服电话
		switch (v.getId()) {
		case R.id.layout_other:
			// Repeated fast taps are ignored, so only one dialer opens.
			if (!Baseclass.isFastDoubleClick()) {
				Intent in2 = new Intent();
				// ACTION_DIAL only fills in the number and the user places the call, so no call
				// permission is needed.
				in2.setAction(Intent.ACTION_DIAL);
				in2.setData(Uri.parse("tel:"
						+ getResources().getString(R.string.service_tel)));
				startActivity(in2);
			}
			break;
		}
	}
	
}
