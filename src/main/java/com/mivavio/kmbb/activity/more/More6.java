/*
 * Shows three collapsible sections arranged as an accordion, so at most one is expanded at a time.
 * Each header handler flips its own section, plays a rotation on its "_t" indicator view and shows
 * or hides the "_" body. It then calls Open_close, which collapses any other open section and
 * scrolls back to the top. The three boolean flags are the only record of which section is open,
 * so they must always match the bodies' visibility.
 */
package com.mivavio.kmbb.activity.more;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mivavio.kmbb.R;
import com.baidu.mobstat.StatService;

public class More6 extends ActionBarActivity {
	private ScrollView MO6_scrollView1;
	private LinearLayout MO6_linearLayout1_;
	private LinearLayout MO6_linearLayout2_;
	private LinearLayout MO6_linearLayout3_;
	/**
	 * true means the section is collapsed (body GONE); false means it is expanded.
	 */
	private boolean Boo_MO6_linearLayout1,Boo_MO6_linearLayout2,Boo_MO6_linearLayout3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more6);
		// Every flag starts true to match the GONE visibility set on each body below; changing one
		// without the other would invert that header's toggle.
		Boo_MO6_linearLayout1=Boo_MO6_linearLayout2=Boo_MO6_linearLayout3=true;
        MO6_scrollView1=(ScrollView)this.findViewById(R.id.MO6_scrollView1); 
        MO6_linearLayout1_=(LinearLayout)this.findViewById(R.id.MO6_linearLayout1_); 
        MO6_linearLayout1_.setVisibility(View.GONE);
        MO6_linearLayout2_=(LinearLayout)this.findViewById(R.id.MO6_linearLayout2_); 
        MO6_linearLayout2_.setVisibility(View.GONE);
        MO6_linearLayout3_=(LinearLayout)this.findViewById(R.id.MO6_linearLayout3_); 
        MO6_linearLayout3_.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.more6, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// This screen does not handle android.R.id.home itself, unlike the other screens here; it
		// leaves that to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void MO6_linearLayout1(View v){
		if(Boo_MO6_linearLayout1){
			Boo_MO6_linearLayout1 = false;
			// my_rotate_action plays when a section opens and my_rotate_action_ when it closes,
			// turning the header indicator one way or back.
			Animation animation=AnimationUtils.loadAnimation(this,R.anim.my_rotate_action);
			findViewById(R.id.MO6_linearLayout1_t).startAnimation(animation);
			MO6_linearLayout1_.setVisibility(View.VISIBLE);
		}else{
			Boo_MO6_linearLayout1 = true;
			Animation animation=AnimationUtils.loadAnimation(this,R.anim.my_rotate_action_);
			findViewById(R.id.MO6_linearLayout1_t).startAnimation(animation);
			MO6_linearLayout1_.setVisibility(View.GONE);
		}
		// Passing this section's index keeps it as it is. For example, with section 1 open,
		// tapping header 2 opens section 2 and then Open_close(2) closes section 1.
		Open_close(1);
	}
	public void MO6_linearLayout2(View v){
		if(Boo_MO6_linearLayout2){
			Boo_MO6_linearLayout2 = false;
			Animation animation=AnimationUtils.loadAnimation(this,R.anim.my_rotate_action);
			findViewById(R.id.MO6_linearLayout2_t).startAnimation(animation);
			MO6_linearLayout2_.setVisibility(View.VISIBLE);
		}else{
			Boo_MO6_linearLayout2 = true;
			Animation animation=AnimationUtils.loadAnimation(this,R.anim.my_rotate_action_);
			findViewById(R.id.MO6_linearLayout2_t).startAnimation(animation);
			MO6_linearLayout2_.setVisibility(View.GONE);
		}
		// Runs even when section 2 has just been collapsed, so the other sections are all already
		// closed and only the scroll to the top has any effect.
		Open_close(2);
	}
	public void MO6_linearLayout3(View v){
		if(Boo_MO6_linearLayout3){
			Boo_MO6_linearLayout3 = false;
			Animation animation=AnimationUtils.loadAnimation(this,R.anim.my_rotate_action);
			findViewById(R.id.MO6_linearLayout3_t).startAnimation(animation);
			MO6_linearLayout3_.setVisibility(View.VISIBLE);
		}else{
			Boo_MO6_linearLayout3 = true;
			Animation animation=AnimationUtils.loadAnimation(this,R.anim.my_rotate_action_);
			findViewById(R.id.MO6_linearLayout3_t).startAnimation(animation);
			MO6_linearLayout3_.setVisibility(View.GONE);
		}
		Open_close(3);
	}
	// Collapses every open section except the given one, then scrolls back to the top
	private void Open_close(int IntL){
		// A section is closed only if its flag shows it open; this avoids playing the closing
		// rotation on an indicator that is already collapsed.
		if(!Boo_MO6_linearLayout1&&IntL!=1){
			Boo_MO6_linearLayout1 = true;
			Animation animation=AnimationUtils.loadAnimation(this,R.anim.my_rotate_action_);
			findViewById(R.id.MO6_linearLayout1_t).startAnimation(animation);
			MO6_linearLayout1_.setVisibility(View.GONE);
		}
		if(!Boo_MO6_linearLayout2&&IntL!=2){
			Boo_MO6_linearLayout2 = true;
			Animation animation=AnimationUtils.loadAnimation(this,R.anim.my_rotate_action_);
			findViewById(R.id.MO6_linearLayout2_t).startAnimation(animation);
			MO6_linearLayout2_.setVisibility(View.GONE);
		}
		if(!Boo_MO6_linearLayout3&&IntL!=3){
			Boo_MO6_linearLayout3 = true;
			Animation animation=AnimationUtils.loadAnimation(this,R.anim.my_rotate_action_);
			findViewById(R.id.MO6_linearLayout3_t).startAnimation(animation);
			MO6_linearLayout3_.setVisibility(View.GONE);
		}
		Log.v("gsdga", "gasdgds");
		// Posting the scroll queues it to run after the current click, once the visibility changes
		// have been laid out, so fullScroll uses the new content height.
		MO6_scrollView1.post(new Runnable() { 
            public void run() { 
            	MO6_scrollView1.fullScroll(ScrollView.FOCUS_UP); 
            } 
        });
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
