/*
 * Lets a signed-in user move their account to a new phone number in two server round trips.
 * Tapping the code button checks the typed number and runs getYZM, which asks Member.svc to send a
 * code; the finish button then runs checkYZM with the typed code. Both tasks read mPhoneNo,
 * captured at the code request, so a code must be requested before finishing. Both report through
 * the shared progressDialog field and the string "1", which marks any local or network failure. On
 * State 0 the saved "Obj" preferences text gets the new number, in-memory data is reset and result
 * code 6 returns the number.
 */
package com.mivavio.kmbb.activity.me.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Util.TimeCountUtil;
import com.baidu.mobstat.StatService;

import org.json.JSONObject;

public class Chang_phone extends ActionBarActivity {

	private Baseclass BC = new Baseclass();
	private BaseHttp BH = new BaseHttp();

	private ProgressDialog progressDialog;// 提示验证码是否获取
	private Button vcodeBtn;
	private EditText CPH_editText1, CPH_editText2;

	private Data mydata;

	/**
	 * Read once in onCreate; used both to reject an unchanged number and as the text replaced in
	 * the saved preferences after success.
	 */
	private String login_phonenum;// 旧电话（修改前）

	/**
	 * mPhoneNo stays empty until a code is requested and changes only on a later tap of the code
	 * button, so editing the field afterwards does not change the number checkYZM confirms.
	 */
	private String mPhoneNo = "", mYZM;// 新登录电话，验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chang_phone);

		mydata = (Data) getApplication();
		login_phonenum = mydata.getlogin_phonenum();
	    CPH_editText1 = (EditText) findViewById(R.id.CPH_editText1);
		CPH_editText2 = (EditText) findViewById(R.id.CPH_editText2);
		vcodeBtn = (Button) findViewById(R.id.CPH_button1);
		// Because the field starts with the old number, a tap without editing fails the equals
		// check below and only shows the toast.
		CPH_editText1.setText(mydata.getlogin_phonenum());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.chang_phone, menu);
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
	 * 按下获取验证码按钮的反应事件
	 */
	public void CPH_button1(View v) {
		mPhoneNo = CPH_editText1.getText().toString();

		// Both rejections show the same message: the number must pass BC.isMobileNum and must
		// differ from the current login number.
		if (!BC.isMobileNum(mPhoneNo))
			BC.showToast(this, "请输入正确手机号码！");
		else if (mPhoneNo.equals(login_phonenum))
			BC.showToast(this, "请输入正确手机号码！");
		else {
			progressDialog = new ProgressDialog(Chang_phone.this,
					R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);// 点击进度条周围不允许取消进度条
			progressDialog.setMessage("获取验证码");
			progressDialog.setCancelable(false);// 点击进度条和返回按键不允许取消提示框
			progressDialog.show();
			getYZM task = new getYZM();
			task.execute();
		}
	}

	/**
	 * 按下完成修改按钮的反应事件
	 */
	public void CPH_button2(View v) {
		// Unlike the code button, this handler ignores taps that Baseclass.isFastDoubleClick
		// flags, before the code is read or any dialog is created.
		if (!Baseclass.isFastDoubleClick()) {

			this.mYZM = CPH_editText2.getText().toString();

			if (!BC.isYZM(mYZM))
				BC.showToast(this, "请输入六位验证号号码！");
			else {
				progressDialog = new ProgressDialog(Chang_phone.this,
						R.style.dialog);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setCanceledOnTouchOutside(false);// 点击进度条周围不允许取消进度条
				progressDialog.setMessage("验证中");
				progressDialog.setCancelable(false);// 点击进度条和返回按键不允许取消提示框
				progressDialog.show();
				checkYZM task = new checkYZM();
				task.execute();

			}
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
	 * 获取验证码的AsyncTask
	 * 
	 */
	private class getYZM extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();// 取消进度条

			// Any string other than "1" is the server's Msg, so the countdown on vcodeBtn, built
			// with 60000 and 1000 ms, starts whenever the server answered, whatever its State.
			if (!result.equals("1")) {
				TimeCountUtil timeCountUtil = new TimeCountUtil(Chang_phone.this, 60000, 1000, vcodeBtn);// 构造CountDownTimer对象
				timeCountUtil.start();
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
			// The outer catch turns a NullPointerException below, for example a null reply from
			// BH.userHS reaching .equals, into the "1" failure result.
			try {
				String content;
				try {
					JSONObject ClientKey = new JSONObject();

					ClientKey.put("bindPhone", mPhoneNo);
					ClientKey.put("id", mydata.getid());
					content = ClientKey + "";
				} catch (Exception e) {
					Log.v("getYZM", e.toString() + "json写入出错");
					return "1";
				}
				Log.v("getYZM", "content=" + content);
				String responseData;
				if (!(responseData = BH.userHS("Member.svc",
						"MemberEditPhoneByGetVcode", content)).equals("false")) {
					try {
						JSONObject result = new JSONObject(responseData);
						// The value is discarded; getInt only makes a reply without a numeric
						// State throw into the catch and report "1".
						result.getInt("State");
						return result.getString("Msg");
					} catch (Exception e) {
						Log.v("getYZM", e.toString() + "json解析出错");
						return "1";
					}
				} else {
					Log.v("getYZM", "content=" + content + "BaseHttp.userH错responseData="
							+ responseData);
					return "1";
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				return "1";
			}
		}

	}

	/**
	 * 
	 * 检查验证码的AsyncTask
	 * 
	 */
	private class checkYZM extends AsyncTask<String, String, String> {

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

					ClientKey.put("bindPhone", mPhoneNo);
					ClientKey.put("id", mydata.getid());
					ClientKey.put("vcode", mYZM);
					content = ClientKey + "";
				} catch (Exception e) {
					Log.v("checkYZM", e.toString() + "json写入出错");
					return "1";
				}

				Log.v("checkYZM", "content=" + content);
				String responseData;
				if (!(responseData = BH.userHS("Member.svc",
						"MemberEditPhoneByValidataVcode", content))
						.equals("false")) {
					try {
						JSONObject result = new JSONObject(responseData);
						// Only State 0 applies the change; any other State still returns Msg,
						// which onPostExecute shows while the screen stays open.
						if (result.getInt("State") == 0) {

							SharedPreferences mySharedPreferences = Chang_phone.this
									.getSharedPreferences("SP1",
											Activity.MODE_PRIVATE);
							// If nothing is stored under "Obj", the replace below throws and the
							// enclosing catch reports "1" before anything is committed.
							String Obj = mySharedPreferences.getString("Obj",
									null);
							Log.v("checkYZM", "取SP的Obj=" + Obj);
							SharedPreferences.Editor editor = mySharedPreferences
									.edit();
							// Every occurrence of the old number inside the saved text is
							// replaced, e.g. old "13800000000" becomes the number the code was
							// sent to wherever it appears.
							editor.putString(
									"Obj",
									Obj.replace(login_phonenum, mPhoneNo));
							editor.commit();
							mydata.init();// 清除以给出的数据（内存中）

							Log.v("checkYZM", result.getString("Msg")
									+ "==========");
							// setResult must come before finish for the caller to receive code 6
							// with the new number under "phone"; the method still returns Msg, so
							// onPostExecute shows it as a toast.
							Intent data = new Intent();
							data.putExtra("phone", mPhoneNo);
							setResult(6, data);
							finish();
							overridePendingTransition(R.anim.push_right_in,
		                            R.anim.push_right_out);
						}
						return result.getString("Msg");

					} catch (Exception e) {
						Log.v("checkYZM", e.toString() + "json解析出错");
						return "1";
					}
				} else {
					Log.v("checkYZM", "content=" + content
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
