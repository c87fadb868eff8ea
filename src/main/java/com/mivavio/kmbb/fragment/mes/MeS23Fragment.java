/*
 * Shows a paged list of the provider's finished orders and opens a detail screen for a tapped row.
 * onCreateView wires the XListView to this fragment's onRefresh and onLoadMore, which both cancel
 * any running list task and start a new one for currentPage. That task posts the member id and
 * page index on a background thread and keeps the raw reply in responseData. On the UI thread it
 * then parses the reply into the shared mData list, updates pageCount, and either sets a fresh
 * MyAdapter (page 1) or notifies the existing one. Running tasks are cancelled in onDestroyView.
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
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.activity.mes.MeS23_DActivity;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeS23Fragment extends Fragment implements XListView.IXListViewListener 
{
	private BaseHttp BH = new BaseHttp();
	private Baseclass BC = new Baseclass();
	private String orderId = "";
	/**
	 * Rows as maps keyed goodsName, acceptName, mAddress, orderId, completionTime, orderStatus.
	 * MyAdapter keeps this same list object, so clearing or appending here shows up after
	 * notifyDataSetChanged.
	 */
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private MyAdapter mAdapter;
	private XListView mListView;
	/**
	 * Set only from a parsed reply whose State is 0, and read by onLoadMore to decide whether
	 * another page exists.
	 */
	private int pageCount = 0; //总页数
	private int currentPage = 0;	//当前页
	/**
	 * Written on the background thread by the list task and parsed later in its onPostExecute, so
	 * it always holds the latest raw reply.
	 */
	private String responseData=null;
	private Data mydata;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_me_s23, container, false);
		mydata=(Data)getActivity().getApplication();
		mListView = (XListView) view.findViewById(R.id.MES23_listView1);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		currentPage++;		
		onRefresh();
		return view;
	}

	/**
	 * Ends both the pull-down and load-more indicators. It is called after every finished fetch,
	 * after a failure, and when no further page exists, so the list never stays stuck in a loading
	 * state.
	 */
	private void onLoad() 
	{
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() 
	{
		System.out.println("当前页："+currentPage+" 总页数:"+pageCount);
		// A refresh always restarts from page 1.
		currentPage = 1;
		//防止重复请求
		if(mServiceProviderGetFinishOrderListTask != null
					&& mServiceProviderGetFinishOrderListTask.getStatus() != AsyncTask.Status.FINISHED)
			mServiceProviderGetFinishOrderListTask.cancel(true);
		// An AsyncTask instance can be executed only once, so every request needs a new task
		// object.
		mServiceProviderGetFinishOrderListTask = new ServiceProviderGetFinishOrderListTask();
		mServiceProviderGetFinishOrderListTask.execute();		
	}

	@Override
	public void onLoadMore()
	{
		
		// The page number is raised before the check and lowered again when it passes pageCount.
		// pageCount stays 0 until a page-1 response is parsed, so loading more before that only
		// shows the toast, and a page-1 reply still arriving is shown as page 1.
		currentPage++;
		// With pageCount 3 and currentPage 3, the increment gives 4, which fails this check and is
		// stepped back to 3 below.
		if(currentPage <=pageCount ){
			//防止重复请求
			if(mServiceProviderGetFinishOrderListTask != null
					&& mServiceProviderGetFinishOrderListTask.getStatus() != AsyncTask.Status.FINISHED)
				mServiceProviderGetFinishOrderListTask.cancel(true);
			mServiceProviderGetFinishOrderListTask = new ServiceProviderGetFinishOrderListTask();
			mServiceProviderGetFinishOrderListTask.execute();		
		}else{
			currentPage--;
			Toast.makeText(getActivity(), "没有更多资料了", Toast.LENGTH_SHORT).show();
			onLoad();
		}
	}
	
	public class MyAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;
		private ArrayList<Map<String, Object>> mData = null;

		public MyAdapter(Context context, ArrayList<Map<String, Object>> myData)
		{
			mInflater = LayoutInflater.from(context);
			if (myData != null)
			{
				mData = myData;
				notifyDataSetChanged();
			}
		}

		/**
		 * Clears the list shared with the fragment, so the fragment's mData is emptied as well.
		 */
		public void clearDeviceList()
		{
			if (mData != null)
				mData.clear();
			notifyDataSetChanged();
		}

		public int getCount() 
		{
			return mData.size();
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// Rows are recycled: the holder is built once per inflated row, stored as the view's
			// tag, and fetched again on reuse, so the findViewById lookups run only for new rows.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.mes23_listview,null);
				holder.month = (TextView) convertView.findViewById(R.id.mes23_textView2); 
				holder.goodsName = (TextView) convertView.findViewById(R.id.mes23_textView1);
				holder.acceptName = (TextView) convertView.findViewById(R.id.mes23_textView9);
				holder.address = (TextView) convertView.findViewById(R.id.mes23_textView3); 
				holder.date = (TextView) convertView.findViewById(R.id.mes23_textView4); 
				holder.orderStatus = (TextView) convertView.findViewById(R.id.mes23_textView5);
				holder.detail = (TextView) convertView.findViewById(R.id.mes23_textView6); 
				holder.mes23_LinearLayout = (LinearLayout) convertView.findViewById(R.id.mes23_LinearLayout);
				holder.mes23_LinearLayout1 = (LinearLayout) convertView.findViewById(R.id.mes23_LinearLayout1);
				holder.mes23_LinearLayout2 = (LinearLayout) convertView.findViewById(R.id.mes23_LinearLayout2);
				convertView.setTag(holder);
			} 
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}	
			// completionTime must contain both 月 and 日, or substring(0, -1) throws. For "3月5日
			// 10:00", month shows "3" and date shows "3月5".
			String STRcompletionTime = (String) mData.get(position).get("completionTime");
			holder.month.setText(STRcompletionTime.substring(0, STRcompletionTime.indexOf("月")));
			holder.goodsName.setText((String) mData.get(position).get("goodsName"));
			holder.acceptName.setText((String) mData.get(position).get("acceptName"));
			holder.address.setText((String) mData.get(position).get("mAddress"));
			holder.orderStatus.setText(BC.getOrderStatus((String) mData.get(position).get("orderStatus")));
			holder.date.setText(STRcompletionTime.substring(0, STRcompletionTime.indexOf("日")));
			
			//隐藏相同的日月  只显示一个
			holder.mes23_LinearLayout1.setVisibility(View.VISIBLE);
			holder.mes23_LinearLayout2.setVisibility(View.VISIBLE);
			holder.mes23_LinearLayout.setBackgroundResource(R.drawable.mo_boder);
			if(position == 0)
				holder.mes23_LinearLayout2.setVisibility(View.GONE);
			holder.mes23_LinearLayout.setBackgroundResource(R.drawable.mo_boder_6);
			// Later rows hide both header layouts when the text before 月 matches the previous
			// row's. For "3月5日" followed by "3月7日", the second row shows no month header, so each
			// run of one month gets a single header.
			if(position > 0 && position<mData.size())
			{
				String STRcompletionTime_1 = (String) mData.get(position-1).get("completionTime");
				if(STRcompletionTime.substring(0, STRcompletionTime.indexOf("月")).equals(STRcompletionTime_1.substring(0, STRcompletionTime_1.indexOf("月"))))
				{
					holder.mes23_LinearLayout1.setVisibility(View.GONE);
					holder.mes23_LinearLayout2.setVisibility(View.GONE);
					holder.mes23_LinearLayout.setBackgroundResource(R.drawable.mo_boder_6);
				}
			}
			
			// The listener is replaced on each bind so that it captures the current position
			// rather than the one the recycled row was first built for.
			holder.detail.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// Kept in the fragment field, which is also the orderId that
					// ServiceProviderSetReadInOrderTask sends.
					orderId = (String) mData.get(position).get("orderId");
					Intent intent=new Intent(getActivity(),MeS23_DActivity.class);
					intent.putExtra("orderId", orderId);
					startActivityForResult(intent, 23);
				}
			});		
			return convertView;
		}
		
	}
	
	public final class ViewHolder 
	{
		public TextView data0;
		public TextView month;
		public TextView goodsName;		
		public TextView acceptName;
		public TextView address;
		public TextView orderStatus;
		public TextView detail;
		public TextView date;
		public LinearLayout mes23_LinearLayout;
		public LinearLayout mes23_LinearLayout1;
		public LinearLayout mes23_LinearLayout2;
	}
	
	/**
	 * 订单列表
	 */
	private ServiceProviderGetFinishOrderListTask mServiceProviderGetFinishOrderListTask;
	/**
	 * Returns "2" when a reply was received, "1" on any failure, and null when cancelled. The
	 * reply itself is passed through the responseData field rather than through the result.
	 */
	private class ServiceProviderGetFinishOrderListTask extends AsyncTask<String, String, String> 
	{

		final String LogTAG = "ServiceProviderGetFinishOrderListTask";

		@Override
		protected String doInBackground(String... params) 
		{
			try {
			String content="";
			try 
			{
				JSONObject dataKey = new JSONObject();
				// currentPage is read when the background work runs, so it carries whatever page
				// onRefresh or onLoadMore set just before execute.
				dataKey.put("id", mydata.getid());
				dataKey.put("pageIndex",currentPage);
				content = String.valueOf(dataKey);
			} 
			catch (Exception e) 
			{
				Log.v(LogTAG, e.toString() + "json写入出错");
				return "1";
			}

			Log.v(LogTAG, "content=" + content);
			// The literal string "false" is treated as a failed call. A null reply throws at
			// equals and is caught below as "1".
			responseData = BH.userHS("Member.svc","ServiceProviderGetFinishOrderList", content);
			if (isCancelled())
				return null;
			else if (responseData.equals("false")) 
			{
				Log.v(LogTAG, "content=" + content + "BaseHttp.userH错responseData=" + responseData);
				return "1";
			} 
			else 
			{
				return "2";
			} 	
		
		}catch(NullPointerException e){
			e.printStackTrace();
			return "1";
		}		
		}

		protected void onPostExecute(String result) 
		{
			if (isCancelled())
				return;

			// "1" means failure and "2" means the response is ready to parse. A failed later page
			// is asked for again on the next load-more.
			if (result.equals("1")) 
			{
				Toast.makeText(getActivity(), "网络不给力啊，请再试试。。。",Toast.LENGTH_SHORT).show();
				if(currentPage > 1)
					currentPage--;
				onLoad();
			} 
			else 
			{
				try 
				{
					JSONObject resultJson = new JSONObject(responseData);
					int State = resultJson.getInt("State");
					// Any State other than 0 leaves mData and pageCount untouched, yet the adapter
					// step below still runs.
					if (State == 0)
					{
						// Old rows are dropped only once a page-1 reply has parsed with State 0,
						// so a failed refresh keeps the list that was shown.
						if(currentPage==1)
							mData.clear();
						String Obj = resultJson.getString("Obj");
						// Obj and orderList arrive as JSON text inside strings. Every backslash is
						// removed before parsing, including any inside field values.
						JSONObject JObj = new JSONObject(Obj.replace("\\", ""));
						pageCount = JObj.getInt("pageCount");
						System.out.println("总页数 = "+pageCount);
						JSONArray serList = new JSONArray(JObj.getString("orderList"));
						for (int i = 0; i < serList.length(); i++) 
						{
							JSONObject temp = (JSONObject) serList.get(i);
							Map<String, Object> item = new HashMap<String, Object>();
							// getString throws when a key is missing. The catch below then stops
							// the loop, and rows already added from this page stay in mData.
							item.put("goodsName",temp.getString("goodsName"));
							item.put("acceptName",temp.getString("acceptName"));
							item.put("mAddress",temp.getString("mAddress"));
							item.put("orderId",temp.getString("orderId"));
							item.put("completionTime",temp.getString("completionTime"));
							item.put("orderStatus",temp.getString("orderStatus"));
							mData.add(item);
						}
						Log.v(LogTAG, JObj.toString());
					}
				} 
				catch (Exception e)
				{
					Log.v(LogTAG, e.toString() + " -json解析出错");
				}
				//配置适配器
				if(currentPage == 1)
				{
					mAdapter = new MyAdapter(getActivity(), mData);
					mListView.setAdapter(mAdapter);
				}
				else
				{
					mAdapter.notifyDataSetChanged();
				}
				Log.v("currentPage", currentPage+" ");
				onLoad();	
			}
		}
	}
	
	/**
	 * 查看订单，将订单状态更新为已读
	 */
	private ServiceProviderSetReadInOrderTask mServiceProviderSetReadInOrderTask;
	/**
	 * Sends the member id with the last tapped orderId and returns the reply's Msg, or "1" on
	 * failure. onPostExecute does nothing with the result.
	 */
	private class ServiceProviderSetReadInOrderTask extends AsyncTask<String, String, String> 
	{

		@Override
		protected String doInBackground(String... params) 
		{
			try {
			String content="";
			try 
			{
				JSONObject ClientKey = new JSONObject();
				ClientKey.put("id", mydata.getid());
				ClientKey.put("orderId", orderId);
				content = String.valueOf(ClientKey);
			} 
			catch (Exception e) 
			{
				Log.v("ServiceProviderSetReadInOrderTask", e.toString() + "json写入出错");
				return "1";
			}

			Log.v("ServiceProviderSetReadInOrderTask", "content=" + content);
			String responseData = BH.userHS("Member.svc","ServiceProviderSetReadInOrder", content);
			if (isCancelled())
				return null;

			else if (responseData.equals("false")) 
			{
				Log.v("ServiceProviderSetReadInOrderTask", "content=" + content+ "BaseHttp.userH错responseData=" + responseData);
				return "1";
			} 
			else 
			{
				try 
				{
					JSONObject resultJson = new JSONObject(responseData);
					// The value is not used, but getInt throws when State is missing or not a
					// number, which makes the result "1".
					resultJson.getInt("State");
					return resultJson.getString("Msg");
				} 
				catch (Exception e) 
				{
					Log.v("ServiceProviderSetReadInOrderTask", e.toString()+ "json解析出错");
					return "1";
				}			
			} 
		} catch(NullPointerException e){
		 e.printStackTrace();
		 return "1";
		}
		}

		protected void onPostExecute(String result) 
		{
			if (isCancelled())
				return;
		}
	}
	
	
	/**
	 * Cancelling here stops either task's onPostExecute from touching the list or showing toasts
	 * after the view is gone.
	 */
	@Override
	public void onDestroyView()
	{
		if(mServiceProviderSetReadInOrderTask != null
				&& mServiceProviderSetReadInOrderTask.getStatus() != AsyncTask.Status.FINISHED)
			mServiceProviderSetReadInOrderTask.cancel(true);
		
		if(mServiceProviderGetFinishOrderListTask != null
				&& mServiceProviderGetFinishOrderListTask.getStatus() != AsyncTask.Status.FINISHED)
			mServiceProviderGetFinishOrderListTask.cancel(true);

		super.onDestroyView();
	}
	
	/**
	 * StatService from Baidu Mobile Stats counts page time between this onPause and the matching
	 * onResume.
	 */
	@Override  
    public void onPause() 
	{  
	    super.onPause();  
	    StatService.onPause(this);  
	}  
	  
	@Override  
	public void onResume() 
	{   
	    super.onResume();  
	    StatService.onResume(this);  
	}  

}
