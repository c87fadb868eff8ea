/*
 * Lists the internal services of one work category and starts a one-key order for the service the
 * user taps. onCreate reads Oldid from "SP1" and takes workCate, its name and internalId from the
 * intent. initData then runs GetInternalServiceByCateTask, which leaves the raw reply in
 * responseData; its onPostExecute parses it into the parallel service_name and serviceid arrays
 * and shows them with an extra "其他" row. Tapping a service row sets internalId and runs
 * OneKeyOrderByGetOneServiceProviderTask, which opens S_OrderNewActivity on State 0 or the login
 * screen on State 3. onResume sets isLogin from the stored Guid, and taps made while logged out
 * open LoginAndRegditActivity instead.
 */
package com.mivavio.kmbb.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.activity.service.mys.S_OrderNewActivity;
import com.mivavio.kmbb.adapter.PopupWindowAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceNewActivity extends ActionBarActivity {
	private ListView mListView;
	private BaseHttp BH = new BaseHttp();
	private Data mydata;
	private int regionType = -1;
	private int isRecently = -1;
	private int isHeightPoint = -1;
	private int isTrade = -1;
	/**
	 * -1 means no service has been chosen; the order task then returns "3" without a request.
	 */
	private int internalId = -1;
	private int workCate = 2;
	/**
	 * Stays 0 when Oldid is missing or empty.
	 */
	private int oldId = 0;
	private String queryTime;
	private String workCate_name = "";
	/**
	 * Written by the background tasks and parsed later in their onPostExecute on the UI thread.
	 */
	private String responseData = null;
	private String responseDataOneKey = null;
	private String[] service_name;
	/**
	 * Index-aligned with service_name and the list rows; set when the list loads.
	 */
	private int[] serviceid;
	private String firstName;
	/**
	 * Refreshed in onResume, which runs before the user can tap a row.
	 */
	private boolean isLogin = true;
	private GetInternalServiceByCateTask mGetInternalServiceByCateTask;
	private OneKeyOrderByGetOneServiceProviderTask mOneKeyOrderByGetOneServiceProviderTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_n);
		mydata = (Data) getApplication();
		String tempOldId = getSharedPreferences("SP1", MODE_PRIVATE).getString(
				"Oldid", null);
		if (tempOldId != null && !tempOldId.equals("")) {
			this.oldId = Integer.parseInt(tempOldId);
		}
		Intent intent = getIntent();
		this.workCate = intent.getIntExtra("workCate", 2);
		this.workCate_name = intent.getStringExtra("workCate_name");
		this.firstName = intent.getStringExtra("service_name");
		this.internalId = intent.getIntExtra("internalId", -1);
		if (workCate_name != null && !workCate_name.equals("")) {
			setTitle(this.workCate_name);
		}
		initView();
		initData();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.Search_listView1);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isLogin) {
					// With three services, rows 0 to 2 are services and row 3 is "其他", which opens
					// OtherAcitvity; the list has no adapter until serviceid is filled.
					if (position < serviceid.length) {
						internalId = serviceid[position];
						Log.v("test","internalId=" + internalId + " serviceid="+ serviceid[position]);
						// An unfinished earlier order task is cancelled so that only the latest
						// tap acts on its result.
						if (mOneKeyOrderByGetOneServiceProviderTask != null&& mOneKeyOrderByGetOneServiceProviderTask.getStatus() != AsyncTask.Status.FINISHED) 
						{
							mOneKeyOrderByGetOneServiceProviderTask.cancel(true);
						}
						mOneKeyOrderByGetOneServiceProviderTask = new OneKeyOrderByGetOneServiceProviderTask();
						mOneKeyOrderByGetOneServiceProviderTask.execute();
						
					} else {
						Intent intent = new Intent(ServiceNewActivity.this,OtherAcitvity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
				} else {
					Intent intent_login = new Intent(ServiceNewActivity.this,
							LoginAndRegditActivity.class);
					startActivity(intent_login);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}

			}
		});
	}

	private void initData()  {
		if (mGetInternalServiceByCateTask != null&& mGetInternalServiceByCateTask.getStatus() != AsyncTask.Status.FINISHED) 
		{
			mGetInternalServiceByCateTask.cancel(true);
		}
		mGetInternalServiceByCateTask = new GetInternalServiceByCateTask();
		mGetInternalServiceByCateTask.execute();
	}

	/*
	 * 按服务分类查询服务
	 */
	private class GetInternalServiceByCateTask extends
			AsyncTask<String, String, String> {
		final String LogTAG = "GetInternalServiceByCateTask";

		@Override
		protected String doInBackground(String... params) {
			try {
				String content;
				JSONObject dataKey;
				String result = null;
				try {
					dataKey = new JSONObject();
					dataKey.put("workCate", workCate);
					content = dataKey.toString();
				} catch (Exception e) {
					Log.v("GetInternalServiceByCateTask", e.toString()+ "json写入出错");
					return "1";
				}
				Log.v("GetInternalServiceByCateTask", "content=" + content);
				// If userH returns null, the equals call below throws, and the catch turns that
				// into "1".
				responseData = BH.userH("Common.svc","GetInternalServiceByCate", content);

				// null means cancelled, "1" means a request failure and "2" means the response is
				// ready to parse.
				if (isCancelled()) {
					result = null;
				} else if (responseData.equals("false")) {
					Log.v("GetInternalServiceByCateTask","content=" + content + "BaseHttp.userH错"+ "responseData=" + responseData);
					result = "1";
				} else {
					result = "2";
				}
				return result;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return "1";
		}

		@Override
		protected void onPostExecute(String result) {
			// A cancelled task does nothing here.
			if (isCancelled()) {
			} else if (!result.equals("1")) {
				{
					try {
						JSONObject resultJson = new JSONObject(responseData);
						if (resultJson.getInt("State") == 0) {
							
							String Obj = resultJson.getString("Obj");
							// Backslashes are removed before the array is parsed.
							JSONArray JObj = new JSONArray(Obj.replace("\\", ""));
							int JObjlength = JObj.length();
							service_name = new String[JObjlength];
							serviceid = new int[JObjlength];
							for (int i = 0; i < JObjlength; i++) {
								JSONObject KObj = new JSONObject(JObj.get(i).toString());
								service_name[i] = KObj.getString("service_name");
								serviceid[i] = KObj.getInt("id");
							}
							// One slot longer than service_name so the fixed "其他" entry can go
							// last.
							String[] nItem = new String[service_name.length + 1];
							for (int j = 0; j < nItem.length - 1; j++) {
								nItem[j] = service_name[j];
							}
							Log.v("test", "responseData=" + responseData);
							nItem[service_name.length] = "其他";
							mListView.setAdapter(new PopupWindowAdapter(ServiceNewActivity.this,nItem));
						}

					} catch (Exception e) {
						Log.v(LogTAG, e.toString()+ " -json解析出错");
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。",Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 一键下单异步线程
	 */
	private class OneKeyOrderByGetOneServiceProviderTask extends
			AsyncTask<String, String, String> {
		final String LogTAG = "OneKeyOrderByGetOneServiceProviderTask";

		@Override
		protected String doInBackground(String... params) {
			JSONObject dataKey;
			String result = null;
			String content;
			
			try {
				try {
					dataKey = new JSONObject();
					// The user id comes from the Data application object.
					dataKey.put("id", mydata.getid());
				
					// 判断是否选择分类服务
					if (internalId != -1) {
						dataKey.put("internalId", internalId);
					} else {
						result = "3";
						return result;
					}
					content = dataKey.toString();
				} catch (Exception e) {
					Log.v("OneKeyOrderByGetOneServiceProviderTask",e.toString() + "json写入出错");
					return "1";
				}
				Log.v(LogTAG, "content=" + content);
				// A cancelled task skips the request and returns null through the final return.
				if (isCancelled()) {
					result = null;
				} else {
					responseDataOneKey = BH.userHS("Member.svc","OneKeyOrderByGetOneServiceProvider", content);
					if (responseDataOneKey.equals("false")) {
						Log.v(LogTAG, "content=" + content+ "BaseHttp.userH错" + "responseDataOneKey="+ responseDataOneKey);
						return "1";
					} else {
						result = "2";
						return result;
					}
				}
			}
				catch (NullPointerException e) {
					e.printStackTrace();
					return "1";
				}
				return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			//下单异步
			if (isCancelled()) {
			} else if (result.equals("3")) {
				Toast.makeText(getApplicationContext(), "请选择服务分类", Toast.LENGTH_SHORT).show(); 
			} else {
				try {
					JSONObject resultJson = new JSONObject(responseDataOneKey);
					// State 1 leaves the screen unchanged.
					if (resultJson.getInt("State") == 1) {

					} else if (resultJson.getInt("State") == 3) {
						Toast.makeText(getApplicationContext(), "请重新登录！",Toast.LENGTH_LONG).show();
						Intent intent = new Intent(getApplicationContext(),LoginAndRegditActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					} else if (resultJson.getInt("State") == 0) {
						// Obj is a string of JSON, so the backslashes are removed before it is
						// parsed into the provider and service details.
						String Obj = resultJson.getString("Obj");
						JSONObject JObj = new JSONObject(Obj.replace("\\", ""));
						
						Intent intent = new Intent(getApplicationContext(),S_OrderNewActivity.class);
						intent.putExtra("internalId", internalId);
						intent.putExtra("workCate_name",workCate_name);
						intent.putExtra("S_id", JObj.getString("providerId"));
						intent.putExtra("service_name", JObj.getString("serviceName"));
						intent.putExtra("price", JObj.getString("price"));
						intent.putExtra("serviceId", JObj.getString("serviceId"));
						intent.putExtra("unit", JObj.getString("unit"));
						intent.putExtra("pic_url", JObj.getString("pic_url"));
						
						
						Log.v("json解析 = ", "providerId="+ JObj.getString("providerId")+ "service_name="+ JObj.getString("serviceName")+ "price="+ JObj.getString("price")+ "serviceId"+ JObj.getString("serviceId"));
						
						startActivityForResult(intent, 3);
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						Log.v(LogTAG, JObj.toString());
					}
				} catch (Exception e) {
					Log.v(LogTAG, e.toString()+ " -json解析出错");
				}
			}

			super.onPostExecute(result);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		String isLoginGuid = getSharedPreferences("SP1", MODE_PRIVATE)
				.getString("Guid", "");
		// An empty Guid means not logged in, so a login done elsewhere takes effect when this
		// screen resumes.
		if (isLoginGuid.equals("")) {
			this.isLogin = false;
		} else {
			this.isLogin = true;
		}
	}

}
