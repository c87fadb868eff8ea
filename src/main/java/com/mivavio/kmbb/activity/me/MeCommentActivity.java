/*
 * Lists the member's own comments page by page in an XListView, and shows the member's avatar.
 * onCreate loads page 1 through onRefresh. Each pull to load more advances currentPage until it
 * passes pageCount. Each load runs LoadMeCommentListTask: it builds the request from currentPage,
 * parses the reply in the background into its own rows list and sets pageCount, and onPostExecute
 * then merges the rows into mData on the main thread. currentPage and pageCount are shared by the
 * activity and the task, and each new load cancels any unfinished one first.
 */
package com.mivavio.kmbb.activity.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Util.CircleTransform;
import com.mivavio.kmbb.activity.me.setting.MeSettingActivity;
import com.mivavio.kmbb.adapter.MyAdapter;
import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeCommentActivity extends ActionBarActivity implements XListView.IXListViewListener{
	private ImageView m_imageButtom;
	private Baseclass bc;
	private BaseHttp BH = new BaseHttp();
	private Data mydata;
	private MyAdapter mAdapter;
	private XListView mListView;

	private LoadMeCommentListTask mLoadMeCommentListTask;

	/**
	 * Backing list for the adapter. It is cleared and refilled when page 1 loads, and appended to
	 * for later pages.
	 */
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * currentPage is the page being loaded or last loaded, reset to 1 on refresh. pageCount comes
	 * from each State 0 reply and bounds load-more.
	 */
	public int currentPage = 0, pageCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_comment);
		loadIcom();
		mListView = (XListView) findViewById(R.id.ME_comment_listView1);
		mListView.setPullLoadEnable(true);
		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		// Pull to refresh is disabled, so onRefresh runs only from here.
		mListView.setPullRefreshEnable(false);
		onRefresh();
	}
	/**
	 * Uses the avatar saved under the member's id if one exists, rounded. Otherwise Picasso crops
	 * the default logo to a circle.
	 */
	private void loadIcom(){
		mydata = (Data) this.getApplication();
		bc = new Baseclass();
		m_imageButtom = (ImageView) findViewById(R.id.MEC_imageButton1);
		Bitmap bitmap = bc.getBitmap("/KMBB/images/", "ImageHeader" + mydata.getid());
		if (bitmap != null) {
			m_imageButtom.setImageBitmap(bc.toRoundBitmap(bitmap));		
		}else{
			Picasso.with(MeCommentActivity.this).load(R.drawable.location_logo).transform(new CircleTransform()).into(m_imageButtom);
		}
	}
	public void doClick(View v){
		Intent i1 = new Intent(this, MeSettingActivity.class);
		// The extra carries this activity's full class name as a string.
		i1.putExtra("mParentActivity", "com.mivavio.kmbb.activity.me.MeCommentActivity");
		startActivity(i1);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.me_comment, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	public void MEC_textView1(View v){
		Intent intent = new Intent(this, MeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_in);
	}
	public void MEC_textView2(View v){
		
	}
	public void MEC_textView4(View v){
		
	}
	public void MEC_textView5(View v){
		
	}
	@Override
	public void onRefresh() {
		// Page 1 makes onPostExecute clear mData and install a new adapter.
		currentPage = 1;
		// Cancelling the unfinished task first keeps an older page from landing after the reset.
		if (mLoadMeCommentListTask != null
				&& mLoadMeCommentListTask.getStatus() != AsyncTask.Status.FINISHED) {
			mLoadMeCommentListTask.cancel(true);
		}
		mLoadMeCommentListTask = new LoadMeCommentListTask();
		mLoadMeCommentListTask.execute();
	}
	/**
	 * Stops both the refresh and the load-more indicators and labels the refresh time.
	 */
	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	@Override
	public void onLoadMore() {
		// Ignores a call that comes too soon after the previous one.
		if (Baseclass.isFastDoubleClick()) {
			return;
		}
		// currentPage is advanced before the bound check and is not rolled back when there is no
		// further page; onRefresh sets it back to 1. A failed fetch gives its page back.
		currentPage++;
		// Example: with pageCount 3 and currentPage 3, currentPage becomes 4. No request is made
		// and the no-more toast shows. It stays at 4, so later calls stop here too until a
		// refresh.
		if (currentPage <= pageCount) {
			if (mLoadMeCommentListTask != null
					&& mLoadMeCommentListTask.getStatus() != AsyncTask.Status.FINISHED) {
				mLoadMeCommentListTask.cancel(true);
			}
			mLoadMeCommentListTask = new LoadMeCommentListTask();
			mLoadMeCommentListTask.execute();
		} else {
			Toast.makeText(MeCommentActivity.this.getApplicationContext(),
					"没有更多资料了", Toast.LENGTH_SHORT).show();
			onLoad();
		}
	}
	/**
	 * Returns "1" for each failure: a request-building error, a "false" network reply, a parse
	 * error or a null pointer. Returns null when cancelled after the request, and otherwise the
	 * reply's Msg. A cancelled AsyncTask does not reach onPostExecute.
	 */
	private class LoadMeCommentListTask extends AsyncTask<String, String, String> {
		private int internalId;
		// The rows of a State 0 reply, moved into mData on the main thread.
		private ArrayList<Map<String, Object>> rows;

		@Override
		protected String doInBackground(String... params) {
			
			String content = "";
			try {
				try {
					JSONObject dataKey = new JSONObject();
					dataKey.put("id", mydata.getid());
					dataKey.put("isMember", "1");
					dataKey.put("is_look_content", 0);
					// The page requested is whatever currentPage holds when the background work
					// runs.
					dataKey.put("pageIndex", currentPage);
					content = String.valueOf(dataKey);
				} catch (Exception e) {
					Log.v("LoadMeCommentListTask", e.toString() + "json写入出错");
					return "1";
				}
				Log.v("LoadMeCommentListTask", "content=" + content);
				
				String responseData = BH.userHS("Member.svc", "MemberOrServiceProviderGetCommentList",
						content);
				
				JSONObject getJObjData;
				if (isCancelled()) {
					return null;
				} else {
					if (responseData.equals("false")) {
						Log.v("LoadMeCommentListTask", "content=" + content + "BaseHttp.userH错"
								+ "responseData=" + responseData);
						return "1";
					} else {
						try {
							getJObjData = new JSONObject(responseData);
							int state = getJObjData.getInt("State");
							// Only State 0 carries rows and pageCount. Any other state returns its
							// Msg with rows left null, which onPostExecute treats as success with
							// nothing to add.
							if (state == 0) {
								// The rows are collected here; onPostExecute puts them into mData.
								rows = new ArrayList<Map<String, Object>>();
								JSONObject JObj = new JSONObject(getJObjData.getString("Obj"));	
								// Written on the background thread; onLoadMore reads it on the
								// main thread.
								pageCount = JObj.getInt("pageCount");
								JSONArray serList = new JSONArray(JObj.getString("commentList"));								
								for (int i = 0; i < serList.length(); i++) {
									JSONObject temp = (JSONObject) serList.get(i);
									Map<String, Object> item = new HashMap<String, Object>();
									item.put("commentTime", temp.getString("commentTime"));
									item.put("contents", temp.getString("contents"));
									item.put("isReply", temp.getString("isReply"));
									item.put("replyContents", temp.getString("replyContents"));
									item.put("replyTime", temp.getString("replyTime"));
									item.put("name", temp.getString("name"));
									item.put("point", temp.getString("point"));
									item.put("isAnonymous", temp.getString("isAnonymous"));
									rows.add(item);
								}
								Log.v("LoadMeCommentListTask", JObj.toString());
							}
							return getJObjData.getString("Msg");
						} catch (Exception e) {
							Log.v("LoadMeCommentListTask", e.toString() + " -json解析出错");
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
			if (!isCancelled()) {
				if (!result.equals("1")) {				
					if (rows != null) {
						if (currentPage == 1) {
							mData.clear();
						}
						mData.addAll(rows);
					}
					// The first page installs a new adapter over mData, so the list starts again
					// from the top. Later pages notify the adapter already on the list.
					if (currentPage == 1) {
						mAdapter = new MyAdapter(getApplicationContext(), mData, 1);
						mListView.setAdapter(mAdapter);
						
					} else {
						mAdapter.notifyDataSetChanged();
					}		
					onLoad();
					Log.v("currentPage", currentPage + " " + internalId);
						
				} else {
					// The page that failed is asked for again by the next load-more.
					if (currentPage > 1) {
						currentPage--;
					}
					Toast.makeText(getApplicationContext(),
							"网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT)
							.show();
				}
				onLoad();
			}
		}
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
	
	
	
}
