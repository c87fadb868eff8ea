/*
 * Lets a member change the contact phone on an order through a two-step exchange with the
 * Member.svc service. The first button checks the typed number, stores it in mPhoneNo and runs
 * getYZM to request a verification code. The second button checks the typed code and runs
 * MemberEditGoingOrderPhoneTask, which sends that stored number, the code, the member id and the
 * orderId extra. Both tasks return "1" for any local or transport failure and the server's Msg
 * otherwise, and both share one progressDialog field that each onPostExecute dismisses. When the
 * server answers State 0, the screen finishes with result code 3 and the number under "mPhone".
 */
package com.mivavio.kmbb.activity.me;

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
import android.widget.EditText;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.baidu.mobstat.StatService;

import org.json.JSONObject;

public class MeOrderDChangPhoneActivity extends ActionBarActivity{
	
	/**
	 * editText1 holds the phone number and editText2 the verification code; the number box starts
	 * filled with the logged-in member's phone.
	 */
	private EditText MEODCP_editText1,MEODCP_editText2;
	/**
	 * orderId comes from the launching intent; mYZM is the code read at the last second-button
	 * press.
	 */
	private String orderId,mYZM;
	private Data mydata;
	private Baseclass BC= new Baseclass();
	private BaseHttp BH=new BaseHttp();
	private ProgressDialog progressDialog;
	private getYZM getYZMTask;
	/**
	 * Set at each first-button press before the check, so the second step sends whatever number
	 * was last read there, or the empty string if the first button was never pressed.
	 */
	private String mPhoneNo="";
	private MemberEditGoingOrderPhoneTask mMemberEditGoingOrderPhoneTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_order_dchang_phone);
		mydata = (Data) getApplication();
		Intent intent = getIntent();
		orderId= intent.getStringExtra("orderId");
		MEODCP_editText1=(EditText)findViewById(R.id.MEODCP_editText1);
		MEODCP_editText2=(EditText)findViewById(R.id.MEODCP_editText2);
		MEODCP_editText1.setText(mydata.getlogin_phonenum());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.me_order_dchang_phone, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}else if(id==android.R.id.home){
			// Home (up) closes the screen with the same slide-out animation used when the change
			// succeeds.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
    public void MEODCP_button1(View v) {
    	// isFastDoubleClick drops rapid repeat taps so one press does not start two requests.
    	if(!Baseclass.isFastDoubleClick()){
			mPhoneNo=MEODCP_editText1.getText().toString();
			if (!BC.isMobileNum(mPhoneNo)) {
				BC.showToast(MeOrderDChangPhoneActivity.this, "请输入正确手机号码！");
			} else {
				// The dialog cannot be dismissed by touch or back; only a task's onPostExecute
				// closes it.
				progressDialog = new ProgressDialog(MeOrderDChangPhoneActivity.this, R.style.dialog);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("获取验证码");
				progressDialog.setCancelable(false);
				progressDialog.show();
				// A new code request starts only when none exists or the previous one has
				// finished, so a running request is not duplicated.
				if (getYZMTask == null
						|| getYZMTask.getStatus() == AsyncTask.Status.FINISHED) {
					getYZMTask = new getYZM();
					getYZMTask.execute();
				}
			}
    	}
	}
    public void MEODCP_button2(View v) {
    	if(!Baseclass.isFastDoubleClick()){
			mYZM=MEODCP_editText2.getText().toString();
			if (!BC.isYZM(mYZM)) {
				BC.showToast(MeOrderDChangPhoneActivity.this, "请输入六位验证号号码！");
			} else {
				progressDialog = new ProgressDialog(MeOrderDChangPhoneActivity.this, R.style.dialog);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("验证中");
				progressDialog.setCancelable(false);
				progressDialog.show();
				// Unlike the code request, a running verification is cancelled and replaced, so
				// only the latest attempt's result is handled.
				if (mMemberEditGoingOrderPhoneTask != null&&mMemberEditGoingOrderPhoneTask.getStatus() != AsyncTask.Status.FINISHED) {
					mMemberEditGoingOrderPhoneTask.cancel(true);
		        }
				mMemberEditGoingOrderPhoneTask = new MemberEditGoingOrderPhoneTask();
				mMemberEditGoingOrderPhoneTask.execute();
			}
    	}
	}
    private class getYZM extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(final String result) {
				progressDialog.dismiss();
			// "1" is the failure sentinel from doInBackground and shows a generic network message;
			// any other string is the server's Msg, shown as-is, so a server Msg of exactly "1"
			// would also show the network message.
			if (!result.equals("1")) {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。",Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "1";
			try {
				String content = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("phone", mPhoneNo);
					ClientKey.put("id", mydata.getid());
					
					content = String.valueOf(ClientKey);
				} catch (Exception e1) {
					Log.v("getYZM", e1.toString()+ "json写入出错");
					return msg;
				}
				Log.v("getYZM", "content=" + content);
				
				String getYZMUrl = "Member.svc";
				String getYZMMethod = "GetPhoneVcode";
				String responseData = BH.userHS(getYZMUrl, getYZMMethod, content);
				// userHS reports a failed call with the literal string "false", which is mapped
				// here to the "1" sentinel.
				if (responseData.equals("false")) {
					Log.v("getYZM", "content=" + content + "BaseHttp.userH错responseData=" + responseData);
					return msg;
				} else {
					try {
						JSONObject jb = new JSONObject(responseData);
						// State is read only so that a response lacking it throws and falls back
						// to "1"; its value does not change the outcome here.
						jb.getInt("State");
						msg = jb.getString("Msg");
					} catch (Exception e) {
						Log.v("getYZM", e.toString()+ "json解析出错");
						msg = "1";
					}
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
				msg = "1";
			}

			return msg;
		}

	}
	@Override
	protected void onDestroy() {
		// Only the verification task is cancelled here; a cancelled task skips its result
		// handling.
		if (mMemberEditGoingOrderPhoneTask != null&&mMemberEditGoingOrderPhoneTask.getStatus() != AsyncTask.Status.FINISHED) {
			mMemberEditGoingOrderPhoneTask.cancel(true);
        }
		super.onDestroy();
	}
	private class MemberEditGoingOrderPhoneTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(final String result) {
			if (isCancelled()) {
				// 当任务被取消时，不继续后面的工作
				return;
			}
			progressDialog.dismiss();
			if (!result.equals("1")) {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。",Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "1";
			try {
				String content = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("phone", mPhoneNo);
					ClientKey.put("id", mydata.getid());
					ClientKey.put("orderId", orderId);
					ClientKey.put("vcode", mYZM);
					
					content = String.valueOf(ClientKey);
				} catch (Exception e1) {
					Log.v("checkYZM", e1.toString()+ "json写入出错");
					return msg;
				}
				Log.v("checkYZM", "content=" + content);
				
				String checkYZMUrl = "Member.svc";
				String checkYZMMethod = "MemberEditGoingOrderPhone";
				String responseData = BH.userHS(checkYZMUrl, checkYZMMethod, content);
				// Checked after the blocking call, so a cancellation during the request stops
				// before the response is handled; the null result is never shown because a
				// cancelled AsyncTask does not call onPostExecute.
				if (isCancelled()) {
					// 当任务被取消时，不继续后面的工作
					return null;
				}
				if (responseData.equals("false")) {
					Log.v("checkYZM", "content=" + content + "BaseHttp.userH错responseData=" + responseData);
					return msg;
				} else {
					try {
						JSONObject jb = new JSONObject(responseData);
						int State = jb.getInt("State");
						// State 0 means the change was accepted: the caller receives result code 3
						// with the new number and the screen closes from within the background
						// task, while Msg is still read and shown as a toast.
						if(State==0){
							Intent data=new Intent();
							data.putExtra("mPhone", mPhoneNo);
							setResult(3,data);
							MeOrderDChangPhoneActivity.this.finish();
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}
						msg = jb.getString("Msg");
					} catch (Exception e) {
						Log.v("checkYZM", e.toString()+ "json解析出错");
						msg = "1";
					}
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
				msg = "1";
			}

			return msg;
		}

	}
	@Override
	protected void onPause() {
		super.onPause();
		// Baidu StatService page tracking needs onPause and onResume paired on the same activity.
		StatService.onPause(this);	
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
