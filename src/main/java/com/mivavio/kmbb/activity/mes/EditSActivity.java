/*
 * Shows a service's name, price and description taken from the launching intent and lets the user
 * edit the description. Tapping the submit button sends the intent's id, is_del and serviceId with
 * the current description as JSON to ServiceProviderEditOrDelService on a background task. The
 * string "1" is the task's marker for any local or network failure and brings up a generic toast;
 * any other result is the server's Msg, shown as a toast. When the server answers State 0, the
 * task sets result code 1 and onPostExecute closes the screen.
 */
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.R;
import com.baidu.mobstat.StatService;

import org.json.JSONObject;

public class EditSActivity extends ActionBarActivity {

	private String service_name,price,description;
	private TextView ES_textView1,ES_textView3;
	private EditText ES_editText_1;
	/**
	 * Sent unchanged in every request, so the delete flag is whatever the caller put in the
	 * intent.
	 */
	private String id,is_del,serviceId;
	private ProgressDialog progressDialog;
	private BaseHttp BH = new BaseHttp();
	/**
	 * Holds the one request in flight; it is replaced on each submit and cancelled in onDestroy.
	 */
	private ServiceProviderEditOrDelServiceTask mServiceProviderEditOrDelServiceTask;
	private boolean edited=false;//服务端是否接受了修改（State为0）
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_s);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		service_name = intent.getStringExtra("service_name");
		price = intent.getStringExtra("price");
		description = intent.getStringExtra("description");
		is_del = intent.getStringExtra("is_del");
		serviceId = intent.getStringExtra("serviceId");
		init();
	}
	/**
	 * Must run after setContentView, because the views are looked up in the inflated layout.
	 */
	public void init(){
		ES_textView1 = (TextView)findViewById(R.id.ES_textView1);
		ES_textView1.setText(service_name);
		ES_textView3 = (TextView)findViewById(R.id.ES_textView3);
		ES_textView3.setText(price);
		ES_editText_1 = (EditText)findViewById(R.id.ES_editText_1);
		ES_editText_1.setText(description);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_s, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}
		
		switch (item.getItemId()) {  
	          // 对应ActionBar的返回按钮  
	          case android.R.id.home:  
	              finish();  
	              overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out); 
	              return true;  
		  }
		return super.onOptionsItemSelected(item);
	}
	public void ES_button1(View v){
		if (!Baseclass.isFastDoubleClick()) {
			// Read at click time so the task sends the text as edited, not the value from the
			// intent.
			description = ES_editText_1.getText().toString();
			progressDialog = new ProgressDialog(EditSActivity.this,R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("编辑服务");
			// The dialog cannot be dismissed by the user; only onPostExecute dismisses it, so the
			// screen stays blocked until the request ends.
			progressDialog.setCancelable(false);
			progressDialog.show();
			// An unfinished earlier request is cancelled first, so only the newest one dismisses
			// the dialog and toasts.
			if(mServiceProviderEditOrDelServiceTask!=null && mServiceProviderEditOrDelServiceTask.getStatus()!=AsyncTask.Status.FINISHED){
				mServiceProviderEditOrDelServiceTask.cancel(true);
			}
			mServiceProviderEditOrDelServiceTask = new ServiceProviderEditOrDelServiceTask();
			mServiceProviderEditOrDelServiceTask.execute();
		}
	}
	@Override  
    protected void onDestroy() {  
        // A cancelled AsyncTask never reaches onPostExecute, so no finish or toast runs against a
        // destroyed screen.
        if(mServiceProviderEditOrDelServiceTask!=null && mServiceProviderEditOrDelServiceTask.getStatus()!=AsyncTask.Status.FINISHED){
        	mServiceProviderEditOrDelServiceTask.cancel(true);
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
	private class ServiceProviderEditOrDelServiceTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPostExecute(String result) {
			if(!isCancelled()){
				progressDialog.dismiss();
				if(edited){
					finish();
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
				// After a successful edit the screen is already finishing, and the server's Msg is
				// still toasted here.
				if(!result.equals("1")){
					Toast.makeText(getApplicationContext(), result,
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
				}
			}
			
		}

		@Override
		protected String doInBackground(String... params) {
			try{
				String content = null;
				String LogTAG = "ServiceProviderEditOrDelService";
				try{
					JSONObject dataKey = new JSONObject();
					// org.json drops a key whose value is null, so a missing intent extra is left
					// out of the request.
					dataKey.put("id",id);
					dataKey.put("is_del",is_del);
					dataKey.put("serviceId",serviceId);
					dataKey.put("description",description);
					content = String.valueOf(dataKey);
				}catch(Exception e){
					Log.v(LogTAG,e.toString()+"json写入出错");
					return "1";
				}
				Log.v(LogTAG,"content="+content);
		    	//提交非异步Post到服务器   
		    	String responseData = BH.userHS("Member.svc", "ServiceProviderEditOrDelService", content);      
		    	// Returning null is harmless because a cancelled task skips onPostExecute.
		    	if(isCancelled()){return null;}
		    	// A null response throws here and is turned into "1" by the outer catch.
		    	if(responseData.equals("false")){
		    		Log.v(LogTAG,"content="+content+"BaseHttp.userH错responseData="+responseData);
		    		return "1";
		    	}else{
		    		try{
		    			JSONObject result = new JSONObject(responseData);
			            // State 0 means the edit was accepted. Result code 1 is handed back to the
			            // caller and onPostExecute closes this screen, while Msg is still returned
			            // for the toast.
			            if(result.getInt("State")==0){
			            	Intent data = new Intent();
			                setResult(1, data);
			    			edited=true;
			            }
			            // Msg is returned whatever the State, so a rejected edit toasts the
			            // server's reason and the screen stays open.
			            return result.getString("Msg");
		    		}catch(Exception e){
		    			Log.v(LogTAG,e.toString()+" -json解析出错");
						return "1";
		    		}
		    	}
	        }catch(NullPointerException e){
	        	e.printStackTrace();
	        	return"1";
	        }
		}
		
	}
}
