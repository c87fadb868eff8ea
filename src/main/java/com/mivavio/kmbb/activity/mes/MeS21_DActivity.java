/*
 * Shows one order to the service provider and lets them take it, change its price or view the
 * route to the customer. onCreate reads the extras, sets which buttons show, and starts
 * GetOrderDetailTask behind a progress dialog. It also starts ServiceProviderSetReadInOrderTask
 * for an order not yet looked at. The detail task stores the amount, address and coordinates in
 * fields and sets isLoaded, which the price and route handlers require. Taking the order runs
 * ServiceProviderReceiveOrderTask and, on State 0, returns to the order list; a price change comes
 * back through onActivityResult. onDestroy cancels any of the three tasks still running.
 */
package com.mivavio.kmbb.activity.mes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.baidu.mobstat.StatService;

import org.json.JSONObject;

/**
 * <h1>商家界面订单详情（新订单、进行中的订单）<h1>
 * Extras (all String): isNewOrder "1" for a new order, "0" for one in progress; isLook "0" when
 * the provider has not opened it before (it is then marked as read); payStatus; orderId.
 * A new order can be taken (接单); an unpaid order can be repriced (改价); the route to the
 * customer's address opens BDMapActivity.
 */
public class MeS21_DActivity extends ActionBarActivity {

	/**
	 * Only counts in onActivityResult together with result code 1 from the price screen.
	 */
	private static final int REQUEST_CHANGE_PRICE = 1;

	private BaseHttp BH = new BaseHttp();
	/**
	 * Used only for getPayStatus, which gives the text shown for the payStatus code.
	 */
	private Baseclass BC = new Baseclass();
	private Data mydata;
	/**
	 * Shared by the detail load and the take-order action; the take-order handler replaces it with
	 * a new dialog, and each task's onPostExecute dismisses whichever dialog the field holds at
	 * that moment.
	 */
	private ProgressDialog progressDialog;

	// 传过来的值
	private String isNewOrder = "0";
	/**
	 * Defaults used when an extra is missing: not a new order, already looked at, unpaid.
	 */
	private String isLook = "1";
	private String payStatus = "0";
	private String orderId = "";

	// 订单详情
	private String payableAmount = "";
	private String mAddress = "";
	/**
	 * Written in doInBackground from the detail and read by the route handler only after isLoaded
	 * is set.
	 */
	private double latitude = 0;
	private double longitude = 0;
	private boolean isLoaded = false;// 详情是否已取到

	private TextView MES21D_textView_payableAmount;
	private Button MES21D_button_receive;
	private Button MES21D_button_price;

	private GetOrderDetailTask mGetOrderDetailTask;
	private ServiceProviderSetReadInOrderTask mServiceProviderSetReadInOrderTask;
	private ServiceProviderReceiveOrderTask mServiceProviderReceiveOrderTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_s21_d);
		setTitle("订单详情");
		mydata = (Data) getApplication();

		Intent intent = getIntent();
		// Each extra replaces its default only when present; orderId has no default and stays null
		// if it is missing.
		if (intent.getStringExtra("isNewOrder") != null) {
			isNewOrder = intent.getStringExtra("isNewOrder");
		}
		if (intent.getStringExtra("isLook") != null) {
			isLook = intent.getStringExtra("isLook");
		}
		if (intent.getStringExtra("payStatus") != null) {
			payStatus = intent.getStringExtra("payStatus");
		}
		orderId = intent.getStringExtra("orderId");

		MES21D_textView_payableAmount = (TextView) findViewById(R.id.MES21D_textView_payableAmount);
		MES21D_button_receive = (Button) findViewById(R.id.MES21D_button_receive);
		MES21D_button_price = (Button) findViewById(R.id.MES21D_button_price);
		// 新订单才能接单；未结算的订单才能改价
		MES21D_button_receive.setVisibility(isNewOrder.equals("1") ? View.VISIBLE : View.GONE);
		MES21D_button_price.setVisibility(payStatus.equals("0") ? View.VISIBLE : View.GONE);

		// Back can still cancel this dialog, unlike the take-order dialog; touching outside it
		// does nothing.
		progressDialog = new ProgressDialog(this, R.style.dialog);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("获取订单详情");
		progressDialog.show();
		mGetOrderDetailTask = new GetOrderDetailTask();
		mGetOrderDetailTask.execute();

		// 未看过的新订单标记为已看
		if (isLook.equals("0")) {
			// Runs alongside the detail task, and nothing reads its result.
			mServiceProviderSetReadInOrderTask = new ServiceProviderSetReadInOrderTask();
			mServiceProviderSetReadInOrderTask.execute();
		}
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

	/** 接单 */
	public void MES21D_button_receive(View view) {
		if (!Baseclass.isFastDoubleClick()) {
			progressDialog = new ProgressDialog(this, R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("接单");
			progressDialog.setCancelable(false);
			progressDialog.show();
			// A take-order request that is still running is cancelled before a new one starts, so
			// only the newest result acts.
			if (mServiceProviderReceiveOrderTask != null && mServiceProviderReceiveOrderTask.getStatus() != AsyncTask.Status.FINISHED) {
				mServiceProviderReceiveOrderTask.cancel(true);
			}
			mServiceProviderReceiveOrderTask = new ServiceProviderReceiveOrderTask();
			mServiceProviderReceiveOrderTask.execute();
		}
	}

	/** 改价 */
	public void MES21D_button_price(View view) {
		if (!Baseclass.isFastDoubleClick()) {
			// payableAmount is empty until the detail loads, so the price screen is refused until
			// isLoaded is set.
			if (!isLoaded) {
				Toast.makeText(this, "加载资料中,请稍等", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, MeS21_DChangPriceActivity.class);
			intent.putExtra("id", mydata.getid());
			intent.putExtra("orderId", orderId);
			intent.putExtra("payableAmount", payableAmount);
			// The price screen gets the member id, orderId and current amount, and it returns the
			// new amount as a payableAmount extra.
			startActivityForResult(intent, REQUEST_CHANGE_PRICE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/** 查看路线 */
	public void MES21D_button_route(View view) {
		if (!Baseclass.isFastDoubleClick()) {
			// Until the detail loads, latitude and longitude are still 0, so the route screen is
			// refused as well.
			if (!isLoaded) {
				Toast.makeText(this, "加载资料中,请稍等", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, BDMapActivity.class);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			intent.putExtra("mAddress", mAddress);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 改价成功，显示新的金额
		if (requestCode == REQUEST_CHANGE_PRICE && resultCode == 1 && data != null) {
			// The returned amount replaces payableAmount, so a later price change starts from it.
			payableAmount = data.getStringExtra("payableAmount");
			MES21D_textView_payableAmount.setText(payableAmount + "元");
		}
	}

	@Override
	protected void onDestroy() {
		// Each task that is still running is cancelled, so none of their onPostExecute methods
		// touches the closed activity.
		if (mGetOrderDetailTask != null && mGetOrderDetailTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetOrderDetailTask.cancel(true);
		}
		if (mServiceProviderSetReadInOrderTask != null && mServiceProviderSetReadInOrderTask.getStatus() != AsyncTask.Status.FINISHED) {
			mServiceProviderSetReadInOrderTask.cancel(true);
		}
		if (mServiceProviderReceiveOrderTask != null && mServiceProviderReceiveOrderTask.getStatus() != AsyncTask.Status.FINISHED) {
			mServiceProviderReceiveOrderTask.cancel(true);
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
	 * Looks the view up by id on every call and shows "" for null or the text "null".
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
		 * Set only when State is 0; onPostExecute reads it only when the result is not "1".
		 */
		private JSONObject detail;

		@Override
		protected String doInBackground(String... params) {
			try {
				String content;
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("id", mydata.getid());
					ClientKey.put("orderId", orderId);
					content = String.valueOf(ClientKey);
				} catch (Exception e) {
					Log.v(LogTAG, e.toString() + "json写入出错");
					return "1";
				}
				Log.v(LogTAG, "content=" + content);
				// A response of "false" counts as failure, and so does a null response, through
				// the NullPointerException catch.
				String responseData = BH.userHS("Member.svc", "ServiceProviderGetOrderDetail", content);
				if (isCancelled()) {
					return null;
				}
				if (responseData.equals("false")) {
					Log.v(LogTAG, "content=" + content + "BaseHttp.userH错responseData=" + responseData);
					return "1";
				}
				try {
					JSONObject result = new JSONObject(responseData);
					if (result.getInt("State") == 0) {
						// Obj is the detail as an escaped string, so backslashes are removed
						// before parsing. A missing key, or a latitude or longitude that is not a
						// number, makes a getter throw, and the task returns "1".
						detail = new JSONObject(result.getString("Obj").replace("\\", ""));
						payableAmount = detail.getString("payableAmount");
						mAddress = detail.getString("mAddress");
						latitude = detail.getDouble("latitude");
						longitude = detail.getDouble("longitude");
						// On success the server's Msg is returned; onPostExecute only checks that
						// it is not "1" and never shows it.
						return result.getString("Msg");
					}
					// Any non-zero State is reported as the generic failure, without its Msg.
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
				// The dialog is dismissed on every outcome before the result is examined.
				progressDialog.dismiss();
				if (!result.equals("1")) {
					try {
						setText(R.id.MES21D_textView_orderNo, detail.getString("orderNo"));
						setText(R.id.MES21D_textView_goodsName, detail.getString("goodsName"));
						setText(R.id.MES21D_textView_acceptName, detail.getString("acceptName"));
						setText(R.id.MES21D_textView_phone, detail.getString("phone"));
						setText(R.id.MES21D_textView_address, mAddress);
						setText(R.id.MES21D_textView_appointTime, detail.getString("appointTime"));
						setText(R.id.MES21D_textView_createTime, detail.getString("createTime"));
						setText(R.id.MES21D_textView_payStatus, BC.getPayStatus(detail.getString("payStatus")));
						setText(R.id.MES21D_textView_remark, detail.getString("remark"));
						MES21D_textView_payableAmount.setText(payableAmount + "元");
						// Set last, so a missing key above leaves the price and route handlers
						// refusing to open their screens.
						isLoaded = true;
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

	/**
	 * 查看订单，将订单状态更新为已读. The Msg is not shown.
	 */
	private class ServiceProviderSetReadInOrderTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				String content;
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("id", mydata.getid());
					ClientKey.put("orderId", orderId);
					content = String.valueOf(ClientKey);
				} catch (Exception e) {
					Log.v("ServiceProviderSetReadInOrderTask", e.toString() + "json写入出错");
					return "1";
				}
				Log.v("ServiceProviderSetReadInOrderTask", "content=" + content);
				String responseData = BH.userHS("Member.svc", "ServiceProviderSetReadInOrder", content);
				if (isCancelled()) {
					return null;
				} else if (responseData.equals("false")) {
					Log.v("ServiceProviderSetReadInOrderTask", "content=" + content + "BaseHttp.userH错responseData=" + responseData);
					return "1";
				}
				try {
					JSONObject resultJson = new JSONObject(responseData);
					// getInt makes a response without State fail with "1"; the value itself is not
					// used, and this task has no onPostExecute.
					resultJson.getInt("State");
					return resultJson.getString("Msg");
				} catch (Exception e) {
					Log.v("ServiceProviderSetReadInOrderTask", e.toString() + "json解析出错");
					return "1";
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				return "1";
			}
		}
	}

	/**
	 * 接单. Returns null when cancelled, "1" on any failure, otherwise the server's Msg. State 0
	 * opens the orders in progress.
	 */
	private class ServiceProviderReceiveOrderTask extends AsyncTask<String, String, String> {
		final String LogTAG = "ServiceProviderReceiveOrderTask";
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it on
		 * the main thread.
		 */
		private boolean received = false;

		@Override
		protected String doInBackground(String... params) {
			try {
				String content;
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("id", mydata.getid());
					ClientKey.put("orderId", orderId);
					content = String.valueOf(ClientKey);
				} catch (Exception e) {
					Log.v(LogTAG, e.toString() + "json写入出错");
					return "1";
				}
				Log.v(LogTAG, "content=" + content);
				String responseData = BH.userHS("Member.svc", "ServiceProviderReceiveOrder", content);
				if (isCancelled()) {
					return null;
				}
				if (responseData.equals("false")) {
					Log.v(LogTAG, "content=" + content + "BaseHttp.userH错responseData=" + responseData);
					return "1";
				}
				try {
					JSONObject result = new JSONObject(responseData);
					// Msg is returned for any State, so both success and refusal are shown as a
					// toast; only State 0 leads back to the list.
					received = result.getInt("State") == 0;
					return result.getString("Msg");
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
				// Dismisses the take-order dialog, which cannot be cancelled, so the user waits
				// for this result.
				progressDialog.dismiss();
				if (!result.equals("1")) {
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
					if (received) {
						// 接单后回到订单界面的“进行中”，订单列表重新加载
						mydata.setMesFragmentFlag(2);
						Intent intent = new Intent(getApplicationContext(), MeS2Activity.class);
						// If MeS2Activity is already in the task, the screens above it are closed,
						// and finish also closes this one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
