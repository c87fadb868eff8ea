/*
 * Shows a paged list of new orders for the logged-in account and fetches each page from the
 * ServiceProviderGetNewOrders call on Member.svc. The list is an XListView with pull-to-refresh
 * and load-more. onRefresh and onLoadMore set currentPage, cancel any running
 * ServiceProviderGetNewOrdersTask and start a new one. That task sends the account id and page
 * index in the background, then parses the reply into mData on the UI thread. mData is one list
 * shared with MyAdapter: page 1 clears and rebuilds it behind a new adapter, while later pages
 * append and only notify. Each row's detail view opens MeS21_DActivity for that order.
 */
package com.mivavio.kmbb.fragment.mes;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.activity.mes.MeS21_DActivity;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeS21Fragment extends Fragment implements XListView.IXListViewListener{

	/**
	 * Application object cast to Data; its getid() supplies the account id sent with every
	 * request.
	 */
	private Data mydata;

	private BaseHttp BH = new BaseHttp();
	private String orderId = "";

	/**
	 * The same list instance is handed to MyAdapter, so clearing or appending here changes what
	 * the adapter shows; each map holds strings under serviceName, acceptName, payableAmount,
	 * appointTime, createTime, id and lookState.
	 */
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();//创建集合用于listview的item，有元素~

	private MyAdapter mAdapter;
	
	/**
	 * Stays 0 until a reply is parsed, so a load-more before then takes currentPage from 1 to 2,
	 * fails the check against 0 and only shows the no-more toast.
	 */
	private int pageCount = 0;	//总页数
	/**
	 * 1-based and sent as pageIndex; refresh sets it to 1, load-more advances it, and a refused or
	 * failed step moves it back.
	 */
	private int currentPage = 0;	//当前页
	
	private ServiceProviderGetNewOrdersTask mServiceProviderGetNewOrdersTask;
	private XListView mListView;
    /**
     * Raw reply written by doInBackground and read by onPostExecute; the task result carries only
     * the "1"/"2" status, so the body travels through this field.
     */
    private String responseData = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_me_s21, container, false);
		
    	mydata = (Data) getActivity().getApplication();					//加载全局变量
    	
		mListView = (XListView) view.findViewById(R.id.MES21_listView1);
		
		
		mListView.setPullLoadEnable(true);
		
		
		mListView.setXListViewListener(this); 	//使用监听器  下拉刷新，加载更多
		
		currentPage++;
		// onRefresh sets currentPage to 1 itself and starts the first load; the list stays empty
		// until that reply arrives.
		onRefresh();
		return view;
	}

	   /**
	    * Called after every outcome so the refresh and load-more spinners stop; it changes neither
	    * data nor page.
	    */
	   private void onLoad() {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime("刚刚");
	    }


	@Override
	public void onRefresh() {
		// Page 1 makes onPostExecute clear mData and install a new adapter instead of appending.
		currentPage = 1;
		if(mServiceProviderGetNewOrdersTask != null
				&& mServiceProviderGetNewOrdersTask.getStatus() != AsyncTask.Status.FINISHED){
			mServiceProviderGetNewOrdersTask.cancel(true); //如果Task还在运行，则先取消它 
        }
		// A new task is created each time because an AsyncTask instance can be executed only once.
		mServiceProviderGetNewOrdersTask = new ServiceProviderGetNewOrdersTask();
		mServiceProviderGetNewOrdersTask.execute();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the check: with pageCount 3 and currentPage 3 this gives 4, which is
		// above 3, so no request is sent and the page is put back (a page-1 reply still arriving
		// is then shown as page 1).
		currentPage++;
		if(currentPage <= pageCount){
			// Only one request is kept in flight; a cancelled task skips its onPostExecute work,
			// so its page is never appended.
			if(mServiceProviderGetNewOrdersTask != null
					&& mServiceProviderGetNewOrdersTask.getStatus() != AsyncTask.Status.FINISHED){
				mServiceProviderGetNewOrdersTask.cancel(true); //如果Task还在运行，则先取消它 
        }
			mServiceProviderGetNewOrdersTask = new ServiceProviderGetNewOrdersTask();
			mServiceProviderGetNewOrdersTask.execute();
		}else{
			currentPage--;
			Toast.makeText(getActivity(), "没有更多资料了", Toast.LENGTH_SHORT).show();
			onLoad();
		}
	}
	
	
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<Map<String, Object>> mData = null;

		/**
		 * Keeps the caller's list reference, so the fragment's later appends show up after
		 * notifyDataSetChanged.
		 */
		public MyAdapter(Context c,ArrayList<Map<String, Object>> myData) {
			this.mInflater = LayoutInflater.from(c);
			if (myData != null) {
				this.mData = myData;
				this.notifyDataSetChanged();
			}
		}


		    /**
		     * Empties the shared list, so the fragment's mData is emptied as well.
		     */
		    public void clearDeviceList() {
		        if (this.mData != null)
		            this.mData.clear();
		        this.notifyDataSetChanged();
		    }
		    
		public int getCount() {
			return mData.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Rows are recycled through the ViewHolder kept as the view's tag, so each visibility and
		 * background below is set again on every call.
		 */
		public View getView(final int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = mInflater.inflate(
						R.layout.mes21_listview, null);

				viewHolder.serviceName = (TextView) view
						.findViewById(R.id.mes21_textView1);
				viewHolder.acceptName = (TextView) view
						.findViewById(R.id.mes21_textView2);
				viewHolder.payableAmount = (TextView) view
						.findViewById(R.id.mes21_textView9);
				viewHolder.appointTime = (TextView) view
						.findViewById(R.id.mes21_textView8);
				viewHolder.createTime = (TextView) view
						.findViewById(R.id.mes21_textView7);
				viewHolder.lookState = (TextView) view
						.findViewById(R.id.mes21_textView5);
				viewHolder.detail = (TextView) view
						.findViewById(R.id.mes21_textView6);
				viewHolder.mes21_LinearLayout = (LinearLayout) view
						.findViewById(R.id.mes21_LinearLayout);
				viewHolder.mes21_LinearLayout1 = (LinearLayout) view
						.findViewById(R.id.mes21_LinearLayout1);
				viewHolder.mes21_LinearLayout2 = (LinearLayout) view
						.findViewById(R.id.mes21_LinearLayout2);
				view.setTag(viewHolder);
			}

			else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.serviceName.setText((String) mData.get(position).get("serviceName"));
			viewHolder.acceptName.setText((String) mData.get(position).get("acceptName"));
			viewHolder.payableAmount.setText((String) mData.get(position).get("payableAmount"));
			viewHolder.appointTime.setText((String) mData.get(position).get("appointTime"));
			viewHolder.createTime.setText((String) mData.get(position).get("createTime"));
			
			// lookState holds only "未看" or "已看", set when parsing isLook.
			if(mData.get(position).get("lookState").toString().equals("未看")){
				
				viewHolder.lookState.setText("未　看");
				viewHolder.lookState.setTextColor(getResources().getColor(R.color.red));
				viewHolder.lookState.setBackgroundResource(R.drawable.shape_text);
			}else{
				viewHolder.lookState.setText("已　看");
				viewHolder.lookState.setTextColor(getResources().getColor(R.color.green));
				viewHolder.lookState.setBackgroundResource(R.drawable.shape_text2);
			}
			
			// Reset to visible first, because a recycled row may still have the layouts hidden
			// from its previous position.
			viewHolder.mes21_LinearLayout1.setVisibility(View.VISIBLE);
			viewHolder.mes21_LinearLayout2.setVisibility(View.VISIBLE);
			viewHolder.mes21_LinearLayout.setBackgroundResource(R.drawable.mo_boder);
			

			// The first row never shows the LinearLayout2 part.
			if(position == 0){
				viewHolder.mes21_LinearLayout2.setVisibility(View.GONE);
			}
			
			viewHolder.mes21_LinearLayout.setBackgroundResource(R.drawable.mo_boder_6);
			
			// 与上一项同一接单人时隐藏分组头
			if(position > 0){
				if(position < mData.size()){
					// Example: for acceptName values A, A, B, position 1 matches position 0 and
					// hides both header layouts, while position 2 shows them.
					if(mData.get(position).get("acceptName").toString().equals(mData.get(position - 1).get("acceptName").toString())){
						viewHolder.mes21_LinearLayout1.setVisibility(View.GONE);
						viewHolder.mes21_LinearLayout2.setVisibility(View.GONE);
						viewHolder.mes21_LinearLayout.setBackgroundResource(R.drawable.mo_boder_6);
					}
				}
			}
			
			
			
			
			
			// A listener is built on each bind and captures this position, so a recycled view
			// opens the order it now shows.
			View.OnClickListener listener = new View.OnClickListener() { 
	            @Override 
	            public void onClick(View v) { 
	            	Intent intent = new Intent(getActivity(),	// Activity所属的Context
							MeS21_DActivity.class);			// 目的地
					Bundle mBundle = new Bundle();
					mBundle.putString("isNewOrder", "1");
					mBundle.putString("payStatus", "0");
					// 未看 maps back to isLook 0 and 已看 to 1, the reverse of the mapping made while
					// parsing.
					if(((String) mData.get(position).get("lookState")).equals("未看")){
						mBundle.putString("isLook", "0");
					}else{
						mBundle.putString("isLook", "1");
					}
					mBundle.putString("orderId", (String) mData.get(position).get("id"));
					intent.putExtras(mBundle);
					// Started from the fragment with request code 21, so its result is delivered
					// to this fragment.
					startActivityForResult(intent, 21);
	            } 
	        }; 
			viewHolder.detail.setOnClickListener(listener);

			return view;
		}

	}

	public final class ViewHolder {
		public TextView serviceName;
		public TextView acceptName;
		public TextView payableAmount;
		public TextView appointTime;
		public TextView createTime;
		public TextView lookState;
		public TextView detail;
		public LinearLayout mes21_LinearLayout;
		public LinearLayout mes21_LinearLayout1;
		public LinearLayout mes21_LinearLayout2;
	}
	//ServiceProviderGetNewOrdersTask
	private class ServiceProviderGetNewOrdersTask extends AsyncTask<String, String, String> {
		final String LogTAG = "ServiceProviderGetNewOrdersTask";

		/**
		 * Reads currentPage when it runs. Returns "1" on a JSON-building or request failure, "2"
		 * for any reply other than "false", and null when cancelled.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				// 账号的新订单处理动作
				String content = "";
				try {
					JSONObject dataKey = new JSONObject();
					dataKey.put("id", mydata.getid());
					dataKey.put("pageIndex", currentPage);

					content = dataKey.toString();
				} catch (Exception e) {
					Log.v(LogTAG, e.toString() + "json写入出错");
					return "1";
				}

				Log.v(LogTAG, "content=" + content);
				responseData = BH.userHS("Member.svc", "ServiceProviderGetNewOrders", content);
				
				// Checked after the blocking call, so a request cancelled while waiting ends
				// without reporting a status.
				if (isCancelled()) {
					return null;
				} else {
					if (responseData.equals("false")) {
						Log.v(LogTAG, "content=" + content
								+ "BaseHttp.userH错responseData=" + responseData);
						return "1";// 错误
					} else {
						return "2";// 正确
					}
				}

			} 	catch (NullPointerException e) {
				// If userHS returns null, responseData.equals throws and control falls through to
				// the "1" result below.
				e.printStackTrace();
			}
			return "1";// 错误
		}

		@Override
		protected void onPostExecute(String result) {
			// A task replaced by a newer one or cancelled in onDestroyView leaves the list
			// untouched.
			if(isCancelled()){
				return;
			}else{
				// "1" means request or JSON-building error and "2" means the reply arrived. On "1"
				// a toast is shown, the indicators stop and a failed later page is asked for again
				// on the next load-more.
				if (result.equals("1")) {
					Toast.makeText(getActivity(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
					if(currentPage > 1) currentPage--;
					onLoad();
				} else {
					try {
						JSONObject resultJson;
						resultJson = new JSONObject(responseData);
						//json中获取响应指定字符串
						if (resultJson.getInt("State") == 0) {					
							//服务器请求及其返回正常
							if(currentPage == 1){
								mData.clear();
							}
							String Obj = resultJson.getString("Obj");
							// Every backslash is removed so that Obj, which arrives as an escaped
							// string, parses as JSON; backslashes inside field values are removed
							// too.
							Obj = Obj.replace("\\", "");
							JSONObject JObj = new JSONObject(Obj);
							// Updated from each parsed reply; onLoadMore compares the next page
							// against it.
							pageCount = JObj.getInt("pageCount");
							JSONArray serList = new JSONArray(JObj.getString("orderList"));
							for (int i = 0; i < serList.length(); i++) {
								JSONObject temp = (JSONObject) serList.get(i);
								Map<String, Object> item = new HashMap<String, Object>();
								item.put("serviceName", temp.getString("serviceName"));
								item.put("acceptName", temp.getString("acceptName"));
								item.put("payableAmount", temp.getString("payableAmount"));
								item.put("appointTime", temp.getString("appointTime"));
								item.put("createTime", temp.getString("createTime"));
								item.put("id", temp.getString("id"));
								// "true" becomes 已看 and any other value 未看; getView and the click
								// handler compare against these exact strings.
								if(temp.getString("isLook").equals("true"))
									item.put("lookState", "已看");
								else
									item.put("lookState", "未看");
								mData.add(item);
							}
							Log.v(LogTAG, JObj.toString());
							
						}
					}catch (Exception e) {
						// A parse error is only logged; the adapter step below still runs and
						// shows any rows added before the failure.
						Log.v(LogTAG, e.toString() + " -json解析出错");
					}
					// Page 1 gets a new adapter, which also resets the scroll position; later
					// pages notify the adapter set up by the page-1 reply.
					if(currentPage == 1){
						mAdapter = new MyAdapter(getActivity(), mData);
						mListView.setAdapter(mAdapter);//加载listview
					}else{
						mAdapter.notifyDataSetChanged();
					}

					Log.v("currentPage",currentPage + " ");
					onLoad();
				}
			}
		}

		private ServiceProviderGetNewOrdersTask() {
		}

	}
	
	@Override
	public void onDestroyView() {
		// Cancelling here keeps a late reply from reaching onPostExecute after the list view is
		// gone.
		if(mServiceProviderGetNewOrdersTask != null
				&& mServiceProviderGetNewOrdersTask.getStatus() != AsyncTask.Status.FINISHED){//检测异步任务状态
			mServiceProviderGetNewOrdersTask.cancel(true); //如果Task还在运行，则先取消它 
        }
	    super.onDestroyView();
	}
	
	public void onPause() {
		super.onPause();
		// Paired with StatService.onResume, so the statistics service records this fragment as a
		// page while it is visible.
		StatService.onPause(this);
	}

	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
}
