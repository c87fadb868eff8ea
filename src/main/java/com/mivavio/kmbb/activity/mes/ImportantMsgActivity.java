/*
 * Lists important notices page by page from ServiceProviderGetImportantMsgList and marks each row
 * whose id is in a read list. That list is kept as a JSON array string under "jsonList" in the
 * "SP1" preferences. Tapping a row fetches the notice through ServiceProviderGetImportantMsg and
 * records its id as read. It then opens ImportantMsgDActivity with the notice's fields and closes
 * this screen. Each task hands data from its background step to onPostExecute through activity
 * fields: responseData for the list task, and the title/content fields for the detail task.
 * currentPage and pageCount are shared between onLoadMore and the list task.
 */
package com.mivavio.kmbb.activity.mes;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.adapter.ImportantMsgAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImportantMsgActivity extends ActionBarActivity implements XListView.IXListViewListener {
	private XListView mListView;
	private BaseHttp BH = new BaseHttp();
	private Baseclass BC = new Baseclass();
	private ServiceProviderGetImportantMsgListTaskTask mServiceProviderGetImportantMsgListTaskTask;
	/**
	 * Taken from the last parsed page; it stays 0 until a page has been parsed.
	 */
	private int pageCount = 0;
	/**
	 * One-based page number that the list task reads when it runs, so it must be set before
	 * execute.
	 */
	private int currentPage = 0;
	/**
	 * Written by the list task's background step and parsed in its onPostExecute.
	 */
	private String responseData;
	private ImportantMsgAdapter mImportantMsgAdapter;
	/**
	 * Each row map holds title, begin_time (date part only), id as an Integer, and isBadge "1" or
	 * "0"; the adapter is built on this same list, so additions appear after notifyDataSetChanged.
	 */
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Snapshot of the stored read ids, reloaded on every successful list reply.
	 */
	private String[] msgString = {};
	private ServiceProviderGetImportantMsgTask mServiceProviderGetImportantMsgTask;
	//取得数据
	private int type=1;
	private String title="";
	private String author="";
	private String mcontent="";
	private String img_url="";
	private String begin_time="";
	private String update_time="";
	private String status="";
	private String jsonList="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_important_msg);
		setTitle("重要通知");
		mListView = (XListView) findViewById(R.id.MES_important_msg_listView1);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		// onRefresh therefore runs only from onCreate; paging happens only through load-more.
		mListView.setPullRefreshEnable(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> listView, View itemView,
					int position, long id) {
				// An unfinished detail request is cancelled, so only the last tapped row opens.
				if(mServiceProviderGetImportantMsgTask!=null && mServiceProviderGetImportantMsgTask.getStatus()!=AsyncTask.Status.FINISHED){
					mServiceProviderGetImportantMsgTask.cancel(true);
				}
				mServiceProviderGetImportantMsgTask = new ServiceProviderGetImportantMsgTask();
				// position is offset by one because of the list header
				mServiceProviderGetImportantMsgTask.execute(""+mData.get(position-1).get("id"));
			}
		});
		// onRefresh sets the page to 1 again, so this increment has no lasting effect.
		currentPage++;
		onRefresh();
	}
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {  
	  boolean isSupport = true;  
	  switch (item.getItemId()) {  
	          // 对应ActionBar的返回按钮  
	          case android.R.id.home:  
	              overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);  
				  finish();
	              break;  
	          // 如果我们不想处理则直接调用超类方法  
	          default:  
	              isSupport = super.onOptionsItemSelected(item);  
		  }  
	  return isSupport;  
	}
	@Override
	public void onRefresh() {
		// Page 1 makes onPostExecute clear mData and attach a new adapter.
		currentPage = 1;
		if (mServiceProviderGetImportantMsgListTaskTask != null
				&& mServiceProviderGetImportantMsgListTaskTask.getStatus() != AsyncTask.Status.FINISHED) {
			mServiceProviderGetImportantMsgListTaskTask.cancel(true);
		}
		mServiceProviderGetImportantMsgListTaskTask = new ServiceProviderGetImportantMsgListTaskTask();
		mServiceProviderGetImportantMsgListTaskTask.execute();
	}

	@Override
	public void onLoadMore() {
		currentPage++;
		// pageCount comes from the last parsed response and starts at 0, so a load-more before any
		// page arrives reports that there is nothing more. A load-more that sends nothing puts the
		// page back, so a page-1 reply still arriving is shown as page 1.
		if (currentPage <= pageCount) {
			if (mServiceProviderGetImportantMsgListTaskTask != null
				&& mServiceProviderGetImportantMsgListTaskTask.getStatus() != AsyncTask.Status.FINISHED) {
				mServiceProviderGetImportantMsgListTaskTask.cancel(true);
			}
			mServiceProviderGetImportantMsgListTaskTask = new ServiceProviderGetImportantMsgListTaskTask();
			mServiceProviderGetImportantMsgListTaskTask.execute();
		} else {
			currentPage--;
			Toast.makeText(getApplicationContext(), "没有更多资料了",
					Toast.LENGTH_SHORT).show();
			onLoad();
		}
	}

	/**
	 * Stops both the refresh and the load-more indicators, whichever one is showing.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	private class ServiceProviderGetImportantMsgListTaskTask extends
			AsyncTask<String, String, String> {
		final String LogTAG = "ServiceProviderGetImportantMsgListTaskTask";

		@Override
		protected void onPostExecute(String result) {
			if (!isCancelled()) {
				// 根据返回值和返回提示文字进入下一步程序
				if (!result.equals("1")) {
					SharedPreferences mShared1 = getSharedPreferences("SP1", Activity.MODE_PRIVATE);
					mShared1.getInt("mesListId", 0);
					try {
						// The parsed text is the responseData field; result only says the request
						// went through ("2").
						JSONObject resultJson = new JSONObject(responseData);
						if(resultJson.getInt("State") == 0){
							SharedPreferences msgL = getSharedPreferences("SP1", Activity.MODE_PRIVATE);
							String ml = msgL.getString("jsonList", "");
							Log.v(LogTAG,ml);
							if(!ml.equals("")){
								// Stored ids are strings, for example ["12","15"].
								JSONArray msgIdJsonList = new JSONArray(ml);
								msgString = new String[msgIdJsonList.length()];
								for(int i=0;i<msgIdJsonList.length();i++){
									Log.v(LogTAG,msgIdJsonList.getString(i));
									msgString[i] = msgIdJsonList.getString(i);
								}
							}
							// A first page replaces the rows instead of appending to them.
							if(currentPage == 1){mData.clear();}
							// Obj is a string holding JSON; backslashes are removed before it is
							// parsed.
							JSONObject Obj = new JSONObject(resultJson.getString("Obj").replace("\\", ""));
							pageCount = Obj.getInt("pageCount");
							JSONArray msgList = new JSONArray(Obj.getString("list"));
							for(int i=0;i<msgList.length();i++){
								JSONObject temp = (JSONObject)msgList.get(i);
								Map<String,Object> item = new HashMap<String,Object>();
								item.put("title", temp.getString("title"));
								// Keeps the text before the first "T". With no "T", indexOf gives
								// -1 and substring throws; the catch below ends the loop, keeping
								// only the rows already added.
								item.put("begin_time", temp.getString("begin_time").substring(0,temp.getString("begin_time").indexOf("T")));
								item.put("id", temp.getInt("id"));
								int read = 0;
								for(int msfi=0;msfi<msgString.length;msfi++){
									// Ids are compared as strings, so id 15 matches a stored "15".
									if(msgString[msfi].equals(""+temp.getInt("id"))){
										read = 1;
									}
								}
								if(read==1){
									item.put("isBadge", "1");
								}else{
									item.put("isBadge", "0");
								}
								mData.add(item);
							}
						}
					} catch (Exception e) {
						Log.v(LogTAG,
								e.toString() + " -json解析出错");
					}
					// Runs even after a parse error, so any rows added before the error still
					// show.
					if(currentPage==1){
						mImportantMsgAdapter = new ImportantMsgAdapter(ImportantMsgActivity.this,mData);
						mListView.setAdapter(mImportantMsgAdapter);
					}else{
						mImportantMsgAdapter.notifyDataSetChanged();
					}
					onLoad();
				} else {
					// The failed page is asked for again on the next load-more.
					if (currentPage > 1) currentPage--;
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。",
							Toast.LENGTH_SHORT).show();
					onLoad();
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String content = null;
				try {
					JSONObject ClientKey = new JSONObject();
					// currentPage is read on the background thread when the task runs.
					ClientKey.put("pageIndex", currentPage);
					content = String.valueOf(ClientKey);
				} catch (Exception e) {
					Log.v(LogTAG,
							e.toString() + "json写入出错");
					return "1";
				}
				Log.v(LogTAG, "content=" + content);
				// 提交非异步Post到服务器
				responseData = BH.userHS("Member.svc",
						"ServiceProviderGetImportantMsgList", content);
				if (isCancelled()) {
					return null;
				}
				if (responseData.equals("false")) {
					Log.v(LogTAG, "content=" + content + "BaseHttp.userH错responseData="
							+ responseData);
					return "1";
				}
				// "2" only marks success; the data stays in responseData for onPostExecute.
				return "2";
			} catch (NullPointerException e) {
				e.printStackTrace();
				return "1";
			}
		}

	}
	private class ServiceProviderGetImportantMsgTask extends
	AsyncTask<String, String, String> {
	
	@Override
	protected void onPostExecute(String result) {
		if (!isCancelled()) {
			// 根据返回值和返回提示文字进入下一步程序
			if (!result.equals("1")) {
				Intent i = new Intent(ImportantMsgActivity.this,ImportantMsgDActivity.class);
				i.putExtra("type", type);
				i.putExtra("title", title);
				i.putExtra("author", author);
				i.putExtra("content", mcontent);
				i.putExtra("img_url", img_url);
				i.putExtra("begin_time", begin_time);
				i.putExtra("update_time", update_time);
				startActivity(i);
				// This screen is finished, so going back from the detail screen does not return to
				// this list.
				finish();
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			} else {
				Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected String doInBackground(String... params) {
		try {
			String content = null;
			String LogTAG = "ServiceProviderGetImportantMsgTask";
			try {
				JSONObject ClientKey = new JSONObject();
				// params[0] is the row id as a string.
				ClientKey.put("id",params[0]);
				content = String.valueOf(ClientKey);
			} catch (Exception e) {
				Log.v(LogTAG,
						e.toString() + "json写入出错");
				return "1";
			}
			Log.v(LogTAG, "content=" + content);
			// 提交非异步Post到服务器
			String responseData = BH.userHS("Member.svc",
					"ServiceProviderGetImportantMsg", content);
			if (isCancelled()) {
				return null;
			}
			if (responseData.equals("false")) {
				Log.v(LogTAG, "content=" + content + "BaseHttp.userHS错responseData="
						+ responseData);
				return "1";
			}
			try{
			    JSONObject result = new JSONObject(responseData);
			    if(result.getInt("State") == 0){
			        // remember the id of every message that has been read
			        SharedPreferences msgList = getSharedPreferences("SP1", Activity.MODE_PRIVATE);
			        jsonList = msgList.getString("jsonList","");
			        Log.v(LogTAG,jsonList);
			        JSONArray msgIdList = new JSONArray();
			        // The id is appended only if it is not already stored, so the list holds no
			        // duplicates. For example, stored ["3"] and id "7" become ["3","7"], while id
			        // "3" leaves the list as it was.
			        if(!jsonList.equals("")){
			            msgIdList = new JSONArray(jsonList);
			            int unread = 1;
			            for(int msgi=0;msgi<msgIdList.length();msgi++){
			                if(msgIdList.get(msgi).toString().equals(params[0])){
			                    unread=0;
			                }
			            }
			            if(unread==1){
			                msgIdList.put(params[0]);
			            }
			        }else{
			            msgIdList.put(params[0]);
			        }
			        // The id is saved before the notice fields are parsed, so a parse error below
			        // still leaves it marked as read.
			        SharedPreferences.Editor editor = msgList.edit();
			        editor.putString("jsonList", msgIdList.toString());
			        editor.commit();
			        // As with the list reply, Obj is a JSON string with backslashes stripped
			        // before parsing.
			        JSONObject Obj = new JSONObject(result.getString("Obj").replace("\\", ""));
			        type = Obj.getInt("type");
			        title = Obj.getString("title");
			        author = Obj.getString("author");
			        // Every "|" in the content becomes a line break for display.
			        mcontent = Obj.getString("content").replace("|","\n");
			        Log.v("mcontent",mcontent);
			        img_url = Obj.getString("img_url");
			        begin_time = Obj.getString("begin_time");
			        update_time = Obj.getString("update_time");
			        status = Obj.getString("status");
			        // Any value other than "1" opens the detail screen; a non-zero State returns
			        // "1" and shows the network toast.
			        return result.getString("Msg");
			    }else{
			        return "1";
			    }
			}catch(Exception e){
			    Log.v(LogTAG,e.toString()+" -json解析出错");
			    return "1";
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			return "1";
		}
	}
	
}
}
