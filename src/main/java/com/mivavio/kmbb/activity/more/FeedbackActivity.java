/*
 * Collects a feedback text and a contact field, prefilled with the device's phone number when the
 * app holds READ_PHONE_STATE. A button handler validates the text, shows a blocking progress
 * dialog and sends the two values as JSON through BaseHttp.userH on a worker thread. The worker
 * then toasts the result and messages the main-thread handler, which closes the dialog and the
 * screen. Baidu statistics are told about each pause and resume.
 */
package com.mivavio.kmbb.activity.more;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.R;
import com.baidu.mobstat.StatService;

import org.json.JSONObject;

public class FeedbackActivity extends ActionBarActivity {
	private ProgressDialog progressDialog;
	private Baseclass BC = new Baseclass();
	private BaseHttp BH = new BaseHttp();
	private EditText FB_editText_1;
	private EditText FB_editText_2;
	private String StrFB_editText_1;
	/**
	 * Starts empty so that, without the permission, the prefill below is skipped; getLine1Number
	 * may also return null, hence the separate null check.
	 */
	private String mPhoneNo = "";
	private boolean feedbackOk = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		FB_editText_1 = (EditText) findViewById(R.id.FB_editText_1);
		FB_editText_2 = (EditText) findViewById(R.id.FB_editText_2);

		PackageManager pm = this.getPackageManager();
		// The permission is looked up by package name through PackageManager rather than by asking
		// this context.
		int permission = pm.checkPermission("android.permission.READ_PHONE_STATE",
				"com.mivavio.kmbb");
		boolean READ_PHONE_STATE = permission == PackageManager.PERMISSION_GRANTED;

		if (READ_PHONE_STATE) {
			TelephonyManager phoneMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			mPhoneNo = phoneMgr.getLine1Number();
		}
		if (mPhoneNo != null) {
			if (!mPhoneNo.equals("")) {
				// keep only the last 11 digits (drops a country prefix)
				if (mPhoneNo.length() > 11) {
					// Keeps the last 11 characters: a 13-character number such as "8613812345678"
					// becomes substring(2, 13), "13812345678".
					mPhoneNo = mPhoneNo.substring(mPhoneNo.length() - 11,
							mPhoneNo.length());
				}
				FB_editText_2.setText(mPhoneNo);
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.feedback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		} else if (id == android.R.id.home) {
			finish();
			// Called right after finish() so the closing uses the push-right animations instead of
			// the default.
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void FB_button1(View v) {
		// Nothing happens when Baseclass.isFastDoubleClick() returns true for this tap.
		if (!Baseclass.isFastDoubleClick()) {
			StrFB_editText_1 = FB_editText_1.getText().toString();
			if (StrFB_editText_1.equals("")) {
				BC.showToast(FeedbackActivity.this, "请输入内容。");
			} else if (StrFB_editText_1.length() < 6) {
				BC.showToast(FeedbackActivity.this, "内容太少了吧？");
			} else {
				progressDialog = new ProgressDialog(FeedbackActivity.this,
						R.style.dialog);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("上传中");
				// The user cannot dismiss the dialog; only the handler closes it once the upload
				// thread reports back.
				progressDialog.setCancelable(false);
				progressDialog.show();
				// Looper.prepare() lets this worker thread create the Toasts below, and
				// Looper.loop() at the end runs its queue so they are shown; the loop quits once
				// a long toast's time has passed, and the thread ends.
				new Thread() {
					public void run() {
						Looper.prepare();
						JSONObject ClientKey = null;
						String content = "";
						try {
							ClientKey = new JSONObject();
							ClientKey.put("user_info", FB_editText_2.getText()
									.toString());
							ClientKey.put("feedback_info", StrFB_editText_1);
							ClientKey.put("user_id", "0");
							content = String.valueOf(ClientKey);

						} catch (Exception e) {
							Log.v("FB_button1", e.toString() + "json写入出错");
							feedbackOk = false;
						}
						// userH returns the literal string "false" on failure, which is checked
						// before any parsing.
						String responseData = BH.userH("More.svc",
								"FeedBack", content);
						if (responseData.equals("false")) {
							Log.v("FB_button1", "content=" + content
									+ "BaseHttp.userH错" + "responseData="
									+ responseData);
							// Even on a network failure the screen closes; the toast uses the
							// application context, so it can still appear after the activity
							// finishes.
							handler.sendEmptyMessage(0);
							feedbackOk = false;
							Toast.makeText(getApplicationContext(),
									"网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT)
									.show();
						} else {
							try {
								ClientKey = new JSONObject(responseData);
								// The server's Msg is shown whether or not State reports success.
								Toast.makeText(getApplicationContext(),
										ClientKey.getString("Msg"),
										Toast.LENGTH_SHORT).show();
								// Any State other than 0 is treated as a failed submission.
								if (ClientKey.getInt("State") != 0) {
									Log.v("FB_button1",
											ClientKey.getInt("State") + " ss");
									feedbackOk = false;
								}
							} catch (Exception e) {
								feedbackOk = false;
								Log.v("FB_button1", e.toString() + "json解析出错");
							}
							// Sent even when parsing fails, so the dialog is closed on every path
							// that reaches this branch.
							handler.sendEmptyMessage(0);
						}
						// This Handler binds to the looper prepared for this worker thread, so the
						// quit runs on that thread and ends its loop.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								Looper.myLooper().quit();
							}
						}, 3500);
						Looper.loop();
					}
				}.start();
			}
		}
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread, where the dialog and the activity must be touched; the message's what value is
	 * ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	};

	// baidu统计
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the StatService.onResume call below so the statistics library sees each
		// period this screen is in front.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
