/*
 * Lets the user choose whether push messages are received and whether they sound or vibrate, and
 * saves those choices. onCreate seeds the three checkboxes from the shared Data application
 * object. The row handlers only flip a checkbox, so nothing takes effect until MO1_button runs.
 * MO1_button copies the boxes into Data, resumes or stops JPush, sets the notification defaults,
 * writes the three flags to the "SP1" preferences and closes the screen.
 */
package com.mivavio.kmbb.activity.more;

import android.app.Notification;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.baidu.mobstat.StatService;

public class More1 extends ActionBarActivity {
        /**
         * Checkbox 2 maps to the GetOrder flag, 3 to sound and 4 to vibrate, both when loading in
         * onCreate and when saving in MO1_button.
         */
        protected CheckBox MO1_checkBox2,MO1_checkBox3,MO1_checkBox4;
        private BasicPushNotificationBuilder mBasicPushNotificationBuilder;
        private Data  mydata;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more1);
        // The cast only works if the manifest declares Data as the application class; otherwise
        // this throws ClassCastException.
        mydata = (Data) getApplication();
        MO1_checkBox2 = (CheckBox) this.findViewById(R.id.MO1_checkBox2);
        MO1_checkBox3 = (CheckBox) this.findViewById(R.id.MO1_checkBox3);
        MO1_checkBox4 = (CheckBox) this.findViewById(R.id.MO1_checkBox4);
        // The getters return Boolean objects (toString is called on them below), so a null value
        // would throw here when unboxed.
        MO1_checkBox2.setChecked(mydata.getGetOrder());
        MO1_checkBox3.setChecked(mydata.getsound());
        MO1_checkBox4.setChecked(mydata.getvibrate());
        // The builder is created once per screen but is only configured and registered when the
        // user saves.
        mBasicPushNotificationBuilder = new BasicPushNotificationBuilder(this);//提醒信息的展示
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.more1, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The Up/home button closes the screen with the same slide-right transition used after
		// saving.
		if (id == android.R.id.home) {
			finish();
			overridePendingTransition( R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}else if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	

	/**
	 * Tapping anywhere on a row inverts its checkbox; the change stays on screen only until
	 * MO1_button saves it.
	 */
	public void  MO1_linearLayout2(View v){
    	if(MO1_checkBox2.isChecked()){
    		MO1_checkBox2.setChecked(false);
    	}else{
    		MO1_checkBox2.setChecked(true);
    	}
    }
	public void  MO1_linearLayout3(View v){
    	if(MO1_checkBox3.isChecked()){
    		MO1_checkBox3.setChecked(false);
    	}else{
    		MO1_checkBox3.setChecked(true);
    	}
    }
	public void  MO1_linearLayout4(View v){
    	if(MO1_checkBox4.isChecked()){
    		MO1_checkBox4.setChecked(false);
    	}else{
    		MO1_checkBox4.setChecked(true);
    	}
    }
	public void MO1_button(View v){
		// A tap that Baseclass reports as a fast double click is ignored, so settings are not
		// saved twice and finish is not called twice.
		if(!Baseclass.isFastDoubleClick()){
				mydata.setGetOrder(MO1_checkBox2.isChecked());
				mydata.setsound(MO1_checkBox3.isChecked());
				mydata.setvibrate(MO1_checkBox4.isChecked());
				// Unchecking GetOrder stops JPush entirely, not just the sound or vibration.
				if(MO1_checkBox2.isChecked()){
				JPushInterface.resumePush(this);
				}else{
				JPushInterface.stopPush(this);
				}
				// Each sound/vibrate combination picks one default: both gives DEFAULT_ALL, sound
				// only gives DEFAULT_SOUND, vibrate only gives DEFAULT_VIBRATE, neither gives
				// DEFAULT_LIGHTS. For example, sound on and vibrate off sets DEFAULT_SOUND. The
				// four branches cover every case, so the last test is always true when it is
				// reached.
				if(MO1_checkBox3.isChecked()&&MO1_checkBox4.isChecked()){
					mBasicPushNotificationBuilder.notificationDefaults = Notification.DEFAULT_ALL;
				}else if(MO1_checkBox3.isChecked()&&!MO1_checkBox4.isChecked()){
					mBasicPushNotificationBuilder.notificationDefaults = Notification.DEFAULT_SOUND;
				}else if(!MO1_checkBox3.isChecked()&&MO1_checkBox4.isChecked()){
					mBasicPushNotificationBuilder.notificationDefaults = Notification.DEFAULT_VIBRATE;
				}else if(!MO1_checkBox3.isChecked()&&!MO1_checkBox4.isChecked()){
					mBasicPushNotificationBuilder.notificationDefaults = Notification.DEFAULT_LIGHTS;
				}
				// Registering the builder makes later push notifications use the defaults chosen
				// above.
				JPushInterface.setDefaultPushNotificationBuilder(mBasicPushNotificationBuilder);
				SharedPreferences mySharedPreferences = getSharedPreferences("SP1", MODE_PRIVATE); 
				Editor editor = mySharedPreferences.edit();
				// The flags are stored as the strings "true" or "false", so any code reading SP1
				// must parse strings, not call getBoolean.
				editor.putString("GetOrder", mydata.getGetOrder().toString());
				editor.putString("sound", mydata.getsound().toString());
				editor.putString("vibrate", mydata.getvibrate().toString());
				// commit writes synchronously, so the preferences are on disk before the activity
				// finishes.
				editor.commit();
				finish();
				overridePendingTransition( R.anim.push_right_in, R.anim.push_right_out);
		}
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
