/*
 * Lets a service provider confirm that a customer's payment for an order was received. The
 * launching Intent supplies orderId, acceptName and payableAmount, which onCreate shows. Tapping
 * the confirm button opens a blocking progress dialog and starts ServiceProviderSureCashTask,
 * which posts the member id from the application Data object and the orderId to the
 * ServiceProviderSureCash endpoint. The task returns the server's Msg, or the string "1" for any
 * failure, and onPostExecute closes the dialog and shows a toast. Only one task is tracked; a new
 * click or destroying the activity cancels an unfinished one.
 */
package com.mivavio.kmbb.activity.mes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.baidu.mobstat.StatService;

import org.json.JSONObject;

/**
 * <h1>商家界面确认客户支付<h1>
 */

public class MeS22_DPayOkActivity extends ActionBarActivity {

	/**
	 * Created on each accepted click and dismissed in onPostExecute, so it is set before any task
	 * can finish.
	 */
	private ProgressDialog progressDialog;
	private BaseHttp BH =new  BaseHttp();//网络访问基础类
	private EditText CN_editText;
	/**
	 * The Application object cast to Data; it supplies the member id sent to the server and holds
	 * the fragment flag set before MeS2Activity starts.
	 */
	private Data mydata;
	//传过来的值
	private String orderId="";
	private String acceptName="";
	private String payableAmount="";
	private TextView MESDPO_TextView01;
	private TextView MESDPO_TextView02;
	private ServiceProviderSureCashTask mServiceProviderSureCashTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {//初始化界面
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_me_s22_dpay_ok);
		mydata = (Data)getApplication();
		Intent intent=getIntent();
		orderId=intent.getStringExtra("orderId");
		acceptName=intent.getStringExtra("acceptName");
		payableAmount=intent.getStringExtra("payableAmount");
		MESDPO_TextView01=(TextView)this.findViewById(R.id.MESDPO_TextView01);
		// acceptName and payableAmount are concatenated as they are, so a missing extra shows as
		// the text "null".
		MESDPO_TextView01.setText(acceptName+"请求支付，请确认。");
		MESDPO_TextView02=(TextView)this.findViewById(R.id.MESDPO_TextView02);
		MESDPO_TextView02.setText(payableAmount+"元");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.me_s22__dpay_ok, menu);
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
			// The settings item opens a payment-help dialog, with a custom layout whose body text
			// comes from a string resource; its OK button only closes it.
			AlertDialog.Builder builder = new AlertDialog.Builder(MeS22_DPayOkActivity.this);
			LayoutInflater inflater2 = (LayoutInflater) MeS22_DPayOkActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);  
			final View layout2 = inflater2.inflate(R.layout.dialog_custom, null);
			TextView DL_textView1=(TextView)layout2.findViewById(R.id.DL_textView1);
			DL_textView1.setText("支付帮助");
			TextView DL_textView2=(TextView)layout2.findViewById(R.id.DL_textView2);
			DL_textView2.setText(R.string.MO_textView4_2);
			builder.setView(layout2).setPositiveButton("确定",
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
			            }
			        });
			
			
			
			builder.show();
			
			return true;

		} else if (id==android.R.id.home) {//点击左上角返回按钮
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	public void MESDPO_button1(View view) {
		// Quick repeated taps are ignored, so a double tap sends the confirmation once.
		if(!Baseclass.isFastDoubleClick()){
			progressDialog = new ProgressDialog(MeS22_DPayOkActivity.this,R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("提交确认收款");
			// The user cannot dismiss the dialog; only onPostExecute closes it.
			progressDialog.setCancelable(false);
			progressDialog.show();

			// An earlier request that is still pending or running is cancelled before the new one
			// starts.
			if(mServiceProviderSureCashTask!=null && mServiceProviderSureCashTask.getStatus()!=AsyncTask.Status.FINISHED){
				mServiceProviderSureCashTask.cancel(true);
			}
			mServiceProviderSureCashTask=new ServiceProviderSureCashTask();
			mServiceProviderSureCashTask.execute();
		}

	}
	@Override
	protected void onDestroy() {//activity销毁时，停止异步任务

		// Cancels a request still in flight when the screen is destroyed.
		if(mServiceProviderSureCashTask!=null && mServiceProviderSureCashTask.getStatus()!=AsyncTask.Status.FINISHED){
			mServiceProviderSureCashTask.cancel(true);
		}
		super.onDestroy();
	}
		//确认收款
	private class ServiceProviderSureCashTask extends AsyncTask<String, String, String>{
		@Override
		protected void onPostExecute(String Msg) {

			progressDialog.dismiss();
			// "1" is the failure marker from doInBackground, so a server Msg that is literally "1"
			// also shows the network-error toast.
			if (!Msg.equals("1")) {

				Toast.makeText(getApplicationContext(),Msg,Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),"网络不给力啊，请再试试。。。",Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject   ServiceProviderKey = new JSONObject();
				String Msg=null;
				String content=null;
				try {
					// The member id comes from the shared Data object, not from the Intent.
					ServiceProviderKey.put("id", mydata.getid());
					ServiceProviderKey.put("orderId", orderId);
					content=String.valueOf(ServiceProviderKey);
				} catch (Exception e) {
					Log.v("ServiceProviderSureCashTask",e.toString()+"json写入出错");
					return "1";
				}
				Log.v("ServiceProviderSureCashTask", "content="+content);
				String responseData =BH.userHS("Member.svc","ServiceProviderSureCash", content);
				// userHS signals a failed request with the string "false"; that case and JSON
				// parse errors both map to "1".
				if (responseData.equals("false")) {
					Log.v("ServiceProviderSureCashTask", "content="+content+"BaseHttp.userH错"+"responseData="+responseData);
					Msg="1";
				}else{

					try {
						JSONObject result = new JSONObject(responseData);
						// State 0 means the payment was confirmed: result code 1 is set, the
						// fragment flag is set to 2, MeS2Activity is started and this screen
						// closes. Msg is read afterwards whatever the State.
						if (result.getInt("State")==0) {
							setResult(1, null);//确认完成后跳到MeS2Activity界面
							Intent intent = new Intent(getApplicationContext(), MeS2Activity.class);
							mydata.setMesFragmentFlag(2);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}
						Msg=result.getString("Msg");
					} catch (Exception e) {
						Log.v("ServiceProviderSureCashTask", e.toString()+"json解析出错");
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
		// Reports the page pause to the Baidu statistics SDK, paired with the onResume call below.
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
