/*
 * Lets the user rate a finished order's service provider, add an optional comment and choose
 * anonymity, then sends the rating to the server in the background. onCreate reads the order id
 * and the provider's name and image from the launching intent and shows them. The submit handler
 * copies the comment text, shows a progress dialog that cannot be cancelled, and starts
 * MemberEvaluateFinishOrderTask. The task builds a JSON request and sends it through BH.userHS.
 * When the reply's State is 0 it opens MeFinishDActivity with the submitted values and finishes
 * this screen; onPostExecute then closes the dialog and shows the server's Msg or a generic
 * network error.
 */
package com.mivavio.kmbb.activity.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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

public class MeFinishDChangEvaluateActivity extends ActionBarActivity {
	private Data mydata;
	private Baseclass BC = new Baseclass();
	private BaseHttp BH = new BaseHttp();
	private String orderId = "";//订单ID号
	private String isEvaluation = "";//是否已评价
	private String providerName = "";//服务人员名称
	private String providerImg = "";//服务人员图片
	/**
	 * Copied from the edit text when submit is tapped; the task sends this copy and also passes it
	 * on to the next screen.
	 */
	private String STRMEFDCE_editText_1 = "";//评论内容
	
	private ImageView MEFDCE_imageView1;
	private TextView MEFDCE_TextView1;
	private RatingBar MEFDCE_ratingBar1;
	private EditText MEFDCE_editText_1;
	private CheckBox MEFDCE_checkBox1;
	
	/**
	 * A new dialog is made on each submit; onPostExecute closes it only when the task was not
	 * cancelled.
	 */
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_finish_dchang_evaluate);
		mydata = (Data) getApplication();
		Intent intent = getIntent();
		// getStringExtra returns null when an extra is missing, so these fields can end up null
		// despite their "" defaults.
		orderId = intent.getStringExtra("orderId");
		System.out.println("get评价页的orderId:" + orderId);
		isEvaluation = intent.getStringExtra("isEvaluation");
		providerName = intent.getStringExtra("providerName");
		providerImg  = intent.getStringExtra("providerImg");
		initview();
	}
	
	private void initview(){
		MEFDCE_imageView1 = (ImageView)findViewById(R.id.MEFDCE_imageView1);//服务人图片
		MEFDCE_TextView1 = (TextView)findViewById(R.id.MEFDCE_TextView1);//服务人姓名
		MEFDCE_ratingBar1 = (RatingBar)findViewById(R.id.MEFDCE_ratingBar1);//RatingBar
		MEFDCE_editText_1 = (EditText)findViewById(R.id.MEFDCE_editText_1);//评论内容
		MEFDCE_checkBox1 = (CheckBox)findViewById(R.id.MEFDCE_checkBox1);//是否匿名
		MEFDCE_TextView1.setText(providerName);
		// Shows bg_image while the picture loads and when it fails, and passes the loaded image
		// through CircleTransform.
		Picasso.with(getApplicationContext()).load(providerImg)
		.placeholder(R.drawable.bg_image).error(R.drawable.bg_image)
		.transform(new CircleTransform()).into(MEFDCE_imageView1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.me_finish_dchang_evaluate, menu);
		menu.findItem(R.id.home);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}else if(id == android.R.id.home){
			// After a payment the home button opens MeActivity and clears the flag, without
			// finishing this screen; otherwise it only finishes.
			if(mydata.isPayOk()){
				Intent payintent = new Intent(getApplicationContext(),MeActivity.class);
				startActivity(payintent);
				mydata.setPayOk(false);
			}else{
				finish();
			}
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	//按钮点击事件，提交评价
	public void MEFDCE_button1(View view){
		// Nothing happens when Baseclass.isFastDoubleClick() returns true, so repeated quick taps
		// do not submit twice.
		if(!Baseclass.isFastDoubleClick()){
			STRMEFDCE_editText_1 = MEFDCE_editText_1.getText().toString();
			progressDialog = new ProgressDialog(MeFinishDChangEvaluateActivity.this, R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("提交评价");
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Any earlier unfinished submit is cancelled before the reference is replaced, so only
			// the newest task's result is shown.
			if (mMemberEvaluateFinishOrderTask != null && 
					mMemberEvaluateFinishOrderTask.getStatus() != AsyncTask.Status.FINISHED) {
				mMemberEvaluateFinishOrderTask.cancel(true); // 如果Task还在运行，则先取消它
			}
			mMemberEvaluateFinishOrderTask = new MemberEvaluateFinishOrderTask();
			mMemberEvaluateFinishOrderTask.execute();
		}
	}
	
	
	//MemberEvaluateFinishOrderTask
	private MemberEvaluateFinishOrderTask mMemberEvaluateFinishOrderTask;//提交评价
	private class MemberEvaluateFinishOrderTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			try {
				String responseData = null;
				String content = "null";
				try{
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("id", mydata.getid());
					ClientKey.put("orderId", orderId);//订单编号
					// The rating is sent as a float, for example 4.5 for four and a half stars.
					ClientKey.put("servicePoint", MEFDCE_ratingBar1.getRating());//评分
					ClientKey.put("isAnonymous", MEFDCE_checkBox1.isChecked()?"1":"0");//0为否，1是
					ClientKey.put("commentContents", STRMEFDCE_editText_1);//评论内容
					content = String.valueOf(ClientKey);
				}catch(Exception e){
					Log.v("checkYZM", e.toString() + "json写入出错");
					// "1" means failure; onPostExecute turns it into the network error toast.
					return "1";
				}
				
				Log.v("checkYZM", "content="+content);
				responseData = BH.userHS("Member.svc",
						"MemberEvaluateFinishOrder", content);
				// A cancelled task returns early; AsyncTask calls onCancelled instead of
				// onPostExecute, so this null never reaches the result check.
				if (isCancelled()) {
					return null;
				}
				// If BH.userHS returns "false" the code falls through to the final return "1".
				if(responseData.equals("false")){//请求错误
					Log.v("checkYZM","content=" + content + "BaseHttp.userH错"+"responseData="+responseData);
				}else{//请求正常
					try{//解析获取数据
						JSONObject jsonObject = new JSONObject(responseData);
						int state = jsonObject.getInt("State");//State为0成功
						switch (state) {
						case 0:
							// Success: the same intent is both set as this activity's result (code
							// 1) and used to start MeFinishDActivity, carrying the submitted
							// rating, anonymity flag and comment.
							Intent intentI = new Intent(getApplicationContext(), MeFinishDActivity.class);
							intentI.putExtra("orderId", orderId);
							System.out.println("put评价页的orderId:" + orderId);
							intentI.putExtra("isEvaluation", "true");
							intentI.putExtra("servicePoint", MEFDCE_ratingBar1.getRating());//评分
							intentI.putExtra("isAnonymous", MEFDCE_checkBox1.isChecked()?"1":"0");//0为否，1是
							intentI.putExtra(" ", "1");
							intentI.putExtra("commentContents", STRMEFDCE_editText_1);//评论内容
							setResult(1, intentI);
							startActivity(intentI);
							finish();
							overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);	
							break;
						}
						// Msg is returned for every State, including 0, so the server's message is
						// shown as a toast even after a successful submit.
						return jsonObject.getString("Msg");
					}catch(Exception e){
						Log.v("checkYZM", e.toString() + "json解析出错");
						return "1";
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				return "1";
			}
			return "1";
		}
		@Override
		protected void onPostExecute(String result) {
			if(isCancelled()){
				
			}else{
				progressDialog.dismiss();
				if(result.equals("1")){
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		if (mMemberEvaluateFinishOrderTask != null && 
				mMemberEvaluateFinishOrderTask.getStatus() != AsyncTask.Status.FINISHED) {
			mMemberEvaluateFinishOrderTask.cancel(true); // 如果Task还在运行，则先取消它
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		//百度统计
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//百度统计
		StatService.onResume(this);
	}
	
	//按下返回键，不会被销毁
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so this screen can only be left through the action bar home
		// item or after a successful submit.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
