/*
 * Lets the user switch the account's sex between two radio buttons and save it on the server.
 * onCreate preselects a button from the "sex" extra: "男" maps to CS_radio0 and any other value to
 * CS_radio1. CS_button turns the checked button into "1" or "0" and runs MemberEditGender, which
 * posts id and that code to Member.svc. On State 0 it returns result code 2 with the code under
 * "sex" and closes, and every outcome's Msg or the "1" failure marker ends up as a toast.
 */
package com.mivavio.kmbb.activity.me.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.baidu.mobstat.StatService;

import org.json.JSONObject;

public class Chang_sex extends ActionBarActivity {

	private BaseHttp BH = new BaseHttp();

	private ProgressDialog progressDialog;// 提示性别更新进度
	private RadioButton CS_radio0, CS_radio1;
	private RadioGroup CS_radioGroup1;

	private Data mydata;

	/**
	 * Holds the server code, "1" for CS_radio0 and "0" otherwise, not the display text compared in
	 * onCreate.
	 */
	private String Strsex = "1";// 新性别
	private String Osex;// 旧性别

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chang_sex);

		mydata = (Data) getApplication();
		Intent intent = getIntent();
		Osex = intent.getStringExtra("sex");
		CS_radio0 = (RadioButton) findViewById(R.id.CS_radio0);
		CS_radio1 = (RadioButton) findViewById(R.id.CS_radio1);
		CS_radioGroup1 = (RadioGroup) findViewById(R.id.CS_radioGroup1);
		// The extra must be present: a null value throws here before the screen is shown.
		if (Osex.equals("男")) {
			CS_radio0.setChecked(true);
			CS_radio1.setChecked(false);
		} else {
			CS_radio0.setChecked(false);
			CS_radio1.setChecked(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.chang_sex, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            return true;
        }

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 按下完成修改按钮的反应事件
	 */
	public void CS_button(View v) {
		if (!Baseclass.isFastDoubleClick()) {
			
			// The code is read from the group at tap time, so the last checked button wins; a
			// request is sent even when the choice matches the old value.
			if (CS_radioGroup1.getCheckedRadioButtonId() == R.id.CS_radio0)
				Strsex = "1";
			else
				Strsex = "0";

			progressDialog = new ProgressDialog(Chang_sex.this,
					R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);// 点击进度条周围不允许取消进度条
			progressDialog.setMessage("更新性别");
			progressDialog.setCancelable(false);// 点击进度条和返回按键不允许取消提示框
			progressDialog.show();
			MemberEditGender task = new MemberEditGender();
			task.execute();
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

	/**
	 * 
	 * 更新性别的AsyncTask
	 * 
	 */
	private class MemberEditGender extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();// 取消进度条

			if (!result.equals("1")) {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。",
						Toast.LENGTH_SHORT).show();
			}
		}

		// 子线程操作，此方法会根据 return进行返回操作
		@Override
		protected String doInBackground(String... params) {
			try {
				String content;
				try {
					JSONObject ClientKey = new JSONObject();

					ClientKey.put("id", mydata.getid());
					ClientKey.put("sex", Strsex);
					content = ClientKey + "";
				} catch (Exception e) {
					Log.v("ATlogin_out", e.toString() + "json写入出错");
					return "1";
				}
				Log.v("ATlogin_out", "content=" + content);
				String responseData;
				// A reply equal to "false" and any JSON error both become "1", which onPostExecute
				// shows as the network message.
				if (!(responseData = BH.userHS("Member.svc",
						"MemberEditGender", content)).equals("false")) {
					try {
						JSONObject result = new JSONObject(responseData);
						if (result.getInt("State") == 0) {

						Log.v("ATlogin_out",
								result.getString("Msg") + "==========");
						 // The caller gets the "1"/"0" code under "sex", not the label that came
						 // in as the extra.
						 Intent data = new Intent();
						 data.putExtra("sex",Strsex);
						 setResult(2,data);
						finish();
						overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_right_out);
						}
						// Returned for every State, so a refused change shows the server's message
						// and leaves the screen open.
						return result.getString("Msg");

					} catch (Exception e) {
						Log.v("ATlogin_out", e.toString() + "json解析出错");
						return "1";
					}
				} else {
					Log.v("ATlogin_out", "content=" + content
							+ "BaseHttp.userH错responseData=" + responseData);
					return "1";
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				return "1";
			}
		}
	}

}
