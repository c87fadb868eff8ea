/*
 * An information screen with three rows. Two rows open a dialog that fills a shared custom layout
 * with a hard-coded title and a body string resource. The third opens the phone dialer with the
 * service number. Like the other screens in this package, it reports pause and resume to Baidu
 * StatService.
 */
package com.mivavio.kmbb.activity.more;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.R;
import com.baidu.mobstat.StatService;

public class More7 extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more7);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.more7, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Up/home closes the screen with the slide-right transition used across these settings
		// screens.
		if (id == android.R.id.home) {
			finish();
			overridePendingTransition( R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}else if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("InflateParams")
	public void  MO7_linearLayout1(View v){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
	    // The layout is inflated with a null root because the dialog supplies its own parent; the
	    // SuppressLint annotation silences the lint warning about that.
	    View layout = inflater.inflate(R.layout.dialog_custom, null); 
	    ((TextView) layout.findViewById(R.id.DL_textView1)).setText("关于珂米");
	    ((TextView) layout.findViewById(R.id.DL_textView2)).setText(R.string.MO6_textView1_2);
	     builder.setView(layout)  
	            .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	                // The listener is empty; AlertDialog dismisses itself when its positive button
	                // is pressed, so the button just closes the dialog.
	                public void onClick(DialogInterface dialog, int id) {  
   
	                }  
	            })  
	            ;  
	     AlertDialog alertDialog = builder.create();  
	     alertDialog.show();
	}
	@SuppressLint("InflateParams")
	public void MO7_linearLayout2(View v){
		// Same dialog construction as MO7_linearLayout1; only the title text and the body resource
		// differ.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
	    View layout = inflater.inflate(R.layout.dialog_custom, null); 
	    ((TextView) layout.findViewById(R.id.DL_textView1)).setText("服务协议");
	    ((TextView) layout.findViewById(R.id.DL_textView2)).setText(R.string.MO6_textView2_2);
	     builder.setView(layout)  
	            .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	                public void onClick(DialogInterface dialog, int id) {  
	                
	                }  
	            })  
	            ;  
	     AlertDialog alertDialog = builder.create();  
	     alertDialog.show();
	}
	public void  MO7_linearLayout3(View v){
		// The double-click guard keeps a quick second tap from opening the dialer twice.
		if(!Baseclass.isFastDoubleClick()){
	 	Intent in2 = new Intent();
	 	// The DIAL action opens the dialer with the number filled in but does not place the call,
	 	// so no call permission is needed.
	 	in2.setAction("android.intent.action.DIAL");
	 	// The number comes from the service_tel string resource, prefixed with the "tel:" scheme
	 	// the dialer expects.
	 	in2.setData(Uri.parse("tel:" + getResources().getString(R.string.service_tel)));
	 	startActivity(in2);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// StatService.onPause and onResume are called as a pair in every activity so the analytics
		// can measure time spent on each screen.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
