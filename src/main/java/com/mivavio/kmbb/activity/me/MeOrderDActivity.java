/*
 * Shows one order in progress to the member and lets them change its contact phone, choose a
 * coupon and pay. onCreate reads orderId from the intent and starts MemberGetGoingOrderDetailTask,
 * which posts the member id and orderId to the server. On success it fills the views and sets the
 * payableAmount, realAmount, providerName and providerImg fields. The pay button stays hidden
 * until the order is received and unpaid, and the coupon handler uses that same visibility as its
 * gate. The phone and coupon screens report back through onActivityResult, and onDestroy cancels
 * the task if it is still running.
 */
package com.mivavio.kmbb.activity.me;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Util.CircleTransform;
import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * 进行中订单的详情。可修改联系电话（MeOrderDChangPhoneActivity，结果码3），
 * 服务商确认订单后可选优惠券（MeUseCouponActivity，结果码4）并现金支付（MeOrderPayRequestActivity）。
 */
public class MeOrderDActivity extends ActionBarActivity {

	private Data mydata;
	private BaseHttp BH = new BaseHttp();
	private String orderId = "";// 订单ID
	/**
	 * Both are filled from the loaded detail and passed on to the pay screen; providerImg stays
	 * null when the server sends an empty picture address or the text "null".
	 */
	private String providerName = "", providerImg = null;
	private String payableAmount = "";// 应付金额
	/**
	 * Holds payableAmount once the detail loads, is replaced by the coupon screen's actualPayment,
	 * and is what the pay screen receives.
	 */
	private String realAmount = "";// 实付金额（使用优惠券后）
	private MemberGetGoingOrderDetailTask mDetailTask;

	private ImageView MEOD_imageView1;
	private TextView MEOD_textView1, MEOD_textView2, MEOD_textView3,
			MEOD_textView4, MEOD_textView5, MEOD_textView6, MEOD_textView7,
			MEOD_textView8, MEOD_textView9, MEOD_textView10, MEOD_textView11,
			MEOD_textView12;
	private Button MEOD_button1;
	private ProgressBar MEOD_progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_order_d);
		mydata = (Data) getApplication();
		orderId = getIntent().getStringExtra("orderId");

		MEOD_imageView1 = (ImageView) findViewById(R.id.MEOD_imageView1);// 服务商图片
		MEOD_textView1 = (TextView) findViewById(R.id.MEOD_textView1);// 服务商
		MEOD_textView2 = (TextView) findViewById(R.id.MEOD_textView2);// 订单状态
		MEOD_textView3 = (TextView) findViewById(R.id.MEOD_textView3);// 订单号
		MEOD_textView4 = (TextView) findViewById(R.id.MEOD_textView4);// 服务项目
		MEOD_textView5 = (TextView) findViewById(R.id.MEOD_textView5);// 数量
		MEOD_textView6 = (TextView) findViewById(R.id.MEOD_textView6);// 下单时间
		MEOD_textView7 = (TextView) findViewById(R.id.MEOD_textView7);// 预约时间
		MEOD_textView8 = (TextView) findViewById(R.id.MEOD_textView8);// 联系电话
		MEOD_textView9 = (TextView) findViewById(R.id.MEOD_textView9);// 服务地址
		MEOD_textView10 = (TextView) findViewById(R.id.MEOD_textView10);// 应付金额
		MEOD_textView11 = (TextView) findViewById(R.id.MEOD_textView11);// 优惠券
		MEOD_textView12 = (TextView) findViewById(R.id.MEOD_textView12);// 实付金额
		MEOD_button1 = (Button) findViewById(R.id.MEOD_button1);// 支付
		MEOD_progressBar = (ProgressBar) findViewById(R.id.MEOD_progressBar);
		// Hidden until the loaded detail shows a received, unpaid order; MEOD_LinearLayout2 reads
		// this visibility to decide whether coupons may be chosen.
		MEOD_button1.setVisibility(View.GONE);

		// The task is kept in a field so onDestroy can cancel it if the activity closes before the
		// response arrives.
		mDetailTask = new MemberGetGoingOrderDetailTask();
		mDetailTask.execute();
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
	 * 修改联系电话
	 */
	public void MEOD_LinearLayout1(View v) {
		if (!Baseclass.isFastDoubleClick()) {
			Intent intent = new Intent(this, MeOrderDChangPhoneActivity.class);
			intent.putExtra("orderId", orderId);
			// Request code 3 only takes effect together with result code 3 in onActivityResult,
			// where the returned mPhone replaces the phone shown.
			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * 选择优惠券（订单已确认并有应付金额时）
	 */
	public void MEOD_LinearLayout2(View v) {
		if (Baseclass.isFastDoubleClick()) {
			return;
		}
		// The pay button is visible only for a received, unpaid order, so its visibility stands
		// here for "confirmed and payable".
		if (MEOD_button1.getVisibility() != View.VISIBLE) {
			Toast.makeText(this, "服务商确认订单后才能使用优惠券", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, MeUseCouponActivity.class);
		intent.putExtra("payableAmount", payableAmount);
		// The coupon screen gets the full payableAmount; result code 4 brings back actualPayment
		// and ticketName.
		startActivityForResult(intent, 4);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 现金支付
	 */
	public void MEOD_button1(View v) {
		if (!Baseclass.isFastDoubleClick()) {
			Intent intent = new Intent(this, MeOrderPayRequestActivity.class);
			intent.putExtra("orderId", orderId);
			// realAmount is the coupon-adjusted amount if a coupon was chosen, otherwise the
			// payableAmount from the detail.
			intent.putExtra("realAmount", realAmount);
			intent.putExtra("providerName", providerName);
			intent.putExtra("providerImg", providerImg);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 3 && resultCode == 3) {// 联系电话已修改
			MEOD_textView8.setText(data.getStringExtra("mPhone"));
		} else if (requestCode == 4 && resultCode == 4) {// 选了优惠券
			// actualPayment is 0 when the extra is missing.
			double actualPayment = data.getDoubleExtra("actualPayment", 0);
			realAmount = String.valueOf(actualPayment);
			// Whole amounts drop the decimal part: 25.0 becomes "25", while 25.5 stays "25.5" from
			// String.valueOf.
			if (actualPayment == Math.floor(actualPayment)) {
				realAmount = String.valueOf((long) actualPayment);
			}
			MEOD_textView11.setText(data.getStringExtra("ticketName"));
			MEOD_textView12.setText(realAmount + "元");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 取订单详情。返回"1"为失败，"2"为成功（结果在字段中），其它为服务端的Msg
	 */
	private class MemberGetGoingOrderDetailTask extends AsyncTask<String, String, String> {

		/**
		 * Set by doInBackground only when State is 0, and read in onPostExecute only after "2"
		 * comes back.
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
					Log.v("MemberGetGoingOrderDetail", e.toString() + "json写入出错");
					return "1";
				}
				Log.v("MemberGetGoingOrderDetail", "content=" + content);
				// The request body is JSON holding the member id and orderId; a response of
				// "false" counts as a failed request.
				String responseData = BH.userHS("Member.svc", "MemberGetGoingOrderDetail", content);
				// After cancel(true) from onDestroy the task returns null, and AsyncTask then
				// calls onCancelled instead of onPostExecute.
				if (isCancelled()) {
					return null;
				}
				if (responseData.equals("false")) {
					Log.v("MemberGetGoingOrderDetail", "content=" + content
							+ "BaseHttp.userH错responseData=" + responseData);
					return "1";
				}
				try {
					JSONObject result = new JSONObject(responseData);
					if (result.getInt("State") == 0) {
						// Obj holds the detail as a string; every backslash is stripped before it
						// is parsed as its own JSON object.
						detail = new JSONObject(result.getString("Obj").replace("\\", ""));
						return "2";
					}
					// A non-zero State returns the server's Msg, which onPostExecute shows as a
					// toast.
					return result.getString("Msg");
				} catch (Exception e) {
					Log.v("MemberGetGoingOrderDetail", e.toString() + "json解析出错");
					return "1";
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				return "1";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (isCancelled()) {
				return;
			}
			// The progress bar is hidden on every outcome before the result is examined.
			MEOD_progressBar.setVisibility(View.GONE);
			if (result.equals("1")) {
				Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
			} else if (!result.equals("2")) {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			} else {
				try {
					providerName = detail.getString("providerName");
					providerImg = detail.getString("picUrl");
					if (providerImg.equals("") || providerImg.equals("null")) {
						providerImg = null;// Picasso不接受空路径，null时显示默认图片
					}
					payableAmount = detail.getString("payableAmount");
					// realAmount starts at the payable amount and changes only when a coupon is
					// picked.
					realAmount = payableAmount;
					MEOD_textView1.setText(providerName);
					MEOD_textView3.setText(detail.getString("orderNo"));
					MEOD_textView4.setText(detail.getString("goodName"));
					MEOD_textView5.setText(detail.getString("num"));
					MEOD_textView6.setText(detail.getString("orderCreateTime"));
					MEOD_textView7.setText(detail.getString("appointTime"));
					MEOD_textView8.setText(detail.getString("phone"));
					MEOD_textView9.setText(detail.getString("address"));
					MEOD_textView10.setText(payableAmount + "元");
					MEOD_textView12.setText(realAmount + "元");
					Picasso.with(getApplicationContext()).load(providerImg)
							.placeholder(R.drawable.bg_image).error(R.drawable.bg_image)
							.transform(new CircleTransform()).into(MEOD_imageView1);
					// 与订单列表相同的状态：待确定 / 未结算 / 已结算
					String isReceive = detail.getString("isReceive");
					// isReceive other than "true" leaves 待确定; "true" with payStatus "1" gives 已结算;
					// "true" with any other payStatus gives 未结算 and shows the pay button.
					String payStatus = detail.getString("payStatus");
					MEOD_textView2.setText("待确定");
					if (isReceive.equals("true")) {
						MEOD_textView2.setText("未结算");
						if (payStatus.equals("1")) {
							MEOD_textView2.setText("已结算");
						} else {
							MEOD_button1.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					// getString throws on a missing key, so the views set before that key keep
					// their new values and the later ones stay as they were.
					Log.v("MemberGetGoingOrderDetail", e.toString() + "json解析出错");
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Only a task that has not finished is cancelled; cancel(true) may interrupt its network
		// call.
		if (mDetailTask != null && mDetailTask.getStatus() != AsyncTask.Status.FINISHED) {
			mDetailTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the StatService.onResume call so the statistics service sees when this
		// screen is shown and left.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
