/*
 * Shows one shop's page: a header with the owner's name and round avatar taken from the launching
 * Intent, and a paged list of customer comments fetched from the "Member.svc" service. onRefresh
 * and onLoadMore set currentPage and start a MemberOrServiceProviderGetCommentListTask, cancelling
 * any unfinished one first. The task builds a JSON request in the background and keeps the raw
 * reply in responseData; onPostExecute parses it into mData. Page 1 rebuilds the adapter and
 * summary, and later pages are appended. The bottom-bar handlers pick screens from the login and
 * service-provider flags that onCreate and onResume read from the "SP1" preferences.
 */
package com.mivavio.kmbb.activity.service.mys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Util.CircleTransform;
import com.mivavio.kmbb.activity.LoginAndRegditActivity;
import com.mivavio.kmbb.activity.MainNewActivity;
import com.mivavio.kmbb.activity.me.MeActivity;
import com.mivavio.kmbb.activity.mes.MeSActivity;
import com.mivavio.kmbb.activity.more.More;
import com.mivavio.kmbb.adapter.MyAdapter;
import com.mivavio.kmbb.webshop.ShopActivity;
import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class S3_Activity extends ActionBarActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private Data data;
	private BaseHttp BH = new BaseHttp();// 网络连接用

	private boolean isLogin = true;// 是否已登录
	private int internalId;
	/**
	 * Decides whether B_ImageButtond3 opens MeSActivity or MeActivity; it stays false when the
	 * stored "Obj" preference can't be parsed.
	 */
	private boolean is_service_provider=false;// 是否为服务商

	/**
	 * Written by the task's background thread and read by onPostExecute on the UI thread; the text
	 * "false" marks a failed request.
	 */
	private String responseData;// 网络连接返回

	private XListView mListView;
	private MyAdapter mAdapter;
	
	private ProgressDialog progressDialog;
	private MemberOrServiceProviderGetCommentListTask mMemberOrServiceProviderGetCommentListTask;

	private String S_id;//店铺数据1
	private int workCate;
	private String true_name;//店主真实姓名
	private String imgURL;//头像地址

	private TextView S3_TextView04;//N条评价
	private TextView S3_TextView03;//评分
	private RatingBar S3_ratingBar1;//评分用
	private CheckBox checkBox1;//查看全文
	private ImageView S3_ImageView1;//头像

	/**
	 * Backing list for the comment rows; it is cleared only when page 1 parses with State 0, so
	 * later pages keep adding to it.
	 */
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();//listView ListData

	// 用于判断是否有更多数据
	private int pageCount = 0;//总页数
	
	// 用于加载更多数据
	private int currentPage = 0;//当前页数

	private float avgPoint;//平均评分
	private int totalCount;//共N条评价

	private String goods = "0";
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s3_);

		data = (Data) this.getApplication();

		Intent intent = this.getIntent(); // 返回启动这个Activity的Intent
		// 获取Bundle中封装的数据
		S_id = intent.getStringExtra("S_id");
		// A missing extra gives 0 here, and the value is passed on unchanged to S_Activity and
		// S2_Activity.
		internalId = intent.getIntExtra("internalId", 0);
		workCate = intent.getIntExtra("workCate", 0);
		true_name = intent.getStringExtra("true_name");
		imgURL = intent.getStringExtra("imgURL");

		intent.putExtra("imgURL", imgURL);

		setTitle(true_name + "的店铺");

		// 是否是游客状态获得
		SharedPreferences sharedPreferences = this.getSharedPreferences("SP1",
				Context.MODE_PRIVATE);

		// An empty Guid means no one is logged in, so the user is treated as a guest.
		String Guid = sharedPreferences.getString("Guid", "");
		if (Guid.equals(null) || Guid.equals("")) {
			isLogin = false;
		}

		// The stored value is JSON whose "Obj" field is itself a JSON string with escaped quotes;
		// stripping every backslash lets the inner string parse. When the preference is empty, the
		// first parse throws and the flag keeps its previous value.
		String StrObj = sharedPreferences.getString("Obj", "");
		// 此句用于判断是否是服务商
		try {
			JSONObject JSTEMP = new JSONObject(StrObj);
			String ObjStr = JSTEMP.getString("Obj");

			JSONObject Objresult = new JSONObject(ObjStr.replace("\\", ""));
			is_service_provider = Objresult.getBoolean("is_service_provider");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		mListView = (XListView) this.findViewById(R.id.S3_listView1);
		// Only the footer "load more" gesture is enabled; the top pull-to-refresh is turned off
		// below, so reloading page 1 comes from onRefresh and the checkbox.
		mListView.setPullLoadEnable(true);// 设置尾部可以加载更多

		mAdapter = new MyAdapter(this);

		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(false);// 顶部不可以更新

		// 初始化listView
		currentPage=1;
		// Must run before onRefresh, because the task reads checkBox1 and onPostExecute writes the
		// summary views these lines look up.
		initView();
		
		onRefresh();

		// The placeholder logo request is replaced by the avatar request that follows into the
		// same view, so the logo shows only until the avatar arrives.
		S3_ImageView1 = (ImageView) findViewById(R.id.S3_ImageView1);

		//加载默认背景图
		Picasso.with(this).load(R.drawable.login_logo).transform(new CircleTransform()).into(S3_ImageView1);
		//加载头像
	    Picasso.with(this).
	    		load(imgURL).
	    		transform(new CircleTransform()).
	    		into(S3_ImageView1);
	}

	// 进入程序后初始化控件
	public void initView() {
		S3_TextView04 = (TextView) findViewById(R.id.S3_TextView04);
		S3_TextView03 = (TextView) findViewById(R.id.S3_TextView03);
		S3_ratingBar1 = (RatingBar) findViewById(R.id.S3_ratingBar1);
		checkBox1=(CheckBox) findViewById(R.id.checkBox1);
		checkBox1.setOnClickListener(this);
	}

	// 顶部menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.s3_, menu);
		return true;
	}

	// 上面菜单和返回键按钮调用
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}

		// 标题栏上的返回键
		if (id == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void B_ImageButtond1(View v) {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), MainNewActivity.class);
		// CLEAR_TOP returns to an existing MainNewActivity by removing the activities above it,
		// and this screen also finishes itself.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
		// 实现跳转动画切换
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}
	
	public void B_ImageButtond2(View v) {
		Intent i = new Intent(this, ShopActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void B_ImageButtond3(View v) {
		// isLogin is refreshed in onResume, so a login made after tapping here is seen on return.
		if (!isLogin) {
			Intent intent_login = new Intent(this, LoginAndRegditActivity.class);
			startActivity(intent_login);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else {
			if (is_service_provider) {
				Intent i = new Intent(this, MeSActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				Intent i = new Intent(this, MeActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}

	}

	public void B_ImageButtond4(View v) {
		Intent i = new Intent(this, More.class);
		startActivity(i);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	// 服务条目点击事件
	public void S3_textView1(View v) {
		// Ignores rapid repeat taps so the switch happens once.
		if (!Baseclass.isFastDoubleClick()) {
			// Sends the same shop extras the target needs to rebuild the page, then finishes this
			// screen so switching between the shop's tabs does not pile up activities.
			Intent i = new Intent(this, S_Activity.class);
			i.putExtra("mParentActivity",
					"com.mivavio.kmbb.S3_Activity");
			i.putExtra("S_id", S_id);
			i.putExtra("internalId", internalId);
			i.putExtra("workCate", workCate);
			i.putExtra("true_name", true_name);
			i.putExtra("imgURL", imgURL);
			startActivity(i);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			finish();
		}
	}
	

	public void S3_textView2(View v) {
		if (!Baseclass.isFastDoubleClick()) {
			// Same hand-off as S3_textView1, but it opens S2_Activity.
			Intent i = new Intent(this, S2_Activity.class);
			i.putExtra("mParentActivity",
					"com.mivavio.kmbb.S_Activity");
			i.putExtra("S_id", S_id);
			i.putExtra("internalId", internalId);
			i.putExtra("workCate", workCate);
			i.putExtra("true_name", true_name);
			i.putExtra("imgURL", imgURL);
			startActivity(i);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			finish();
		}
	}

	/**
	 * Ends both the footer and header loading indicators; it runs after every finished request and
	 * when no further page exists.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	// 用于刷新数据。刷新的数据来自数据的第一页。
	@Override
	public void onRefresh() {
		// Page 1 makes onPostExecute clear mData, reset the summary and install a new adapter.
		currentPage = 1;

		// Only one request is kept in flight, so a reply from an older page can't arrive after the
		// newer request starts.
		if (mMemberOrServiceProviderGetCommentListTask != null
				&& mMemberOrServiceProviderGetCommentListTask.getStatus() != AsyncTask.Status.FINISHED) {
			mMemberOrServiceProviderGetCommentListTask.cancel(true);
		}
		mMemberOrServiceProviderGetCommentListTask = new MemberOrServiceProviderGetCommentListTask();
		mMemberOrServiceProviderGetCommentListTask.execute();
	}

	// 用于加载更多数据。加载更多的数据来自于数据的currentPage+1页。
	@Override
	public void onLoadMore() {
		if (!Baseclass.isFastDoubleClick()) {
			// currentPage is raised only when a next page exists, and pageCount stays 0 until a
			// response has been parsed. So any load-more before the first page arrives goes to the
			// else branch and leaves the first page's result to set up the list.
			if (currentPage < pageCount) {
				currentPage++;
				if (mMemberOrServiceProviderGetCommentListTask != null
						&& mMemberOrServiceProviderGetCommentListTask.getStatus() != AsyncTask.Status.FINISHED) {
					mMemberOrServiceProviderGetCommentListTask.cancel(true);
				}
				mMemberOrServiceProviderGetCommentListTask = new MemberOrServiceProviderGetCommentListTask();
				mMemberOrServiceProviderGetCommentListTask.execute();
			} else {
				Toast.makeText(getApplicationContext(), "没有更多资料了", Toast.LENGTH_SHORT).show();
				onLoad();
			}
		}

	}

	@Override
	protected void onResume() {
		SharedPreferences sharedPreferences = this.getSharedPreferences("SP1",
				Context.MODE_PRIVATE);

		// Rechecked on every return so that a login or logout done in another screen changes where
		// the bottom buttons lead.
		if (sharedPreferences.getString("Guid", "").equals("")) {
			isLogin = false;
		} else {
			isLogin = true;
		}

		String StrObj = sharedPreferences.getString("Obj", "");
		// 此句用于判断是否是服务商
		try {
			JSONObject JSTEMP = new JSONObject(StrObj);
			String ObjStr = JSTEMP.getString("Obj");

			JSONObject Objresult = new JSONObject(ObjStr.replace("\\", ""));
			is_service_provider = Objresult.getBoolean("is_service_provider");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 让旧的菜单失效
		invalidateOptionsMenu();

		super.onResume();
		// 下面语句为统计代码
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops a late result from being delivered to the views of a destroyed
		// activity.
		if (mMemberOrServiceProviderGetCommentListTask != null
				&& mMemberOrServiceProviderGetCommentListTask.getStatus() != AsyncTask.Status.FINISHED) {
			mMemberOrServiceProviderGetCommentListTask.cancel(true);
		}
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 下面语句为统计代码
		StatService.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The checkbox state is sent as is_look_content, so each toggle reloads the list from page
		// 1 with the new filter.
		case R.id.checkBox1:
			onRefresh();
			break;
		}
	}

	// 获取服务商评论
	private class MemberOrServiceProviderGetCommentListTask extends
			AsyncTask<String, String, String> {
		final String LogTAG = "MemberOrServiceProviderGetCommentListTask";

		@Override
		protected String doInBackground(String... params) {
			// "1" means failure and "2" success; a cancelled task returns null instead.
			String result = "1";// 1:出错；2：无出错

			try {
				String content = "";
				try {
					JSONObject data = new JSONObject();
					data.put("id", S_id);
					data.put("isMember", "0");
					// pageIndex is the shared currentPage, already moved by onRefresh or
					// onLoadMore before execute.
					data.put("pageIndex", currentPage);
					
					if(checkBox1.isChecked())
					{
						data.put("is_look_content", 1);
					}
					else
					{
						data.put("is_look_content", 0);
					}

					content = String.valueOf(data);
				} catch (Exception e) {
					Log.v(LogTAG, e.toString() + "json写入出错");
					return result;
				}

				Log.v(LogTAG, "content=" + content);
				// A null reply makes the equals check below throw NullPointerException, which the
				// outer catch turns into result "1".
				responseData = BH.userHS("Member.svc",
						"MemberOrServiceProviderGetCommentList",
						content);
				if (isCancelled()) {// 如果中断了
					return null;
				}

				if (responseData.equals("false")) {
					Log.v(LogTAG, "content=" + content + "BaseHttp.userH错"
							+ "responseData=" + responseData);
					return result;
				}

				result = "2";

			} catch (NullPointerException e) {
				e.printStackTrace();
				result = "1";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (!isCancelled()) {
				JSONObject resultJson;
				if (result.equals("1")) {
					// A failed load-more gives its page back, so the next load-more asks for it again.
					if (currentPage > 1) {
						currentPage--;
					}
					Toast.makeText(getApplicationContext(),
							"网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
				} else {

					try {
						resultJson = new JSONObject(responseData);
						int State = resultJson.getInt("State");
						// Only State 0 changes mData and the totals; any other State leaves them
						// as they were, yet the page-1 branch below still redraws the summary.
						if (State == 0) {
							if (currentPage == 1)// mData为listview数据源，防止添加进其中会出错，添加之前先清空一遍
							{
								mData.clear();
							}

							JSONObject JObj = new JSONObject(resultJson
									.getString("Obj"));

							// pageCount limits onLoadMore: with pageCount 3, a refresh loads page
							// 1, two load-mores load pages 2 and 3, and a third shows the no-more
							// toast.
							pageCount = JObj.getInt("pageCount");
							avgPoint = (float) JObj.getDouble("avgPoint");
							totalCount = JObj.getInt("totalCount");

							JSONArray serList = new JSONArray(JObj
									.getString("commentList"));// 子JSON，数组对象

							// Each comment becomes a map of eight string fields for MyAdapter. A
							// missing key throws and ends the loop, but the rows added before it
							// stay in mData.
							for (int i = 0; i < serList.length(); i++) {
								// 获得数组对象的每一个子对象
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

								mData.add(item);
							}
							Log.v(LogTAG, JObj.toString());
						}
					} catch (Exception e) {
						Log.v(LogTAG, e.toString() + " -json解析出错");
					}

					// Page 1 replaces the adapter so the list starts over at the top; later pages
					// only tell the current adapter that rows were added.
					if (currentPage == 1) {

						// 获得平均评分
						S3_TextView04.setText("共" + totalCount + "条评价");
						S3_TextView03.setText(avgPoint + "");
						S3_ratingBar1.setRating(avgPoint);

						mAdapter = new MyAdapter(getApplicationContext(),
								mData, 0);
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}

					Log.v("avgPoint", avgPoint + "" + totalCount);
					Log.v("currentPage", currentPage + " "+internalId);
				}
				onLoad();
			}
		}
	}
	
	public final class ViewHolder {
		public RelativeLayout S3_RelativeLayout1;
		public TextView data1;
		public TextView data2;
		public TextView data3;
		public TextView data4;
		public TextView data5;
		public TextView data6;
		public RatingBar S3_ratingBar;
		public LinearLayout S3_LinearLayout;
	}
}
