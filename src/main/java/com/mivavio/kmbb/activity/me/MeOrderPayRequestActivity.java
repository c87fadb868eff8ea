/*
 * Shown after a member chooses cash payment for an order: on a fresh launch it reports the payment
 * to Member.svc BuyerCashPay with the order id and realAmount, then lets the member poll the
 * payment state with the refresh button. BuyerCashPayTask's answer is only logged, while
 * MemberClickRefreshPayTask maps the server's pay_status to "2" (paid) or "3" (in progress) and
 * otherwise falls back to a network-error toast. A paid order opens the evaluation screen with the
 * provider's name and image and sets the shared payOk flag. The hardware back key is swallowed, so
 * the action-bar home item is the way out.
 */
package com.mivavio.kmbb.activity.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.baidu.mobstat.StatService;

import org.json.JSONObject;

public class MeOrderPayRequestActivity extends ActionBarActivity implements android.view.View.OnClickListener{

	private Data mydata;
	/**
	 * All four come from the launching intent; providerName and providerImg are only forwarded to
	 * the evaluation screen.
	 */
	private String orderId,realAmount,providerName,providerImg;
	private BuyerCashPayTask mBuyerCashPayTask;
	private BaseHttp BH=new BaseHttp();
	private MemberClickRefreshPayTask mMemberClickRefreshPayTask;
	private Button refreshButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_order_pay_request);
		mydata = (Data) getApplication();
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		realAmount=intent.getStringExtra("realAmount");
		providerName=intent.getStringExtra("providerName");
		providerImg=intent.getStringExtra("providerImg");
		refreshButton=(Button)findViewById(R.id.button1);
		// The activity itself is the click listener; onClick dispatches on the view id.
		refreshButton.setOnClickListener(this);
		if (mBuyerCashPayTask != null&&mBuyerCashPayTask.getStatus() != AsyncTask.Status.FINISHED) {
			mBuyerCashPayTask.cancel(true);
        }
		// The cash-pay report is sent when the screen opens, not again when it is re-created.
		if (savedInstanceState == null) {
			mBuyerCashPayTask = new BuyerCashPayTask();
			mBuyerCashPayTask.execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.me_order_pay_request, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// The help item shows a custom-layout dialog with a title and payment help text; its
			// OK button has an empty listener, so pressing it just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dia = inflater.inflate(R.layout.dialog_custom, null);// 引入窗口配置文件
			((TextView) dia.findViewById(R.id.DL_textView1)).setText("支付帮助");// 添加提示文本
			((TextView) dia.findViewById(R.id.DL_textView2)).setText(R.string.MO_textView4_2);// 添加提示文本
			builder
					.setView(dia)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
			 builder.show();// 特别注意：这行代码，调用了才出现dialog
		}else if(id==android.R.id.home){
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else{
			return super.onOptionsItemSelected(item);
		}
		// Help and home are reported as handled; every other item goes to the superclass.
		return true;
	}
	
	public void MEOP_LinearLayout2(View v) {
		if(!Baseclass.isFastDoubleClick()){
			Intent in2 = new Intent();  
			// ACTION_DIAL only opens the dialer with the service number filled in; the user still
			// places the call.
			in2.setAction("android.intent.action.DIAL");  
			in2.setData(Uri.parse("tel:"+getResources().getString(R.string.service_tel)));  
			startActivity(in2);  
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	@Override
	protected void onDestroy() {
		// Only the cash-pay report is cancelled; a refresh request in flight keeps running.
		if (mBuyerCashPayTask != null&&mBuyerCashPayTask.getStatus() != AsyncTask.Status.FINISHED) {
			mBuyerCashPayTask.cancel(true);
        }
		super.onDestroy();
	}
	private class BuyerCashPayTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(final String result) {
			if (isCancelled()) {
				// 当任务被取消时，不继续后面的工作
				return;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "1";
			try {
				String content = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("id", mydata.getid());
					ClientKey.put("orderId", orderId);
					ClientKey.put("realAmount", realAmount);
					content = String.valueOf(ClientKey);
				} catch (Exception e1) {
					Log.v("BuyerCashPayTask", e1.toString() + "json写入出错");
					return msg;
				}
				Log.v("BuyerCashPayTask", "content=" + content);

				String cashPayUrl = "Member.svc";
				String cashPayMethod = "BuyerCashPay";
				String responseData = BH.userHS(cashPayUrl, cashPayMethod,
						content);

				// A request cancelled by onDestroy stops here; the null result never reaches
				// onPostExecute because a cancelled AsyncTask skips it.
				if (isCancelled()) {
					// 当任务被取消时，不继续后面的工作
					return null;
				}
				if (responseData.equals("false")) {
					Log.v("BuyerCashPayTask", "content=" + content
							+ "BaseHttp.userH错responseData=" + responseData);
					return msg;
				} else {
					try {
						JSONObject jb = new JSONObject(responseData);
						int State = jb.getInt("State");
						if (State == 0) {
							// Obj holds nested JSON text; every backslash is stripped before
							// parsing, so text such as {\"a\":1} becomes {"a":1}, and backslashes
							// inside values are removed too.
							JSONObject other = new JSONObject(jb.getString("Obj")
									.replace("\\", ""));
							Log.v("BuyerCashPayTask",other.toString());
						} else {
							// msg is returned but onPostExecute ignores it, so a rejected report
							// is not shown to the member.
							msg=jb.getString("Msg");
						}
					} catch (Exception e) {
						Log.v("BuyerCashPayTask", e.toString() + "json解析出错");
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
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.button1:
			// Each tap starts a new refresh request, with no fast-click guard and no check for one
			// still running.
			mMemberClickRefreshPayTask = new MemberClickRefreshPayTask();
			mMemberClickRefreshPayTask.execute();
			break;
		}
	}
	private class MemberClickRefreshPayTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String msg = "1";
			try {
				String content = "";
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("id", mydata.getid());
					ClientKey.put("orderId", orderId);
					content = String.valueOf(ClientKey);
				} catch (Exception e1) {
					Log.v("MemberClickRefreshPayTask", e1.toString() + "json写入出错");
					return msg;
				}
				Log.v("MemberClickRefreshPayTask", "content=" + content);

				String refreshPayUrl = "Member.svc";
				String refreshPayMethod = "MemberClickRefreshPay";
				
				String responseData = BH.userHS(refreshPayUrl, refreshPayMethod,content);

				if (isCancelled()) {
					// 当任务被取消时，不继续后面的工作
					return null;
				}
				if (responseData.equals("false")) {
					Log.v("MemberClickRefreshPayTask", "content=" + content
							+ "BaseHttp.userH错responseData=" + responseData);
					return msg;
				} else {
					try {
						JSONObject jb = new JSONObject(responseData);
						int State = jb.getInt("State");
						if (State == 0) {
							// Same backslash stripping as the cash-pay report before reading
							// pay_status.
							JSONObject other = new JSONObject(jb.getString("Obj")
									.replace("\\", ""));
							System.out.println("状态："+other.getInt("pay_status"));
							// pay_status 1 returns "2" and 3 returns "3"; any other status, for
							// example 0, falls through to the server Msg.
							if(other.getInt("pay_status")==1){
								return "2";//支付成功
							}else if(other.getInt("pay_status")==3){
								return "3";//支付中
							}
						}
						// Reached for a non-zero State or an unmatched pay_status; the Msg text is
						// returned, but onPostExecute shows only the network message for it.
						msg=jb.getString("Msg");
					} catch (Exception e) {
						Log.v("MemberClickRefreshPayTask", e.toString() + "json解析出错");
						msg = "1";
					}
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
				msg = "1";
			}
			return msg;
		}
		@Override
		protected void onPostExecute(String result) {
			// "2" opens the evaluation screen and marks payOk on the shared Data; this screen is
			// not finished, so it stays below in the stack.
			if(result.equals("2")){
				Intent intent = new Intent(getApplicationContext(),MeFinishDChangEvaluateActivity.class);
				intent.putExtra("orderId", orderId);
				intent.putExtra("providerName", providerName);
				intent.putExtra("providerImg", providerImg);
				startActivity(intent);
				mydata.setPayOk(true);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else if(result.equals("3")){
				// "3" means the payment is still being processed, so the member is asked to wait
				// and tap refresh again.
				Toast.makeText(getApplicationContext(), "请求中，请稍候···", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning true consumes the back key, so it never reaches the default handling that
		// would finish the screen.
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
