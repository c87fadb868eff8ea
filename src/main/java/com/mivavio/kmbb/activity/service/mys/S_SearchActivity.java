/*
 * Lets the user filter a cached list of services by name and, on tapping a match, asks the server
 * for a provider of that service and opens the order screen with the returned details. The full
 * list lives in defaultData, read from the "search_services" entry of the "SP1" preferences. If
 * nothing is cached, typing starts GetSearchServicesTask, which stores the list and then filters.
 * Filtering is done by the eChanged runnable, which refills mData, the list shared with the
 * adapter. A tap runs OneKeyOrderByGetOneServiceProviderTask when a Guid is stored, otherwise it
 * opens login and sets isLoginFlag so onResume can resume the order once mydata.isLoginClose() is
 * true.
 */
package com.mivavio.kmbb.activity.service.mys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.activity.LoginAndRegditActivity;
import com.mivavio.kmbb.adapter.SearchAdapter;
import com.mivavio.kmbb.entity.GetSearchServicesResult;
import com.mivavio.kmbb.entity.GetSearchServicesResultinfo;
import com.mivavio.kmbb.services.GetSearchServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class S_SearchActivity extends Activity{
	private BaseHttp BH= new BaseHttp() ;		
	/**
	 * Backs the adapter; eChanged clears and refills this same instance, so reassigning it after
	 * initData would leave the adapter showing a stale list.
	 */
	List<GetSearchServicesResultinfo> mData =new ArrayList<GetSearchServicesResultinfo>();
	private EditText searchEditText;
	private SearchAdapter mAdapter;
	private ImageView delText;
	private TextView cancelText;
	private ListView mListView;
	private LinearLayout layout;
	
	/**
	 * Stays null when getDefaultData finds no cached entry, and afterTextChanged uses that null as
	 * its signal to fetch the list instead of filtering.
	 */
	private List<GetSearchServicesResultinfo> defaultData=new ArrayList<GetSearchServicesResultinfo>();
	private ProgressDialog progressDialog;
	/**
	 * Both task fields are kept so an unfinished run can be cancelled before a new one starts.
	 */
	private GetSearchServicesTask  mGetSearchServicesTask;
	private OneKeyOrderByGetOneServiceProviderTask mOneKeyOrderByGetOneServiceProviderTask;
	Handler myhandler=new Handler();
	private Data mydata;
	/**
	 * -1 means no service has been picked yet; in that case the order task returns "3" without
	 * sending a request.
	 */
	private int internalId=-1;
	/**
	 * Written in the order task's background thread and parsed in its onPostExecute.
	 */
	private String responseDataOneKey=null;
	
	private String workCate_name="";
	
	/**
	 * Recomputed in every onResume from whether a Guid is stored, so the true default only holds
	 * until the first resume.
	 */
	private boolean isLogin=true;
	
	/**
	 * Set when the login screen is opened, so that onResume knows to retry the order for the
	 * stored internalId.
	 */
	private boolean isLoginFlag=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// The application object must be a Data, otherwise this cast throws ClassCastException.
		mydata=(Data) getApplication();
		// initView must run first because initData attaches the adapter to mListView.
		initView();
		initData();
		set_eSearch_TextChanged();
		set_ivDeleteText_OnClick();
	}
	
	private void initView() {
		searchEditText = (EditText) findViewById(R.id.activity_search_edittext);
		delText = (ImageView) findViewById(R.id.activity_search_del);
		cancelText = (TextView) findViewById(R.id.activity_search_cancel);
		layout = (LinearLayout) findViewById(R.id.activity_search_layout);
		// The layout is visible only while the search text is empty, so tapping it closes the
		// screen with the slide animation.
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				S_SearchActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		cancelText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				S_SearchActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		mListView = (ListView) findViewById(R.id.activity_search_listview);
	}
	private void initData() {
		
		defaultData=getDefaultData();
		// Replaced before the adapter is built so the adapter and eChanged work on one shared
		// list.
		mData = new ArrayList<GetSearchServicesResultinfo>();
		mAdapter = new SearchAdapter(this, mData);
		mListView.setAdapter(mAdapter);
		
		
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps for which Baseclass.isFastDoubleClick() returns true are ignored.
				if(!Baseclass.isFastDoubleClick()){
					if(isLogin){
						// position indexes the current filtered mData, not defaultData; both
						// fields are saved because the order task and the order screen read them
						// later.
						workCate_name=mData.get(position).serviceName;
						internalId=mData.get(position).internalId;
						Log.v("test", "internalId="+internalId);
						
						// The dialog cannot be dismissed by the user; only the task's
						// onPostExecute closes it.
						progressDialog = new ProgressDialog(S_SearchActivity.this, R.style.dialog);
		        		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        		progressDialog.setCanceledOnTouchOutside(false);
		        		progressDialog.setMessage("请稍候···");
		        		progressDialog.setCancelable(false);
		        		progressDialog.show();
						
		        		if (mOneKeyOrderByGetOneServiceProviderTask!= null && mOneKeyOrderByGetOneServiceProviderTask.getStatus()!= Status.FINISHED) {
							mOneKeyOrderByGetOneServiceProviderTask.cancel(true);
						}
		        		mOneKeyOrderByGetOneServiceProviderTask = new OneKeyOrderByGetOneServiceProviderTask();
		        		mOneKeyOrderByGetOneServiceProviderTask.execute();
					}else{
						
						// The choice is saved before login so that onResume can place the order
						// for it after login returns.
						workCate_name=mData.get(position).serviceName;
						
						
						internalId=mData.get(position).internalId;
						
						Intent intent_login=new Intent(S_SearchActivity.this,LoginAndRegditActivity.class);
						isLoginFlag=true;
						
						startActivity(intent_login);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						
					}
				}
			}
		});
	}
	
	
	private void set_ivDeleteText_OnClick() {
		delText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Clearing the text fires afterTextChanged with length 0, which shows the layout
				// again.
				searchEditText.setText("");
			}
		});
	}

	private void set_eSearch_TextChanged() {
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(defaultData!=null){
					// On empty text mData is left as it was; only the layout visibility changes.
					if (s.length() == 0) {
						layout.setVisibility(View.VISIBLE);
					} else {
						layout.setVisibility(View.GONE);
						// Posted rather than run directly, so eChanged reads whatever text is in
						// the field when it runs on the main thread.
						myhandler.post(eChanged);
					}
				}else{
					// No cached service list yet: fetch it first
					progressDialog = new ProgressDialog(S_SearchActivity.this, R.style.dialog);
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setMessage("获取数据中···");
					progressDialog.setCancelable(false);
					progressDialog.show();
					
					
					// Saved so onPostExecute can choose between showing the layout and filtering
					// once the list arrives.
					textlength=s.length();
					if (mGetSearchServicesTask != null && mGetSearchServicesTask.getStatus() != Status.FINISHED) {
						mGetSearchServicesTask.cancel(true);
					}
					mGetSearchServicesTask = new GetSearchServicesTask();
					mGetSearchServicesTask.execute();
					
				}
			}
		});
	}
	
	private int textlength=0;
	/**
	 * Rebuilds mData from defaultData for the current text and tells the adapter the query so it
	 * can refresh.
	 */
	Runnable  eChanged=new Runnable() {
		
		@Override
		public void run() {
				
				String data=searchEditText.getText().toString();
				mData.clear();
				getmDataSub(mData,data);
				mAdapter.setSearchText(data);
				mAdapter.notifyDataSetChanged();
			}
		};

	/**
	 * Matching is a case-sensitive String.contains: "clean" matches "Deep cleaning" but not
	 * "Cleaning", and an empty query matches every item. Each match is copied into a new item
	 * holding only internalId and serviceName.
	 */
	private void getmDataSub(List<GetSearchServicesResultinfo> mDataSub,String data) {
		int num=defaultData.size();
		
		for (int i = 0; i < num; i++) {
			if(defaultData.get(i).serviceName.contains(data)){
				GetSearchServicesResultinfo item =new GetSearchServicesResultinfo();
				item.internalId= defaultData.get(i).internalId;
				item.serviceName=defaultData.get(i).serviceName;
	
				mDataSub.add(item);
			}
		}
		
	}
	
	/**
	 * Returns null when the "search_services" entry is missing or empty, otherwise the list parsed
	 * from the stored JSON.
	 */
	private List<GetSearchServicesResultinfo> getDefaultData() {
		List<GetSearchServicesResultinfo> defaultData=null;
		
		SharedPreferences mySharedPreferences= getSharedPreferences("SP1", Activity.MODE_PRIVATE);			
		String search_services = mySharedPreferences.getString("search_services",null);
		GetSearchServices GSS =new GetSearchServices();
		GetSearchServicesResult GSSR;
		if((search_services!=null)&&(!search_services.equalsIgnoreCase(""))){
			GSSR= GSS.getResult(search_services);
			defaultData=GSSR.servicesResultList;
		}
	
		return defaultData;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences mySharedPreferences= getSharedPreferences("SP1", Activity.MODE_PRIVATE);			
		// A missing Guid defaults to "" and counts as logged out.
		String Guid = mySharedPreferences.getString("Guid","");
		if(Guid.equals("")){
			isLogin=false;
		}else{
			isLogin=true;
		}
		
		if(isLoginFlag){
			// Runs only when returning after login was requested; the State 0 branch below sets
			// loginClose to false, so once an order screen has opened, a later resume does not
			// repeat the request.
			if(mydata.isLoginClose()){
				progressDialog = new ProgressDialog(S_SearchActivity.this, R.style.dialog);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("请稍候···");
				progressDialog.setCancelable(false);
				progressDialog.show();
				if (mOneKeyOrderByGetOneServiceProviderTask!= null && mOneKeyOrderByGetOneServiceProviderTask.getStatus()!= Status.FINISHED) {
					mOneKeyOrderByGetOneServiceProviderTask.cancel(true);
				}
				mOneKeyOrderByGetOneServiceProviderTask = new OneKeyOrderByGetOneServiceProviderTask();
				mOneKeyOrderByGetOneServiceProviderTask.execute();
			} 
		}
	}
	
	private class GetSearchServicesTask extends AsyncTask<String, String, String> {

		final String LogTAG = "CheackAppVersionTask";

		@Override
		protected String doInBackground(String... params) {
			String responseData;
			try {
				// A null response makes the equals call below throw NullPointerException, which
				// the outer catch turns into "1".
				responseData = BH.uHByGet("GetSearchServices",
						"common", "");
				// Checked only after the request returns, so a cancel during the request still
				// waits for it.
				if(isCancelled())
				{
					return null;
				}
				else
				{
					if (responseData.equals("false")) {
						Log.v(LogTAG, "BaseHttp.userH错responseData=" + responseData);
						return "1";
					} else {
						try {
						JSONObject result = new JSONObject(responseData);
						int ValidState = result
								.getInt("ValidState");

							if (ValidState == 200) {
								GetSearchServices GSS = new GetSearchServices();
								GetSearchServicesResult GSSR = GSS.getResult(result.toString());
								// defaultData is assigned here on the background thread and read
								// later by eChanged on the main thread.
								defaultData=GSSR.servicesResultList;
								SharedPreferences  mySharedPreferences = getSharedPreferences("SP1",Activity.MODE_PRIVATE);
								SharedPreferences.Editor editor = mySharedPreferences.edit();
								// The whole response is cached so getDefaultData can parse it on
								// the next launch without a request.
								editor.putString("search_services", result.toString());
								editor.commit();
								// Returns "0" on success, "1" on network or parse failure, and
								// otherwise the server's Msg text. Only "0" takes the filtering
								// branch in onPostExecute; a Msg is shown as is.
								return "0";
							} else {
								return result.getString("Msg");
							}
						} catch (Exception e) {
							Log.v(LogTAG, e.toString() + " -json解析出错");
							return "1";
						}
					}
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
			} else {
				progressDialog.dismiss();
				if (result.equals("1")) {
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。",
							Toast.LENGTH_SHORT).show();
				} else if (!result.equals("0")) {
					// No list came with the Msg, so there is nothing to filter yet.
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
				} else {	
					// Uses the length saved when the fetch began; eChanged still filters by the
					// field's current text.
					if(textlength==0){
						layout.setVisibility(View.VISIBLE);
					}else{
						layout.setVisibility(View.GONE);
						myhandler.post(eChanged);
					}
					
				}
				super.onPostExecute(result);
			}
		}
	}
	
		private class OneKeyOrderByGetOneServiceProviderTask extends AsyncTask<String, String, String> {

			final String LogTAG = "OneKeyOrderByGetOneServiceProviderTask";

			// Result codes: "1" request failed, "2" response received, "3" no service chosen
			@Override
			protected String doInBackground(String... params) {
				String content=null;
				try {
					JSONObject json = new JSONObject();
					try {
						// The body sends the value of mydata.getid() together with the chosen
						// internalId, for example {"id":...,"internalId":5}.
						json.put("id", mydata.getid());
						if(internalId==-1){
							return "3";
						}else{
							json.put("internalId", internalId );
						}
						
					} catch (Exception e) {
						Log.v(LogTAG, e.toString() + "json写入出错");
						return "1";
					}

					content = String.valueOf(json);
					Log.v(LogTAG, "content=" + content);

						if (isCancelled()) 
						{
							return null;
						} 
						else 
						{
							// Kept in a field because onPostExecute parses it after this method
							// has returned.
							responseDataOneKey = BH.userHS("Member.svc", "OneKeyOrderByGetOneServiceProvider",
									content);
							if (responseDataOneKey.equals("false")) 
							{
								Log.v(LogTAG, "content=" + content
										+ "BaseHttp.userH错responseDataOneKey="
										+ responseDataOneKey);
								return "1";
							} 
							else 
							{
								// Any reply other than "false" counts as received here; its State
								// is interpreted in onPostExecute.
								return "2";
							}
						}
				} catch (NullPointerException e) {
					e.printStackTrace();
					return "1";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				// Dismissed before the cancel check so the dialog closes on every path through
				// this method.
				progressDialog.dismiss();
				if (isCancelled()) {
					return;
				} else {
					if(result.equals("3")){
						Toast.makeText(getApplicationContext(), "请选择服务分类", Toast.LENGTH_SHORT).show();
					}else{
					try {
						JSONObject result2 = new JSONObject(responseDataOneKey);
						// State 1 takes no action and the user stays on this screen.
						if(result2.getInt("State") == 1){
							 
						}else if(result2.getInt("State") == 3){
							Toast.makeText(getApplicationContext(), "请重新登录！", Toast.LENGTH_LONG).show();
							Intent intent=new Intent(getApplicationContext(),LoginAndRegditActivity.class);
							isLoginFlag=true;
							startActivity(intent);
					    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}else if(result2.getInt("State")== 0){
							// Obj holds JSON as a string; every backslash is removed before
							// parsing, so {\"price\":\"50\"} becomes {"price":"50"}.
							String Obj =  result2.getString("Obj");					
							JSONObject  JObj = new JSONObject(Obj.replace("\\",""));
							// Cleared before the order screen opens so a later onResume does not
							// send the same request again.
							mydata.setLoginClose(false);
							Intent intent=new Intent(getApplicationContext(),S_OrderNewActivity.class);
							intent.putExtra("internalId", internalId);
							intent.putExtra("workCate_name", workCate_name);
							intent.putExtra("S_id",JObj.getString("providerId"));
							intent.putExtra("service_name",JObj.getString("serviceName"));
							intent.putExtra("price",JObj.getString("price"));
							intent.putExtra("serviceId",JObj.getString("serviceId"));
							intent.putExtra("unit",JObj.getString("unit"));
							intent.putExtra("pic_url",JObj.getString("pic_url"));
							Log.v("json解析 = ", "providerId=" + JObj.getString("providerId")+ "service_name="+JObj.getString("serviceName")+"price="+JObj.getString("price")+"serviceId"+JObj.getString("serviceId"));
							// The order screen gets the chosen service plus the provider fields
							// from Obj and is started with request code 3.
							startActivityForResult(intent,3);
					    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);							                           		
							Log.v(LogTAG, JObj.toString());
						}
					} catch (Exception e) {
					// A missing field or unparseable reply lands here and is only logged, leaving
					// the user on this screen with no message.
					Log.v(LogTAG, e.toString() + " -json解析出错");
					}
					}
					super.onPostExecute(result);
				}
			}
		}
	
	

}
