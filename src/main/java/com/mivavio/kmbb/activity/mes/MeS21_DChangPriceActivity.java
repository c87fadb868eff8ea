package com.mivavio.kmbb.activity.mes;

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
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.R;
import com.baidu.mobstat.StatService;

import org.json.JSONObject;

/**
 * <h1>商家界面修改订单金额<h1>
 */

public class MeS21_DChangPriceActivity extends ActionBarActivity {

	private ProgressDialog progressDialog;
	private ServiceProviderChangePriceTask mServiceProviderChangePriceTask;
	private BaseHttp BH =new  BaseHttp();//网络访问基础类
	private TextView MeS21_DCPeditText;//显示金额

	//传过来的值
	private String id="";
	private String orderId="";//订单Id
	private String payableAmount="";//应付金额
	private boolean changed=false;//服务端是否接受了新价格（State为0）

	@Override
	protected void onCreate(Bundle savedInstanceState) {//初始化界面
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_me_s21_dchang_price);

		//获取Intent  获取传过来的值 并显示到界面
		Intent intent=getIntent();
		id=intent.getStringExtra("id");
		orderId=intent.getStringExtra("orderId");
		payableAmount=intent.getStringExtra("payableAmount");
		MeS21_DCPeditText=(TextView)this.findViewById(R.id.MeS21_DCPeditText);
		MeS21_DCPeditText.setText(payableAmount);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.me_s21__dchang_price, menu);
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

		} else if (id==android.R.id.home) {//点击左上角返回按钮
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	//点击确定按钮按键
	public void MeS21_DCPbutton(View view) {
		if(!Baseclass.isFastDoubleClick()){
			progressDialog = new ProgressDialog(MeS21_DChangPriceActivity.this,R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("改价");
			// The user cannot dismiss this dialog; only onPostExecute closes it.
			progressDialog.setCancelable(false);
			progressDialog.show();

			// Only the newest task is kept: an unfinished earlier one is cancelled before the
			// field is replaced.
			if(mServiceProviderChangePriceTask!=null && mServiceProviderChangePriceTask.getStatus()!=AsyncTask.Status.FINISHED){
				mServiceProviderChangePriceTask.cancel(true);
			}
			mServiceProviderChangePriceTask=new ServiceProviderChangePriceTask();
			mServiceProviderChangePriceTask.execute();
		}
	}



	@Override
	protected void onDestroy() {//activity销毁时，停止异步任务

		if(mServiceProviderChangePriceTask!=null && mServiceProviderChangePriceTask.getStatus()!=AsyncTask.Status.FINISHED){
			mServiceProviderChangePriceTask.cancel(true);
		}
		super.onDestroy();
	}

	//商家修改金额
	private class ServiceProviderChangePriceTask extends AsyncTask<String, String, String>{
		@Override
		protected void onPostExecute(String Msg) {
			progressDialog.dismiss();
			if (!isCancelled()) {
				// Any reply that parses and carries Msg reaches this branch, whatever its State.
				// Only State 0 gives the caller result code 1 with the edited amount under
				// payableAmount and closes the screen; the toast shows the server's Msg.
				if (!Msg.equals("1")) {
					if (changed) {
					Intent data = new Intent();   //值传递
					data.putExtra("payableAmount",MeS21_DCPeditText.getText().toString());
					setResult(1, data);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
					Toast.makeText(getApplicationContext(),Msg,Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),"网络不给力啊，请再试试。。。",Toast.LENGTH_SHORT).show();
				}
			}
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject   ServiceProviderKey = new JSONObject();
				String Msg=null;
				String content=null;
				try {
					ServiceProviderKey.put("id", id);
					ServiceProviderKey.put("orderId", orderId);
					ServiceProviderKey.put("price",MeS21_DCPeditText.getText().toString().trim());
					content=String.valueOf(ServiceProviderKey);
				} catch (Exception e) {
					Log.v("ServiceProviderChangePriceTask",e.toString()+"json写入出错");
					// "1" is the failure sentinel; onPostExecute shows the network-error toast for
					// it.
					return "1";
				}
				Log.v("ServiceProviderChangePriceTask", "content="+content);
				String responseData =BH.userHS("Member.svc","ServiceProviderChangePrice", content);
				// Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so this
				// null is never compared there.
				if(isCancelled())return null;
				if (responseData.equals("false")) {
					Log.v("ServiceProviderChangePriceTask", "content="+content+"BaseHttp.userH错"+"responseData="+responseData);
					Msg="1";
				}else{

					try {
						JSONObject result = new JSONObject(responseData);
						// State 0 is logged and marks the change as accepted. Msg is returned
						// whatever State is.
						if (result.getInt("State")==0) {
							Log.v("ServiceProviderChangePriceTask", result.toString());
							changed=true;
						}
						Msg=result.getString("Msg");
					} catch (Exception e) {
						Log.v("ServiceProviderChangePriceTask", e.toString()+" -json解析出错");
						Msg="1";
					}
				}
				return Msg;
			} catch (NullPointerException e) {
				e.printStackTrace();
				return "1";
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
}
