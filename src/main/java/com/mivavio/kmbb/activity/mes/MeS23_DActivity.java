/*
 * Loads one finished order for the provider and fills the detail screen with it. onCreate reads
 * the orderId extra, shows a progress dialog and starts GetOrderDetailTask. The task posts the
 * user id and orderId to the server off the main thread and keeps the parsed Obj in its detail
 * field. Its onPostExecute then dismisses the dialog and writes each field through setText.
 * onDestroy cancels a task that is still running, so no result is applied to a destroyed screen.
 */
package com.mivavio.kmbb.activity.mes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.baidu.mobstat.StatService;

import org.json.JSONObject;

/**
 * <h1>商家界面已完成订单详情<h1>
 * Extra orderId (String). Shows the finished order read from the server, with the customer's
 * rating and comment.
 */
public class MeS23_DActivity extends ActionBarActivity {

	private BaseHttp BH = new BaseHttp();
	private Baseclass BC = new Baseclass();
	private Data mydata;
	private ProgressDialog progressDialog;
	private String orderId = "";
	private GetOrderDetailTask mGetOrderDetailTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_s23_d);
		setTitle("订单详情");
		mydata = (Data) getApplication();
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");

		// The dialog ignores touches outside it and stays up until onPostExecute dismisses it, so
		// the screen cannot be used before the request ends.
		progressDialog = new ProgressDialog(this, R.style.dialog);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("获取订单详情");
		progressDialog.show();
		mGetOrderDetailTask = new GetOrderDetailTask();
		mGetOrderDetailTask.execute();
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

	@Override
	protected void onDestroy() {
		// A task that is cancelled here skips its onPostExecute, so the dialog and views are not
		// touched after the activity is gone.
		if (mGetOrderDetailTask != null && mGetOrderDetailTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetOrderDetailTask.cancel(true);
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

	/**
	 * Blanks both a null and the literal text "null", which org.json's getString gives for a JSON
	 * null. For example, a remark of "null" shows as an empty view.
	 */
	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text == null || text.equals("null") ? "" : text);
	}

	/**
	 * 订单详情. Returns null when cancelled, "1" on any failure, otherwise the server's Msg.
	 */
	private class GetOrderDetailTask extends AsyncTask<String, String, String> {
		final String LogTAG = "ServiceProviderGetOrderDetailTask";
		/**
		 * Set only when the server reports State 0. Read only by onPostExecute, after a result
		 * other than "1".
		 */
		private JSONObject detail;

		@Override
		protected String doInBackground(String... params) {
			try {
				String content;
				try {
					// The request body is a JSON object with the logged-in user's id and the order
					// id, sent as its text form.
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("id", mydata.getid());
					ClientKey.put("orderId", orderId);
					content = String.valueOf(ClientKey);
				} catch (Exception e) {
					Log.v(LogTAG, e.toString() + "json写入出错");
					return "1";
				}
				Log.v(LogTAG, "content=" + content);
				String responseData = BH.userHS("Member.svc", "ServiceProviderGetOrderDetail", content);
				// Checked right after the blocking call, so a task cancelled during the request
				// returns without parsing.
				if (isCancelled()) {
					return null;
				}
				// BaseHttp returns the text "false" when the request fails; this is treated like
				// any other failure.
				if (responseData.equals("false")) {
					Log.v(LogTAG, "content=" + content + "BaseHttp.userH错responseData=" + responseData);
					return "1";
				}
				try {
					JSONObject result = new JSONObject(responseData);
					if (result.getInt("State") == 0) {
						// Obj holds JSON as a string. Every backslash is stripped before it is
						// parsed, so escaped quotes become plain ones.
						detail = new JSONObject(result.getString("Obj").replace("\\", ""));
						return result.getString("Msg");
					}
					return "1";
				} catch (Exception e) {
					Log.v(LogTAG, e.toString() + " -json解析出错");
					return "1";
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				return "1";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isCancelled()) {
				progressDialog.dismiss();
				// Any result other than "1" means detail was parsed.
				if (!result.equals("1")) {
					try {
						setText(R.id.MES23D_textView_orderNo, detail.getString("orderNo"));
						setText(R.id.MES23D_textView_goodsName, detail.getString("goodsName"));
						setText(R.id.MES23D_textView_acceptName, detail.getString("acceptName"));
						setText(R.id.MES23D_textView_phone, detail.getString("phone"));
						setText(R.id.MES23D_textView_address, detail.getString("mAddress"));
						setText(R.id.MES23D_textView_appointTime, detail.getString("appointTime"));
						setText(R.id.MES23D_textView_completionTime, detail.getString("completionTime"));
						// Appends the currency unit to the raw amount, e.g. "88" becomes "88元".
						setText(R.id.MES23D_textView_payableAmount, detail.getString("payableAmount") + "元");
						// Pay and order status codes are passed through Baseclass to get their
						// display text.
						setText(R.id.MES23D_textView_payStatus, BC.getPayStatus(detail.getString("payStatus")));
						setText(R.id.MES23D_textView_orderStatus, BC.getOrderStatus(detail.getString("orderStatus")));
						setText(R.id.MES23D_textView_remark, detail.getString("remark"));
						// 客户的评价
						if (detail.getBoolean("evaluated")) {
							setText(R.id.MES23D_textView_point, "评分：" + detail.getString("servicePoint") + "分");
							setText(R.id.MES23D_textView_comment, detail.getString("commentContents"));
						} else {
							// The comment view is left as it was when the customer has not rated.
							setText(R.id.MES23D_textView_point, "客户尚未评价");
						}
					} catch (Exception e) {
						Log.v(LogTAG, e.toString() + " -json解析出错");
						Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
