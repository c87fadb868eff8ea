/*
 * onCreate reads orderId and isEvaluation from the intent, draws the evaluation area at once from
 * those extras, then starts MemberGetFinishOrderDetailTask. The task posts id and orderId to
 * Member.svc and parses the Obj of a State 0 reply into detail. onPostExecute then fills the
 * provider and order views from it. It replaces isEvaluation with the server's value before
 * calling showEvaluation again. providerName and providerImg are kept for the 去评价 button, which
 * opens the evaluate screen with request code 1; result code 1 from it closes this screen.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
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
 * 已完成订单的详情。未评价时可去评价（MeFinishDChangEvaluateActivity）；
 * 评价成功后评价页会带着评分、是否匿名、评论内容重新打开本界面。
 */
public class MeFinishDActivity extends ActionBarActivity {

	private Data mydata;
	private BaseHttp BH = new BaseHttp();
	private String orderId = "";// 订单ID
	private String isEvaluation = "";// 是否已评价
	/**
	 * Both are filled by the detail task and passed to the evaluate screen; a tap before the task
	 * finishes sends "" and null.
	 */
	private String providerName = "", providerImg = null;
	private MemberGetFinishOrderDetailTask mDetailTask;

	private ImageView MEFD_imageView1;
	private TextView MEFD_textView1, MEFD_textView2, MEFD_textView3,
			MEFD_textView4, MEFD_textView5, MEFD_textView6, MEFD_textView7,
			MEFD_textView8, MEFD_textView9;
	private RatingBar MEFD_ratingBar1;
	private LinearLayout MEFD_LinearLayout1;
	private Button MEFD_button1;
	private ProgressBar MEFD_progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_finish_d);
		mydata = (Data) getApplication();
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		// Either extra may be missing; a null isEvaluation shows the not-evaluated layout, because
		// only the exact string "true" counts.
		isEvaluation = intent.getStringExtra("isEvaluation");

		MEFD_imageView1 = (ImageView) findViewById(R.id.MEFD_imageView1);// 服务商图片
		MEFD_textView1 = (TextView) findViewById(R.id.MEFD_textView1);// 服务商
		MEFD_textView2 = (TextView) findViewById(R.id.MEFD_textView2);// 已评价/未评价
		MEFD_textView3 = (TextView) findViewById(R.id.MEFD_textView3);// 订单号
		MEFD_textView4 = (TextView) findViewById(R.id.MEFD_textView4);// 服务项目
		MEFD_textView5 = (TextView) findViewById(R.id.MEFD_textView5);// 实付金额
		MEFD_textView6 = (TextView) findViewById(R.id.MEFD_textView6);// 下单时间
		MEFD_textView7 = (TextView) findViewById(R.id.MEFD_textView7);// 服务地址
		MEFD_textView8 = (TextView) findViewById(R.id.MEFD_textView8);// 评论内容
		MEFD_textView9 = (TextView) findViewById(R.id.MEFD_textView9);// 匿名/实名
		MEFD_ratingBar1 = (RatingBar) findViewById(R.id.MEFD_ratingBar1);// 评分
		MEFD_LinearLayout1 = (LinearLayout) findViewById(R.id.MEFD_LinearLayout1);// 评价区
		MEFD_button1 = (Button) findViewById(R.id.MEFD_button1);// 去评价
		MEFD_progressBar = (ProgressBar) findViewById(R.id.MEFD_progressBar);

		// 从评价页过来时先显示刚提交的评价
		if (intent.hasExtra("commentContents")) {
			// The presence of commentContents alone marks a return from the evaluate screen; the
			// score defaults to 0 when servicePoint is absent.
			showEvaluation(intent.getFloatExtra("servicePoint", 0),
					intent.getStringExtra("isAnonymous"),
					intent.getStringExtra("commentContents"));
		} else {
			// Without those extras the call still sets the header text and shows or hides the
			// evaluation area from isEvaluation.
			showEvaluation(0, null, null);
		}

		mDetailTask = new MemberGetFinishOrderDetailTask();
		mDetailTask.execute();
	}

	/**
	 * 已评价时显示评价区，未评价时显示“去评价”按钮
	 */
	private void showEvaluation(float servicePoint, String isAnonymous, String commentContents) {
		// Only "true" shows the evaluation. Any other value, including null or "false", hides the
		// area and shows the 去评价 button, leaving the rating and texts as they were.
		if ("true".equals(isEvaluation)) {
			MEFD_textView2.setText("已评价");
			MEFD_textView2.setTextColor(getResources().getColor(R.color.green));
			MEFD_LinearLayout1.setVisibility(View.VISIBLE);
			MEFD_button1.setVisibility(View.GONE);
			MEFD_ratingBar1.setRating(servicePoint);
			MEFD_textView8.setText(commentContents == null ? "" : commentContents);
			// Only "1" reads as anonymous; "0", null or any other value shows 实名评价.
			MEFD_textView9.setText("1".equals(isAnonymous) ? "匿名评价" : "实名评价");
		} else {
			MEFD_textView2.setText("未评价");
			MEFD_textView2.setTextColor(getResources().getColor(R.color.red));
			MEFD_LinearLayout1.setVisibility(View.GONE);
			MEFD_button1.setVisibility(View.VISIBLE);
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

	/**
	 * 去评价
	 */
	public void MEFD_button1(View v) {
		if (!Baseclass.isFastDoubleClick()) {
			Intent intent = new Intent(this, MeFinishDChangEvaluateActivity.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("isEvaluation", isEvaluation);
			intent.putExtra("providerName", providerName);
			intent.putExtra("providerImg", providerImg);
			// Request code 1 is the one onActivityResult checks.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 评价成功后评价页已打开新的详情界面，这个旧的就关掉
		if (requestCode == 1 && resultCode == 1) {
			// Both codes must be 1; any other pair leaves this screen open without reloading its
			// data.
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 取订单详情。返回"1"为失败，"2"为成功（结果在字段中），其它为服务端的Msg
	 */
	private class MemberGetFinishOrderDetailTask extends AsyncTask<String, String, String> {

		/**
		 * Set in doInBackground and read in onPostExecute only when the result is "2".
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
					Log.v("MemberGetFinishOrderDetail", e.toString() + "json写入出错");
					return "1";
				}
				Log.v("MemberGetFinishOrderDetail", "content=" + content);
				String responseData = BH.userHS("Member.svc", "MemberGetFinishOrderDetail", content);
				if (isCancelled()) {
					return null;
				}
				if (responseData.equals("false")) {
					Log.v("MemberGetFinishOrderDetail", "content=" + content
							+ "BaseHttp.userH错responseData=" + responseData);
					return "1";
				}
				try {
					JSONObject result = new JSONObject(responseData);
					// A missing State or Msg throws and is caught below as "1".
					if (result.getInt("State") == 0) {
						// Obj is a JSON string that may be escaped, and every backslash is removed
						// before parsing. For example {\"orderNo\":\"A1\"} becomes
						// {"orderNo":"A1"}. Backslashes inside values are removed as well.
						detail = new JSONObject(result.getString("Obj").replace("\\", ""));
						return "2";
					}
					return result.getString("Msg");
				} catch (Exception e) {
					Log.v("MemberGetFinishOrderDetail", e.toString() + "json解析出错");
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
			// The progress bar is hidden whatever the outcome.
			MEFD_progressBar.setVisibility(View.GONE);
			if (result.equals("1")) {
				Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
			} else if (!result.equals("2")) {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			} else {
				try {
					// getString throws on a missing key, so one absent field ends in the catch
					// with the network toast, after the fields before it have already been set.
					providerName = detail.getString("trueName");
					providerImg = detail.getString("picUrl");
					if (providerImg.equals("") || providerImg.equals("null")) {
						providerImg = null;// Picasso不接受空路径，null时显示默认图片
					}
					MEFD_textView1.setText(providerName);
					MEFD_textView3.setText(detail.getString("orderNo"));
					MEFD_textView4.setText(detail.getString("goodsName"));
					MEFD_textView5.setText(detail.getString("realAmount") + "元");
					MEFD_textView6.setText(detail.getString("orderCreateTime"));
					MEFD_textView7.setText(detail.getString("address"));
					// bg_image is shown while loading and on error, and CircleTransform is applied
					// to the loaded picture.
					Picasso.with(getApplicationContext()).load(providerImg)
							.placeholder(R.drawable.bg_image).error(R.drawable.bg_image)
							.transform(new CircleTransform()).into(MEFD_imageView1);
					// The server's isEvaluation replaces the intent value before showEvaluation,
					// so the reply decides which layout stays.
					isEvaluation = detail.getString("isEvaluation");
					float servicePoint = 0;
					// A missing, empty or "null" score stays 0. For example, "4.5" gives 4.5f,
					// while non-numeric text throws into the catch.
					String point = detail.optString("servicePoint", "");
					if (!point.equals("") && !point.equals("null")) {
						servicePoint = Float.parseFloat(point);
					}
					// A missing isAnonymous defaults to "0", which shows as 实名评价.
					showEvaluation(servicePoint, detail.optString("isAnonymous", "0"),
							detail.optString("commentContents", ""));
				} catch (Exception e) {
					Log.v("MemberGetFinishOrderDetail", e.toString() + "json解析出错");
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling keeps onPostExecute from updating the views of a destroyed screen.
		if (mDetailTask != null && mDetailTask.getStatus() != AsyncTask.Status.FINISHED) {
			mDetailTask.cancel(true);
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
