/*
 * Shows one service provider's shop as a paged list of its services loaded from the server, with
 * row buttons to add a service to the cart, place an order or open its details. The provider
 * fields S_id, internalId, workCate, true_name and imgURL come from the launching Intent in
 * initData, and most screens opened from here get them back as extras. Login state and the
 * service-provider flag are read from the "SP1" preferences in initData and read again in
 * onResume. onRefresh and onLoadMore run BuyerGetServiceProviderServiceListTask, which leaves the
 * raw reply in responseData on the background thread and parses it into mData on the main thread,
 * where MyAdapter draws it. onStop cancels running tasks and onResume restarts a cancelled list
 * load.
 */
package com.mivavio.kmbb.activity.service.mys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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

public class S2_Activity extends ActionBarActivity implements XListView.IXListViewListener {
	private String whatClass = "S2_Activity";//定义此类的名字，登陆后返回此页面用
	/**
	 * Only one list task is tracked at a time; onRefresh, onLoadMore and onResume each cancel or
	 * replace it before starting another.
	 */
	private BuyerGetServiceProviderServiceListTask mBuyerGetServiceProviderServiceListTask;
	private MemberPutServiceInCarTask mMemberPutServiceInCarTask;
	private BaseHttp BH = new BaseHttp();// 定义BaseHttp类
	/**
	 * Set by the list task's doInBackground and read by its onPostExecute, so this field is how
	 * the reply body travels from the worker thread to the main-thread parser.
	 */
	private String responseData;// 定义从服务器获取的数据
	private boolean isLogin = true;//判断用户是否登陆
	private boolean is_service_provider = false;//是否是服务商
	/**
	 * The same list instance is handed to MyAdapter on each page-1 rebuild, so later pages
	 * appended here appear after a notifyDataSetChanged without a new adapter.
	 */
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private XListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Stays 0 until the first successful reply sets it, so onLoadMore before then finds no next
	 * page.
	 */
	private int pageCount = 0;// 定义总共多少页
	/**
	 * Pages are counted from 1; the list task sends this value as pageIndex.
	 */
	private int currentPage = 0;//当前页面
	/**
	 * Id of the service whose cart button was last clicked; set on the main thread just before
	 * MemberPutServiceInCarTask starts, which reads it in doInBackground.
	 */
	private String goods = "0";//购买些什么商品
	/**
	 * A new dialog is built for each cart click; it is closed by the cart task's onPostExecute or
	 * by onStop when that task is cancelled.
	 */
	private ProgressDialog progressDialog;
	private String  S_id ,true_name,imgURL;//工厂ID ，工厂名，工厂logo图地址
	private Data data;
	/**
	 * internalId is 0 when the extra is absent; it becomes the adapter's highlight key and drives
	 * the scroll-to-row search, which is skipped only when it is -1.
	 */
	private int internalId,workCate;
	private ImageView S2_ImageView1;//工厂的logo图
	/**
	 * Decides whether Up and Back open MainNewActivity with this page's extras or simply finish.
	 */
	private boolean comeFromRgistSucceedActivity;//从 MainActivity转发该页面，对登陆成功后返回时有所影响。
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s2);
		// initData has to run first because the list task reads S_id and internalId when it builds
		// its request.
		initData();
		mListView = (XListView) this.findViewById(R.id.S2_listView1);
		mListView.setPullLoadEnable(true);
		// This adapter has no data and a null highlight key; getCount returns 0 for it until the
		// first page-1 reply replaces it.
		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		// Pull-to-refresh is turned off, so new pages arrive only through pull-to-load.
		mListView.setPullRefreshEnable(false);

		// 加载服务列表
		currentPage = 1;//第一页
		// onRefresh itself sets currentPage to 1 and starts the first list load.
		onRefresh(); // 自动刷新

		S2_ImageView1 = (ImageView)S2_Activity.this.findViewById(R.id.S2_ImageView1);
		// The imgURL request replaces the default header's request into the same view, so it
		// carries the default header itself while imgURL loads, when it is missing or if it fails.
		Picasso.with(this).load(R.drawable.header).transform(new CircleTransform()).into(S2_ImageView1);
		Picasso.with(this).load(imgURL).placeholder(R.drawable.header).error(R.drawable.header).transform(new CircleTransform()).into(S2_ImageView1);//如果服务器上有图片，进行覆盖，否则显示默认或者缓存于本地的图片
	}

	private void initData() {
		// The Data application object supplies the member id sent with cart requests.
		data = (Data) S2_Activity.this.getApplication();
		Intent intent = this.getIntent();
		S_id = intent.getStringExtra("S_id");//获得工厂ID
		internalId = intent.getIntExtra("internalId", 0);//默认值0
		workCate = intent.getIntExtra("workCate", 0);//默认值0
		true_name = intent.getStringExtra("true_name");//工厂名字
		imgURL = intent.getStringExtra("imgURL");//工厂logo图地址
		comeFromRgistSucceedActivity = intent.getBooleanExtra("comeFromRgistSucceedActivity", false);
		// Concatenation turns a missing true_name into the text "null" in the title.
		this.setTitle(true_name+"的店铺");

		// "SP1" holds the login Guid and the saved user object read below.
		SharedPreferences sharedPreferences = getSharedPreferences("SP1", MODE_PRIVATE);
		String Guid = sharedPreferences.getString("Guid", "");
		// Guid.equals(null) is never true for a String, so only an empty Guid counts as logged out.
		if (Guid.equals(null) || Guid.equals("")) {
			isLogin = false;
		}
		// The saved "Obj" preference is JSON whose "Obj" member is itself JSON text; backslashes
		// are stripped before parsing it again to read is_service_provider. An empty or malformed
		// value throws JSONException, which is caught, leaving is_service_provider at its previous
		// value (false at first).
		String StrObj = sharedPreferences.getString("Obj", "");
		try {
			JSONObject ObjObject = new JSONObject(StrObj);
			String Obj = ObjObject.getString("Obj");
			JSONObject mainObject = new JSONObject(Obj.replace("\\", ""));

			is_service_provider = mainObject.getBoolean("is_service_provider");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.s2_, menu);
		return true;
	}

	/**
	 * Handles the action bar; the Up button takes the same route as the hardware Back key in
	 * onKeyDown.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		// 此处进行Bar的返回按钮操作
		if (id == android.R.id.home) {
			// After the registration flow MainNewActivity is started with this page's extras
			// instead of finishing, and this activity is not finished in that case.
			if(comeFromRgistSucceedActivity){//进入过registSucceed中，并从此页面登陆进入
				Intent intent = new Intent(S2_Activity.this,MainNewActivity.class);
				intent.putExtra("mParentActivity", "com.mivavio.kmbb.S2_Activity");
				intent.putExtra("S_id",S_id);
				intent.putExtra("internalId", internalId);
				intent.putExtra("workCate", workCate);
				intent.putExtra("true_name", true_name);
				intent.putExtra("imgURL", imgURL);
				startActivity(intent);
			}else{
				this.finish();
			}
			S2_Activity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// 此处进行底部四大按钮的事件相应
	public void B_ImageButtond1(View view) {
		// Goes home with FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above an existing
		// MainNewActivity, then finishes this one.
		Intent intent = new Intent();
		intent.setClass(S2_Activity.this.getApplicationContext(), MainNewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
		S2_Activity.this.overridePendingTransition(R.anim.push_right_in,
		R.anim.push_right_out);
		
	}

	public void B_ImageButtond2(View view) {
		// Opens the shop screen and keeps this page on the stack.
		Intent intent = new Intent(S2_Activity.this, ShopActivity.class);
		startActivity(intent);
		S2_Activity.this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	public void B_ImageButtond3(View view) {
		// Logged-out users go to login without this page's extras; logged-in users get the
		// provider or the member profile screen depending on is_service_provider.
		if (!isLogin) {
			Intent intent_login = new Intent(S2_Activity.this,
					LoginAndRegditActivity.class);
			startActivity(intent_login);
			S2_Activity.this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else {
			if (is_service_provider) {
				Intent intent = new Intent(S2_Activity.this, MeSActivity.class);
				startActivity(intent);
				S2_Activity.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				Intent intent = new Intent(S2_Activity.this, MeActivity.class);
				startActivity(intent);
				S2_Activity.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}
	}

	public void B_ImageButtond4(View view) {
		// Opens the More screen and keeps this page on the stack.
		Intent intent = new Intent(S2_Activity.this, More.class);
		startActivity(intent);
		S2_Activity.this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	public void S2_textView1(View view) {
		// isFastDoubleClick drops rapid repeat taps so the screen is not opened twice.
		if (!Baseclass.isFastDoubleClick()) {
			Intent intent = new Intent(S2_Activity.this, S_Activity.class);
			intent.putExtra("mParentActivity", "com.mivavio.kmbb.activity.service.mys.S2_Activity");
			intent.putExtra("S_id",S_id);
			intent.putExtra("internalId", internalId);
			intent.putExtra("workCate", workCate);
			intent.putExtra("true_name", true_name);
			intent.putExtra("imgURL", imgURL);
			startActivity(intent);
			S2_Activity.this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	public void S2_textView4(View view) {
		if (!Baseclass.isFastDoubleClick()) {
			// Opens S3_Activity with the same provider extras and keeps this page on the stack.
			Intent intent = new Intent(S2_Activity.this, S3_Activity.class);
			intent.putExtra("mParentActivity", "com.mivavio.kmbb.activity.service.mys.S2_Activity");
			intent.putExtra("S_id",S_id);
			intent.putExtra("internalId", internalId);
			intent.putExtra("workCate", workCate);
			intent.putExtra("true_name", true_name);
			intent.putExtra("imgURL", imgURL);
			startActivity(intent);
			S2_Activity.this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	public void S2_textView5(View view) {
		if (!Baseclass.isFastDoubleClick()) {
			// Same as S2_textView4, except that this page is finished after S3_Activity starts.
			Intent intent = new Intent(S2_Activity.this, S3_Activity.class);
			intent.putExtra("mParentActivity", "com.mivavio.kmbb.activity.service.mys.S2_Activity");
			intent.putExtra("S_id",S_id);
			intent.putExtra("internalId", internalId);
			intent.putExtra("workCate", workCate);
			intent.putExtra("true_name", true_name);
			intent.putExtra("imgURL", imgURL);
			startActivity(intent);
			S2_Activity.this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			this.finish();
		}
	}

	// 加入购物车任务
	private class MemberPutServiceInCarTask extends AsyncTask<String, String, String> {
		/**
		 * Sends the member id from Data and the clicked service id in goods to
		 * MemberPutServiceInCar and turns the reply into one string: "1" for a failed request,
		 * unreadable JSON or a null value, "3" when State is 3, otherwise the server's Msg, which
		 * onPostExecute shows.
		 */
		@Override
		protected String doInBackground(String... params) {
			String return_content = null;
			try {
				String content = null;
				String responseData = null;
				// 利用Json组装好需要请求的数据
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("id", data.getid());
					ClientKey.put("goods", goods);
					content = String.valueOf(ClientKey);
				} catch (Exception e) {
					Log.v("MemberPutServiceInCarTask",e.toString() + "json写入出错");
					return "1";// 网络有问题return_content.equals("1")
				}
				Log.v("MemberPutServiceInCarTask", "content=" + content);
				
				// The cart call goes through userHS, while the list request uses userH.
				responseData = BH.userHS("Member.svc", "MemberPutServiceInCar", content);
				
				// A cancelled task never reaches onPostExecute, because AsyncTask calls
				// onCancelled instead, so this null never reaches the equals checks there.
				if (isCancelled()) {
					return_content = null;
				} else if (responseData.equals("false")) {
					Log.v("MemberPutServiceInCarTask", "content=" + content
							+ "BaseHttp.userH错responseData=" + responseData);
					return_content = "1"; // 网络有问题return_content.equals("1")
				} else {
					try {
						JSONObject result = new JSONObject(responseData);
						if (result.getInt("State") == 0) {
							return_content = result.getString("Msg");
						} else if (result.getInt("State") == 3) {
							return_content = "3";
						} else {
							return_content = result.getString("Msg");
						}
					} catch (Exception e) {
						Log.v("MemberPutServiceInCarTask", e.toString()
								+ "json解析出错");
						return_content = "1";// 网络有问题return_content.equals("1")
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				return "1";
			}
			return return_content;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before branching, so each outcome closes it; for example
			// State 3 yields "3" and opens the login screen.
			if (!isCancelled()) {
				progressDialog.dismiss();//加载条件框消失
				if (result.equals("3")) {// 需要重新登陆的情况
					Toast.makeText(S2_Activity.this.getApplicationContext(),"请重新登录！", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(S2_Activity.this.getApplicationContext(),LoginAndRegditActivity.class);
					startActivity(intent);
					S2_Activity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				} else if (!result.equals("1")) {
					Toast.makeText(S2_Activity.this.getApplicationContext(),result, Toast.LENGTH_SHORT).show();//hint提示框
				} else {
					Toast.makeText(S2_Activity.this.getApplicationContext(),"网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Stops both the header and footer spinners of XListView; it is called after every list
	 * outcome and when no further page exists.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Starts over from page 1; the page-1 reply clears mData. A running task is cancelled
		// first so its reply cannot be parsed into the new list.
		currentPage = 1;
		
		if (mBuyerGetServiceProviderServiceListTask != null && mBuyerGetServiceProviderServiceListTask.getStatus() != AsyncTask.Status.FINISHED) {
			mBuyerGetServiceProviderServiceListTask.cancel(true); // 如果Task还在运行，则先取消它
		}
		
		mBuyerGetServiceProviderServiceListTask = new BuyerGetServiceProviderServiceListTask();
		mBuyerGetServiceProviderServiceListTask.execute(); // 启动新的Task
	}

	@Override
	public void onLoadMore() {
		if (!Baseclass.isFastDoubleClick()) {
			// currentPage is raised only when a next page exists. With pageCount 3 and currentPage
			// 3 no request is sent and it stays 3; before the first reply pageCount is still 0.
			if (currentPage < pageCount) {
				// The page number is raised before the task starts, because doInBackground reads
				// currentPage when it builds the request.
				currentPage++;
            	if (mBuyerGetServiceProviderServiceListTask!=null&&mBuyerGetServiceProviderServiceListTask.getStatus() != AsyncTask.Status.FINISHED) {
    				mBuyerGetServiceProviderServiceListTask.cancel(true); // 如果Task还在运行，则先取消它
    			}
                mBuyerGetServiceProviderServiceListTask = new BuyerGetServiceProviderServiceListTask();
                mBuyerGetServiceProviderServiceListTask.execute();
            } else {
            	// No task runs in this branch, so onLoad has to stop the footer spinner here.
            	Toast.makeText(getApplicationContext(), "没有更多资料了", Toast.LENGTH_SHORT).show();
                onLoad();
            }
		}
	}

	// 获取服务商的服务列表
	private class BuyerGetServiceProviderServiceListTask extends AsyncTask<String, String, String> {
		final private String LogTAG = "BuyerGetServiceProviderServiceListTask";

		/**
		 * Builds the request from S_id, currentPage, isNext and internalId, posts it to
		 * BuyerGetServiceProviderServiceList and returns "2" on success or "1" on failure; the
		 * reply body itself stays in responseData for onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {
			String return_content = null;
			try {
				String content = null;
				// 利用Json组装好需要请求的数据
				try {
					JSONObject dataKey = new JSONObject();
					dataKey.put("id", S_id);
					dataKey.put("pageIndex", currentPage);
					// isNext is 1 for any page after the first, so page 2 sends pageIndex 2 with
					// isNext 1, and page 1 sends isNext 0.
					if(currentPage>1){
						dataKey.put("isNext", 1);
					}else{
						dataKey.put("isNext", 0);
					}
					dataKey.put("internalId", internalId);
					content = String.valueOf(dataKey);
				} catch (Exception e) {
					Log.v(LogTAG, e.toString() + "json写入出错");
					return "1";// 网络有问题
				}
				Log.v(LogTAG, "content=" + content);
				// Checking for cancellation before the network call lets a task cancelled early
				// skip the request.
				if (isCancelled()) {
					return_content = null;
				} else {
					responseData = BH
							.userH("Common.svc","BuyerGetServiceProviderServiceList", content);
					if (responseData.equals("false")) {
						Log.v(LogTAG, "content=" + content
								+ "BaseHttp.userH错responseData="
								+ responseData);
						return_content = "1"; // 网络有问题return_content.equals("1")
					} else {
						return_content = "2";// 联系网络数据成功return_content.equals("2")
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				return "1";
			}

			return return_content;
		}

		@Override
		protected void onPostExecute(String result) {
			// Parses responseData on the main thread; on success the rows are added to mData, and
			// on failure currentPage is moved back.
			if (!isCancelled() && !result.equals("3")) {// "3"为需要重新登陆的情况
				if (!result.equals("1")) {
					try {
						JSONObject resultJson = new JSONObject(responseData);
						// With State 0, "Obj" and its "serviceList" are each JSON text that is
						// parsed again, which is why they are read with getString.
						if (resultJson.getInt("State") == 0) {
							
							// Only page 1 clears mData, so later pages append to the rows already
							// shown.
							if(currentPage == 1){
								mData.clear(); // 新数据需要删除掉原来的
							}
							
							JSONObject JObj = new JSONObject(
									resultJson.getString("Obj"));

							// pageCount is refreshed from each reply and sets the upper limit that
							// onLoadMore checks.
							pageCount = JObj.getInt("pageCount");// 获取全部页数
							JSONArray serList = new JSONArray(
									JObj.getString("serviceList"));
							JSONObject temp;
							for (int i = 0; i < serList.length(); i++) {
								temp = (JSONObject) serList.get(i);
								Map<String, Object> item = new HashMap<String, Object>();
								Log.v("item", item.toString());
								// Keys map to the row views: data1 name, data2 see_count, data3
								// trade_count, data4 price plus unit, data5 description, data6
								// remark; id is sent by the cart and order buttons.
								item.put("imgURL", temp.getString("pic_url"));
								item.put("internal_id",temp.getString("internal_id"));
								item.put("data1", temp.getString("service_name"));
								item.put("data2", temp.getString("see_count"));
								item.put("data3", temp.getString("trade_count"));
								item.put("data4", temp.getString("price"));
								item.put("unit", temp.getString("unit"));
								// org.json getString turns a JSON null into the text "null", which
								// is replaced by an empty string here and for remark.
								item.put("data5",temp.getString("description").equals("null") ? "" : temp.getString("description"));//如果description字段为null，给予""值
								item.put("data6", temp.getString("remark").equals("null") ? "" : temp.getString("remark"));//如果remark字段为null，给予""值
								item.put("id", temp.getString("id"));//该服务的ID
								mData.add(item);
							}
							Log.v("BuyerGetServiceProviderServiceListTask",
									JObj.toString());
						} else if (resultJson.getInt("State") == 3) {
							isLogin = false;
						}
					} catch (Exception e) {
						Log.v("BuyerGetServiceProviderServiceListTask",
								e.toString() + " -json解析出错");
					}

					if (currentPage == 1) {
						// On page 1 the adapter is rebuilt with internalId as its highlight key;
						// for example internalId 12 gives "12", and the row whose internal_id is
						// "12" is tinted.
						mAdapter = new MyAdapter(getApplicationContext(), mData, internalId+"");
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
					
					// Looks for the row whose internal_id equals internalId and scrolls to it;
					// XListView puts a header view at position 0, so data row i is list position
					// i+1.
					if(internalId != -1){
						for(int i =0;i<mData.size();i++){
							if(Integer.parseInt(mData.get(i).get("internal_id")
									.toString()) == internalId){
								mListView.setSelection(i+1);
								mAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
					Log.v("currentPage", currentPage + " " + internalId);
				} else {
					// A failed load-more gives its page back, so the next load-more asks for it again.
					if (currentPage > 1) {
						currentPage--;
					}
					Toast.makeText(S2_Activity.this.getApplicationContext(), "网络不给力啊，请再试试。。。",Toast.LENGTH_SHORT).show();
				}
				// Called once for both success and failure, so the list's spinners stop after
				// every reply.
				onLoad();
			}
		}
	}
	
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	if(comeFromRgistSucceedActivity){//进入过registSucceed中，并从此页面登陆进入
					Intent intent = new Intent(S2_Activity.this,MainNewActivity.class);
					intent.putExtra("mParentActivity", "com.mivavio.kmbb.S2_Activity");
					intent.putExtra("S_id",S_id);
					intent.putExtra("internalId", internalId);
					intent.putExtra("workCate", workCate);
					intent.putExtra("true_name", true_name);
					intent.putExtra("imgURL", imgURL);
					startActivity(intent);
				}else{
					this.finish();
					this.finish();//重复调用finish
				}
				S2_Activity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	 
	 @Override
	    protected void onStop() {
		 	Log.v("S2","onStop");
		 	// Both tasks are cancelled when the activity stops, so their results are not delivered
		 	// to a page that is no longer shown. The cart task's dialog is closed with it, and
		 	// onResume starts the list load again.
		 	if(mBuyerGetServiceProviderServiceListTask != null && mBuyerGetServiceProviderServiceListTask.getStatus()!= AsyncTask.Status.FINISHED){
	        	mBuyerGetServiceProviderServiceListTask.cancel(true);//切换Activity之前把任务取消掉
	        }
	        if(mMemberPutServiceInCarTask != null && mMemberPutServiceInCarTask.getStatus() != AsyncTask.Status.FINISHED){
	        	mMemberPutServiceInCarTask.cancel(true);//切换Activity之前把任务取消掉
	        	// The cancelled cart task will not run onPostExecute, so its dialog is dismissed
	        	// here.
	        	progressDialog.dismiss();
	        }
	        super.onStop();
	    }
	 
	 @Override
	    protected void onResume() {
		 	// Unlike initData, isLogin is set both ways here, so a login or logout done on another
		 	// screen shows when the user returns.
		 	SharedPreferences sharedPreferences = getSharedPreferences("SP1", MODE_PRIVATE);
			String Guid = sharedPreferences.getString("Guid", "");
			if (Guid.equals("")) {
				isLogin = false;
			}else{
				isLogin = true;
			}
			String StrObj = sharedPreferences.getString("Obj", "");
			try {
				JSONObject ObjObject = new JSONObject(StrObj);
				String Obj = ObjObject.getString("Obj");
				JSONObject mainObject = new JSONObject(Obj.replace("\\", ""));

				is_service_provider = mainObject.getBoolean("is_service_provider");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A list load that onStop cancelled is sent again for the same page.
			if (mBuyerGetServiceProviderServiceListTask.isCancelled()) {
				// The new task reuses the currentPage value that was current when the previous
				// task was cancelled.
				mBuyerGetServiceProviderServiceListTask = new BuyerGetServiceProviderServiceListTask();
				mBuyerGetServiceProviderServiceListTask.execute();
			}
			// Asks the system to rebuild the options menu.
			invalidateOptionsMenu();
			super.onResume();
			// StatService.onResume here is paired with StatService.onPause in onPause.
			StatService.onResume(this);//百度分析
		}
	 
	 
	    @Override
	    protected void onDestroy() {
	    	Log.v("S2","onDestroy");
	        super.onDestroy();
	        
	    }
	    
	    @Override
	    protected void onPause() {
	    	Log.v("S2","onPause");
	        super.onPause();
	        StatService.onPause(this);//百度分析
	    };


	//自定义适配器
	public class MyAdapter extends BaseAdapter {
		/**
		 * The three-argument constructor keeps the activity's own mData list; with the
		 * one-argument constructor this stays null and getCount returns 0.
		 */
		private ArrayList<Map<String, Object>> mData;  
		private LayoutInflater mInflater;  
		/**
		 * Compared with each row's internal_id in getView; it is null only for the one-argument
		 * constructor, whose getCount of 0 means getView is never reached.
		 */
		private String po;//需要高亮显示的服务internal_id
		
		public MyAdapter(Context context) { // 利用context解析layout
			mInflater = LayoutInflater.from(context); 
		}
		
		public MyAdapter(Context context,ArrayList<Map<String, Object>> myData,String po) { // 利用context解析layout
			this.mInflater = LayoutInflater.from(context);  
			if (myData != null) {  
				this.mData = myData;  
				notifyDataSetChanged();  
	        }
			this.po = po;
		}

		public void clearDeviceList() {  
	        // The list is shared with the activity, so clearing it here also empties the
	        // activity's mData.
	        if (mData != null) {  
	            mData.clear();  
	        }
	        notifyDataSetChanged();  
	    } 

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();  
		}

		@Override
		public Object getItem(int arg0) {
			// Click handlers use the position captured in getView, so getItem and getItemId give
			// no row data.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Reuses a recycled row's ViewHolder when one exists, and rebinds every listener on each
		 * call so the handlers capture the current position instead of the row's earlier one.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.s2_listview, null);

				holder.imgURL = (ImageView) convertView.findViewById(R.id.S2_imageView1);
				holder.data1 = (TextView) convertView.findViewById(R.id.S2_textView1);
				holder.data2 = (TextView) convertView.findViewById(R.id.S2_textView3);
				holder.data3 = (TextView) convertView.findViewById(R.id.S2_textView5);
				holder.data4 = (TextView) convertView.findViewById(R.id.S2_textView7);
				holder.data5 = (TextView) convertView.findViewById(R.id.S2_TextView13);
				holder.data6 = (TextView) convertView.findViewById(R.id.S2_TextView12);
				holder.S2_button1 = (Button) convertView.findViewById(R.id.S2_button1);
				holder.S2_button2 = (Button) convertView.findViewById(R.id.S2_button2);
				holder.S2_textView8 = (TextView) convertView.findViewById(R.id.S2_textView8);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Loading into a recycled ImageView replaces any earlier Picasso request for that
			// view, so an older image does not land on a reused row.
			Picasso.with(S2_Activity.this.getApplicationContext()).load((String) mData.get(position).get("imgURL")).placeholder(R.drawable.bg_image).error(R.drawable.bg_image).into(holder.imgURL);//load加placeholder加error显示默认或者缓存于本地的图片

			holder.data1.setText((String) mData.get(position).get("data1"));
			holder.data2.setText((String) mData.get(position).get("data2"));
			holder.data3.setText((String) mData.get(position).get("data3"));
			// Price and unit are joined, so price "30" with unit "张" shows "30元/张".
			holder.data4.setText((String) mData.get(position).get("data4")+"元/"+mData.get(position).get("unit"));
			holder.data5.setText((String) mData.get(position).get("data5"));
			holder.data6.setText((String) mData.get(position).get("data6"));

			// Both branches set a color because rows are recycled and would otherwise keep the
			// highlight from another row.
			if(po.equals(mData.get(position).get("internal_id"))){
				convertView.setBackgroundColor(Color.parseColor("#fffede"));
			}else{
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			
			holder.S2_button1.setOnClickListener(new View.OnClickListener() {//点击了加入购物车按钮
				@Override
				public void onClick(View view) {
					if (!Baseclass.isFastDoubleClick()) {
						// Logged-out users are sent to login with whatClass and the provider
						// extras.
						if (!isLogin) {// 进入登陆页面
							Intent intent_login = new Intent(S2_Activity.this.getApplicationContext(),
									LoginAndRegditActivity.class);
							intent_login.putExtra("whatClass", whatClass);
							intent_login.putExtra("S_id",S_id);
							intent_login.putExtra("internalId", internalId);
							intent_login.putExtra("workCate", workCate);
							intent_login.putExtra("true_name", true_name);
							intent_login.putExtra("imgURL", imgURL);
							S2_Activity.this.startActivity(intent_login);
							S2_Activity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}else{
							// goods is set before the task starts because doInBackground reads it.
							goods = mData.get(position).get("id").toString();
							progressDialog = new ProgressDialog(S2_Activity.this, R.style.dialog);
							progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							progressDialog.setCanceledOnTouchOutside(false);;
							progressDialog.setMessage("加入购物车");
							progressDialog.setCancelable(false);
							progressDialog.show();
							// A cart request still running is cancelled so only the newest click's
							// reply is shown.
							if (mMemberPutServiceInCarTask != null && mMemberPutServiceInCarTask.getStatus() != AsyncTask.Status.FINISHED) {
								mMemberPutServiceInCarTask.cancel(true);//如果MemberPutServiceInCarTask正在运行，将其删掉
							}
							mMemberPutServiceInCarTask = new MemberPutServiceInCarTask();
							mMemberPutServiceInCarTask.execute();//加入购物车，并进入progressDialog 条
						}
					}
				}
			});
			
			holder.S2_button2.setOnClickListener(new View.OnClickListener() {//点击下单
				@Override
				public void onClick(View view) {
					if (!Baseclass.isFastDoubleClick()) {
						if (!isLogin) {// 进入登陆页面
							Intent intent_login = new Intent(S2_Activity.this.getApplicationContext(),
									LoginAndRegditActivity.class);
							intent_login.putExtra("whatClass", whatClass);
							intent_login.putExtra("S_id",S_id);
							intent_login.putExtra("internalId", internalId);
							intent_login.putExtra("workCate", workCate);
							intent_login.putExtra("true_name", true_name);
							intent_login.putExtra("imgURL", imgURL);
							S2_Activity.this.startActivity(intent_login);
							S2_Activity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						} else {
							Log.v("holder.S2_button2","isLogin=" + isLogin);
							// The order screen gets the service's name, price, id and unit plus
							// the provider's S_id, and is started for a result with request code
							// 3.
							Intent intent = new Intent(S2_Activity.this.getApplicationContext(),S_OrderActivity.class);
							intent.putExtra("service_name",(String) mData.get(position).get("data1"));
							intent.putExtra("price",(String) mData.get(position).get("data4"));//服务的价格
							intent.putExtra("serviceId",(String) mData.get(position).get("id"));//服务的ID
							intent.putExtra("unit",(String) mData.get(position).get("unit"));//服务的是张还是个
							intent.putExtra("S_id",S_id);
							S2_Activity.this.startActivityForResult(intent, 3);
							S2_Activity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}
					}
				}
			});
			
			holder.S2_textView8.setOnClickListener(new View.OnClickListener() {//点击服务详情
				@SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })
				@Override
				public void onClick(View view) {
					if (!Baseclass.isFastDoubleClick()) {
						// The details screen receives the row's internal_id as a String extra
						// named "internalId".
						Intent intent = new Intent(S2_Activity.this.getApplicationContext(),S2_WebViewActivity.class);
						Log.v("S2",""+mData.get(position).get("internal_id"));
						intent.putExtra("internalId",(String) mData.get(position).get("internal_id"));
						S2_Activity.this.startActivity(intent);
						S2_Activity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
				}
			});
			return convertView;
		}
	}
	
	//控件绑定
	public final class ViewHolder {
		/**
		 * These view references are stored in each row's tag by getView, so findViewById runs only
		 * when a row is first inflated.
		 */
		public ImageView imgURL;
		public TextView data1;
		public TextView data2;
		public TextView data3;
		public TextView data4;
		public TextView data5;
		public TextView data6;
		public Button S2_button1;
		public Button S2_button2;
		public TextView S2_textView8;
	}
}
