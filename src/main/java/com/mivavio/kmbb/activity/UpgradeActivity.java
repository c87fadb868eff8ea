/*
 * UG_button1 checks the name and ID number, shows a non-cancelable progress dialog and starts
 * MemberUpgradeServiceProviderTask, which posts id, providerTrueName and idNum to Member.svc. The
 * task's result string drives onPostExecute. "1" shows a network error, and "2" shows the server's
 * message and then moves to MeSActivity. Anything else is shown as it is. trueName, idNum and Msg
 * are fields shared by the click handler, the background thread and onPostExecute, so they are set
 * before execute and read only after doInBackground has run.
 */
package com.mivavio.kmbb.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.activity.mes.MeSActivity;
import com.baidu.mobstat.StatService;

import org.json.JSONObject;

/**
 * 升级为服务商：填写真实姓名和身份证号提交申请。
 * 成功后服务端返回新的会员信息（is_service_provider为true），保存后进入服务商的“我的店”。
 */
public class UpgradeActivity extends ActionBarActivity {

	private BaseHttp BH = new BaseHttp();
	private Baseclass BC = new Baseclass();
	private Data mydata;
	private EditText UG_editText1, UG_editText2;
	private String trueName = "", idNum = "";
	private ProgressDialog progressDialog;
	private MemberUpgradeServiceProviderTask mUpgradeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);
		mydata = (Data) getApplication();
		UG_editText1 = (EditText) findViewById(R.id.UG_editText1);// 真实姓名
		UG_editText2 = (EditText) findViewById(R.id.UG_editText2);// 身份证号
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 提交申请
	 */
	public void UG_button1(View v) {
		// A fast repeated tap is dropped before any validation or request.
		if (Baseclass.isFastDoubleClick()) {
			return;
		}
		trueName = UG_editText1.getText().toString().trim();
		idNum = UG_editText2.getText().toString().trim();
		// Names shorter than two characters after trimming are refused. The ID must be 15 digits,
		// or 17 digits followed by a digit, X or x, so 16 digits, or 17 digits plus Y, fail.
		if (trueName.length() < 2) {
			BC.showToast(this, "请输入真实姓名");
		} else if (!idNum.matches("^\\d{15}$|^\\d{17}[0-9Xx]$")) {
			BC.showToast(this, "请输入正确的身份证号");
		} else {
			progressDialog = new ProgressDialog(this, R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("提交申请");
			// With cancel turned off both by touch and by Back, the dialog stays until
			// onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
			// An unfinished earlier task is cancelled so only the newest request reaches
			// onPostExecute; AsyncTask calls onCancelled instead of onPostExecute for a cancelled
			// task.
			if (mUpgradeTask != null && mUpgradeTask.getStatus() != AsyncTask.Status.FINISHED) {
				mUpgradeTask.cancel(true);
			}
			mUpgradeTask = new MemberUpgradeServiceProviderTask();
			mUpgradeTask.execute();
		}
	}

	/**
	 * 返回"1"为失败，"2"为申请成功，其它为服务端的Msg
	 */
	private class MemberUpgradeServiceProviderTask extends AsyncTask<String, String, String> {

		private String Msg = "";

		@Override
		protected String doInBackground(String... params) {
			try {
				String content;
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("id", mydata.getid());
					ClientKey.put("providerTrueName", trueName);
					ClientKey.put("idNum", idNum);
					content = String.valueOf(ClientKey);
				} catch (Exception e) {
					Log.v("MemberUpgradeServiceProvider", e.toString() + "json写入出错");
					return "1";
				}
				Log.v("MemberUpgradeServiceProvider", "content=" + content);
				String responseData = BH.userHS("Member.svc", "MemberUpgradeServiceProvider", content);
				// A cancelled task returns null here; since onPostExecute is not run after cancel,
				// the null is never compared.
				if (isCancelled()) {
					return null;
				}
				// The literal reply "false" is treated as a failed request.
				if (responseData.equals("false")) {
					Log.v("MemberUpgradeServiceProvider", "content=" + content
							+ "BaseHttp.userH错responseData=" + responseData);
					return "1";
				}
				try {
					JSONObject result = new JSONObject(responseData);
					int State = result.getInt("State");
					Msg = result.getString("Msg");
					// mydata.init() runs on the background thread after commit, so the stored
					// response and name are already saved when it reloads.
					if (State == 0) {
						// 与注册一样，保存整个返回（Obj为新的会员信息），重新初始化内存中的数据
						SharedPreferences.Editor editor = getSharedPreferences("SP1", MODE_PRIVATE).edit();
						editor.putString("Obj", responseData);
						editor.putString("true_name", trueName);
						editor.commit();
						mydata.init();
						return "2";
					}
					// Any other State returns the server's Msg, which onPostExecute shows as the
					// toast text.
					return Msg;
				} catch (Exception e) {
					Log.v("MemberUpgradeServiceProvider", e.toString() + "json解析出错");
					return "1";
				}
			} catch (NullPointerException e) {
				// A null anywhere in the request, for example a null responseData reaching equals,
				// ends as "1".
				e.printStackTrace();
				return "1";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (isCancelled()) {
				return;
			}
			progressDialog.dismiss();
			if (result.equals("1")) {
				Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
			} else if (result.equals("2")) {
				// Msg was set in doInBackground from the same reply, so the success toast shows
				// the server's own wording.
				Toast.makeText(getApplicationContext(), Msg, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getApplicationContext(), MeSActivity.class);
				// CLEAR_TOP removes activities above an existing MeSActivity instead of stacking
				// another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// cancel(true) interrupts the request and keeps onPostExecute from touching the dialog of
		// a destroyed activity.
		if (mUpgradeTask != null && mUpgradeTask.getStatus() != AsyncTask.Status.FINISHED) {
			mUpgradeTask.cancel(true);
		}
		super.onDestroy();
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
