/*
 * Loads the user's services from the server into a grid, lets the user pick several, and publishes
 * the picked ones. onCreate starts GetServiceIDByIdTask, which fills the parallel arrays Sid,
 * Sname, workCate and price from the JSON reply; its onPostExecute then builds the adapter from
 * Sname. Taps and the select-all row flip entries in the adapter's static itemSelect map.
 * AS_button1 starts ServiceProviderPublishServiceTask, which joins the Sid of each selected
 * position into a comma list and sends it with the stored Guid. Both tasks return "1" for failure
 * and otherwise the server's Msg, and onDestroy cancels any task still running.
 */
package com.mivavio.kmbb.activity.mes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.R;
import com.baidu.mobstat.StatService;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddSActivity extends ActionBarActivity implements View.OnClickListener {
	
	private BaseHttp BH=new BaseHttp();
	
	/**
	 * These arrays are indexed by grid position and stay null until the load task parses a reply;
	 * the click and result handlers test Sname for that.
	 */
	private String[] Sid = null;
	private String[] Sname = null;
	private String[] workCate = null;
	private String[] price = null;
	
	private int lastSelectedPosition = 0;
	
	/**
	 * Flips on each click of the select-all row, whatever individual taps have done since.
	 */
	private boolean isSeltctAll = false;
	
	private AdActivityBaseadpter adpter;

	private GridView AS_gridView1;
	private ProgressBar AS_progressBar1;

	private ServiceProviderPublishServiceTask mServiceProviderPublishServiceTask;
	private GetServiceIDByIdTask mGetServiceIDByIdTask;
 
	private ProgressDialog progressDialog;

	private LinearLayout selectAll;
	private ImageView selectAllImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_s);

		AS_gridView1 = (GridView) findViewById(R.id.AS_gridView1);
		selectAll = (LinearLayout) findViewById(R.id.selectAll_linearLayout);
		selectAllImage = (ImageView)findViewById(R.id.selectAll);
		
		selectAll.setOnClickListener(this);
		
		AS_progressBar1 = (ProgressBar) findViewById(R.id.AS_progressBar1);

		if (mGetServiceIDByIdTask != null && mGetServiceIDByIdTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetServiceIDByIdTask.cancel(true);
		}
		mGetServiceIDByIdTask = new GetServiceIDByIdTask();
		mGetServiceIDByIdTask.execute();

		AS_gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The colour is set on the tapped view directly, so the change shows without
				// notifying the adapter. getView draws recycled rows from the same map, so both
				// paths agree.
				if (AdActivityBaseadpter.itemSelect.get(position)==true&&AdActivityBaseadpter.itemSelect.get(position)!=null) {
					
					view.setBackgroundColor(Color.WHITE);
					AdActivityBaseadpter.itemSelect.put(position,false);

				} else {
					
					view.setBackgroundColor(
							AddSActivity.this.getResources().getColor(R.color.select_service_item));
					AdActivityBaseadpter.itemSelect.put(position,true);
					// It is not reset when that item is deselected.
					lastSelectedPosition = position;
				}
				
			}
		});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_s, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		} else if (id == android.R.id.home) {
			finish();
			// Leaves with the same slide animation the publish task uses after a successful
			// publish.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	public void AS_textView2(View v) {
		
	}
	
	public void AS_button1(View v) {
		
		// Nothing is sent when Baseclass.isFastDoubleClick() returns true.
		if (!Baseclass.isFastDoubleClick()) {

			progressDialog = new ProgressDialog(AddSActivity.this,
					R.style.dialog);

			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除头部
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("发布新服务");
			// The user cannot dismiss the dialog; only onPostExecute closes it, and only when the
			// task was not cancelled.
			progressDialog.setCancelable(false);
			progressDialog.show();

			// Cancels an earlier unfinished publish before a new one is started, so only the
			// newest task can report.
			if (mServiceProviderPublishServiceTask != null && mServiceProviderPublishServiceTask.getStatus() != AsyncTask.Status.FINISHED) {
				mServiceProviderPublishServiceTask.cancel(true);
			}

     		mServiceProviderPublishServiceTask = new ServiceProviderPublishServiceTask();
			mServiceProviderPublishServiceTask.execute();

		}

	}

	@Override
	protected void onDestroy() {
		
		// Cancelling here means AsyncTask skips onPostExecute, so no dialog call or toast happens
		// after the screen is gone.
		if (mServiceProviderPublishServiceTask != null && mServiceProviderPublishServiceTask.getStatus() != AsyncTask.Status.FINISHED) {
			
			mServiceProviderPublishServiceTask.cancel(true);
		}
		
		if (mGetServiceIDByIdTask != null && mGetServiceIDByIdTask.getStatus() != AsyncTask.Status.FINISHED) {
			
			mGetServiceIDByIdTask.cancel(true);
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
	
	private class ServiceProviderPublishServiceTask extends AsyncTask<String, String, String> {

		/**
		 * Counts the selected positions; onPostExecute uses it to tell "nothing selected" apart
		 * from a failed request.
		 */
		private int Itemcount = 0;

		@Override
		protected String doInBackground(String... params) {
			
			String state = "";

			try {
				String content = "";
				String serviceID = "";
				
				try {
					SharedPreferences getData = getSharedPreferences("SP1", MODE_PRIVATE); 
										
					String Guid = getData.getString("Guid", "");
					JSONObject ClientKey = new JSONObject();
					// Keys 0 to size-1 line up with Sid because the adapter put one key for each
					// loaded name.
					if(AdActivityBaseadpter.itemSelect.size() != 0){
						
						for(int i=0;i<AdActivityBaseadpter.itemSelect.size();i++)
							
						if (AdActivityBaseadpter.itemSelect.get(i)) {
							 Itemcount++;
								
								// Example: with Sid {"a","b","c"} and positions 0 and 2 selected,
								// serviceID becomes "a,c". If nothing is selected, content stays
								// "" and the empty string is still sent.
								if ("".equals(serviceID)) {
									
									serviceID += Sid[i];
									
								} else {
									
									serviceID += "," + Sid[i];
								}
								ClientKey.put("internalIdList", serviceID);
								ClientKey.put("id", Guid);	
								// Rebuilt on each selected item, so after the loop content holds
								// the full list.
								content = String.valueOf(ClientKey);
								
							}
						
					}	
					
					
				} catch (Exception e) {
					Log.v("ServiceProviderPublishService", e.toString() + "json写入出错");
					return "1";
				}
				
				String responseData = BH.userHS("Member.svc","ServiceProviderPublishBatchServices", content);
				
				if (isCancelled()) {
					return null;
				} else if (responseData.equals("false")) {
					Log.v("ServiceProviderPublishService", "content=" + content
							+ "BaseHttp.userH错responseData=" + responseData);
					return "1";
					
				} else {
					// 解析json
					try {
						JSONObject result = new JSONObject(responseData);
						// On State 0 the activity returns result code 1 with an empty Intent and
						// closes; Msg is still returned below for the toast.
						if (result.getInt("State") == 0) {
							Log.v("ServiceProviderPublishService",result.getString("Obj"));
							
							result.getString("Obj");
							Intent data = new Intent();
							
							setResult(1, data);
							finish();
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}
						// Msg is returned for any State, so a server refusal is also shown as a
						// toast.
						return result.getString("Msg");
					} catch (Exception e) {
						Log.v("ServiceProviderPublishService", e.toString() + " -json解析出错");
						return "1";
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				state = "1";
			}
			return state;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isCancelled()) {
				progressDialog.dismiss();
				// "1" marks a failure; any other string is a server message and is shown as it is.
				if (!result.equals("1")) {
					Toast.makeText(getApplicationContext(), result,
							Toast.LENGTH_SHORT).show();
				} else {

					// A count of zero with names loaded means the user selected nothing, so the
					// user is asked to choose; otherwise the generic network toast is shown.
					if(Itemcount==0&&Sname!=null&&Sname.length!=0){
												
						Toast.makeText(getApplicationContext(), "请选择要发布的新服务!",
								Toast.LENGTH_SHORT).show();
						
					}else{
						
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。",Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	private class GetServiceIDByIdTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			try {
				
				String content = "";
				
				try {
					SharedPreferences getData = getSharedPreferences("SP1", MODE_PRIVATE); 
										
					String Guid = getData.getString("Guid", "");
					JSONObject ClientKey = new JSONObject();
					// The request body is {"id": Guid}; Guid is "" if nothing was stored under
					// that key.
					ClientKey.put("id", Guid);
					content = String.valueOf(ClientKey);
				} catch (Exception e) {
					Log.v("GetServiceIDByIdTask", e.toString() + "json写入出错");
					return "1";
				}
				
				Log.v("GetServiceIDByIdTask", "content=" + content);
				
				String responseData = BH.userHS("Member.svc",
						"GetServiceIDById", content);
				
				if (isCancelled()) {
					return null;
				} else if (responseData.equals("false")) {
					Log.v("GetServiceIDByIdTask", "content=" + content
							+ "BaseHttp.userH错responseData=" + responseData);
					return "1";

				} else {
					// 解析json
					try {
						JSONObject result = new JSONObject(responseData);
						if (result.getInt("State") == 0) {
							
							Log.v("dsfa", result.getString("Obj"));
							
							String Obj = result.getString("Obj"); 
							//去除转义符
						    Obj = Obj.replace("\\", "");
							JSONArray JObj = new JSONArray(Obj);
						
							int length = JObj.length();//总数
							
							
							// All four arrays are replaced together with the same length, so index
							// i refers to the same service in each.
							Sid = new String[length];
							Sname = new String[length];
							workCate = new String[length];
							price = new String[length];
							
							
							for (int i = 0; i < JObj.length(); i++) {
								
								JSONObject temp = (JSONObject) JObj.get(i);
								Sid[i] = temp.getString("id");
								Sname[i] = temp.getString("service_name");
								workCate[i] = temp.getString("cate_id");
								price[i] = temp.getString("price");
							}
							
							return result.getString("Msg");
						} else if (result.getInt("State") == 1) {
							// State 1 maps to "3", which onPostExecute shows as the hint to add
							// skills first; any other State becomes "1".
							return "3";
						}
						return "1";
					} catch (Exception e) {
						Log.v("GetServiceIDByIdTask",
								e.toString() + " -json解析出错");
						return "1";
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				return "1";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isCancelled()) {

				if (result.equals("3")) {
					
					Toast.makeText(getApplicationContext(), "您还没添加技能，请回到“关于我”添加。", Toast.LENGTH_LONG).show();

				} else if (!result.equals("1")) {

					// Building the adapter resets the static itemSelect to false for each new
					// name, which drops earlier selections.
					adpter = new AdActivityBaseadpter(	getApplicationContext(), R.layout.local_listview, new int[]{ R.id.local_ItemTitle, }, Sname);
					AS_gridView1.setAdapter(adpter);
					// The progress bar is hidden only on this path; after a failure it stays
					// visible.
					AS_progressBar1.setVisibility(View.GONE);

					// An empty list still gets an adapter, so later select-all clicks find a
					// non-null Sname, but the length test skips them.
					if (Sname.length == 0) {
						Toast.makeText(getApplicationContext(), "您还没添加技能，请回到“关于我”添加。",Toast.LENGTH_LONG).show();

					}
					return;

				} else {
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
	
		switch (v.getId()) {
		
		case R.id.selectAll_linearLayout:
			
			if(!isSeltctAll){
				
				// The icon and flag change even when no list is loaded, while the map is only
				// updated when names exist.
				selectAllImage.setImageResource(R.drawable.select_all);
				isSeltctAll = true;
				
				if (Sname != null && Sname.length != 0) {
			
					for (int i = 0; i < Sname.length; i++) {
	
						AdActivityBaseadpter.itemSelect.put(i, true);
					}
					// notifyDataSetChanged makes getView repaint every row from the updated map.
					adpter.notifyDataSetChanged();
				}
				
			}else{
				
				selectAllImage.setImageResource(R.drawable.cancal_select);
				isSeltctAll = false;
				if (Sname != null && Sname.length != 0) {

					for (int i = 0; i < Sname.length; i++) {

						AdActivityBaseadpter.itemSelect.put(i, false);
					}
					adpter.notifyDataSetChanged();
				}
				
			}
			
			break;

		default:
			break;
		}
	}

}
