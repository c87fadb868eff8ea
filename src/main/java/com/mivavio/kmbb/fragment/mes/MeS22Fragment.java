/*
 * Shows a paged list of orders fetched through the ServiceProviderGetGoingOrderList call, with
 * pull-down refresh and pull-up load-more. onCreateView and each pull-down call onRefresh, which
 * resets to page 1 and starts a ServiceProviderGetGoingOrderListTask, while onLoadMore advances
 * the page only while pages remain. The task sends the member id and page index in the background,
 * then on the UI thread parses the reply into row maps in mData, the same list MyAdapter holds,
 * replacing it for page 1 and appending for later pages. Rows with payment status 3 flash and open
 * a payment screen, whose result comes back through onActivityResult to stop the flashing.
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
import com.mivavio.kmbb.activity.mes.MeS21_DActivity;
import com.mivavio.kmbb.activity.mes.MeS22_DPayOkActivity;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeS22Fragment extends Fragment implements XListView.IXListViewListener{

	private BaseHttp BH=new BaseHttp();
	private Baseclass BC=new Baseclass();
	private MyAdapter mAdapter;//数据适配器
	/**
	 * Points at the status view that the next payment result restyles; getView and the status
	 * click handler both set it.
	 */
	private TextView twinkleText;//闪烁的TextView
	private Data mydata;//全局变量
	private XListView mListView;

	/**
	 * This exact list instance is handed to MyAdapter, so clears and appends made here show once
	 * the adapter is notified.
	 */
	ArrayList<Map<String, Object>> mData =new ArrayList<Map<String,Object>>();
	private ServiceProviderGetGoingOrderListTask mServiceProviderGetGoingOrderListTask;//网络请求
	private int pageCount = 0;//网络数据的总页数
	private int currentPage = 0;//网络数据的当前页
	/**
	 * Written by the background task and read again in onPostExecute, so the raw reply passes
	 * between threads through this field.
	 */
	private String responseData=null;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_me_s22, container, false);
		// The application object must be a Data, because the cast throws otherwise; its id is sent
		// with every request.
		mydata = ((Data) getActivity().getApplication());
		mListView = (XListView) view.findViewById(R.id.MES22_listView1);//实例化LisView
		mListView.setPullLoadEnable(true);//设置是否开启上拉加载更多
		mListView.setXListViewListener(this);//上拉下拉监听器

		currentPage++;//当前页
		onRefresh();
		return view;
	}

    /**停止刷新和加载*/
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}


	@Override
	public void onRefresh() {

		// Page 1 makes onPostExecute clear mData and bind a fresh adapter. Any task still running
		// is cancelled first, so only the newest request updates the list.
		currentPage = 1;//当前页
		if (mServiceProviderGetGoingOrderListTask != null&&mServiceProviderGetGoingOrderListTask.getStatus() != AsyncTask.Status.FINISHED)
        {
			mServiceProviderGetGoingOrderListTask.cancel(true);
        }
        mServiceProviderGetGoingOrderListTask = new ServiceProviderGetGoingOrderListTask();
        mServiceProviderGetGoingOrderListTask.execute();
	}


	@Override
	public void onLoadMore() {
		currentPage++;//当前页

		// The page number is advanced before the check. pageCount is 0 until the first successful
		// response, so load-more before then always shows the toast. With pageCount 3, a fourth
		// pull gives currentPage 4, which is greater than 3. No request is sent then and the page
		// is put back, so a page-1 reply still arriving is shown as page 1.
		if (currentPage <= pageCount) {
            if (mServiceProviderGetGoingOrderListTask != null&&mServiceProviderGetGoingOrderListTask.getStatus() != AsyncTask.Status.FINISHED)
            {
            	mServiceProviderGetGoingOrderListTask.cancel(true);
            }
            mServiceProviderGetGoingOrderListTask = new ServiceProviderGetGoingOrderListTask();
            mServiceProviderGetGoingOrderListTask.execute();
		} else {
			currentPage--;
			Toast.makeText(getActivity(), "没有更多资料了", Toast.LENGTH_SHORT).show();
			onLoad();
		}

	}

	/*处理详情页面返回的结果，停止闪烁*/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("我的Result");
		// 22 matches the request code of both startActivityForResult calls. Result 1 (the payment
		// confirmed) stops the flashing on twinkleText, the status of the row whose payment was
		// opened.
		if(22 == requestCode && 1 == resultCode){//判断按钮要设置的状态
			BC.stopFlick(twinkleText);
			twinkleText.setTextColor(getResources().getColor(R.color.red));
			twinkleText.setBackgroundResource(R.drawable.shape_text);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * doInBackground returns "1" for any failure, "2" for success and null when cancelled after
	 * the network call; onPostExecute branches on these strings.
	 */
	private class ServiceProviderGetGoingOrderListTask extends AsyncTask<String, String, String> {

        final String LogTAG = "ServiceProviderGetGoingOrderListTask";

        @Override
        protected String doInBackground(String... params) {
        	String content;
            try {
                try {
                    // currentPage is read when the task runs, so the payload is built from the
                    // page the caller just set, for example {"id":…, "pageIndex":2} after one
                    // load-more.
                    JSONObject dataKey = new JSONObject();
                    dataKey.put("id", mydata.getid());
                    dataKey.put("pageIndex", currentPage);


                    content = String.valueOf(dataKey);
                } catch (Exception e) {
                    Log.v(LogTAG, e.toString() + "json写入出错");
                    return "1";
                }

                Log.v(LogTAG, "content=" + content);
                responseData = BH.userHS("Member.svc","ServiceProviderGetGoingOrderList", content);
                if (isCancelled()) return null;
                // The literal "false" is the failure signal from the HTTP helper, and the failure
                // path then shows the retry toast.
                if (responseData.equals("false")) {
                    Log.v(LogTAG, "content=" + content + "BaseHttp.userH错responseData=" + responseData);
                    return "1";
                }
                return "2";

            } catch (NullPointerException e) {
                e.printStackTrace();
                return "1";
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            // Checked before result.equals, so the null result of a cancelled task is never
            // dereferenced.
            if (isCancelled()) return;
             if (!result.equals("1")){
                try {
                    JSONObject resultJson = new JSONObject(responseData);
                    // For any State other than 0, mData is left as it was, yet the adapter step
                    // and onLoad below still run.
                    if (resultJson.getInt("State") == 0)
                    {
                    	if (currentPage == 1)
                    	{
                    		mData.clear();
                    	}
                    	String Obj=resultJson.getString("Obj");
                    	// The Obj value holds JSON with escaped quotes; removing every backslash
                    	// turns {\"pageCount\":3,…} into parseable {"pageCount":3,…}.
                    	JSONObject JObj = new JSONObject(Obj.replace("\\", ""));
                    	// Refreshed on each successful page so that onLoadMore compares against
                    	// the latest total.
                    	pageCount = JObj.getInt("pageCount");  
                    	JSONArray serList=new JSONArray(JObj.getString("orderList"));
                        // Each row map must contain goodsName to createTime, payStatus and id, because
                        // getView and the click handlers read these keys.
                        for (int i=0;i<serList.length();i++)
                        {
                            JSONObject temp = (JSONObject) serList.get(i);
                            Map<String , Object> item = new HashMap<String, Object>();
                            item.put("goodsName", temp.getString("goodsName"));//商品名称
                            item.put("acceptName", temp.getString("acceptName"));//客户姓名
                            item.put("payableAmount", temp.getString("payableAmount"));//应付金额
                            item.put("appointTime", temp.getString("appointTime"));//预约时间
                            item.put("createTime", temp.getString("orderCreateTime"));//创建时间
                            item.put("payStatus", temp.getString("payStatus"));//支付状态
                            item.put("id", temp.getString("orderId"));//订单编号
                            mData.add(item);
                        }
                        Log.v(LogTAG, JObj.toString());

                    }
                } catch (Exception e) {
                     Log.v(LogTAG, e.toString() + " -json解析出错");
                }
                // Page 1 binds a new adapter to the refilled list; for later pages the rows were
                // appended to the same list, so notifying is enough, e.g. page 2 rows appear after
                // the page 1 rows.
                if (currentPage == 1){//第一页时
                	mAdapter = new MyAdapter(getActivity(),mData);
                	mListView.setAdapter(mAdapter);
                }
                 else{//当前页数大于一是动态更新页面信息
                	 mAdapter.notifyDataSetChanged();
                }
                 Log.v("currentPage", currentPage + " ");
                 onLoad();
            }
            else {
            	Toast.makeText(getActivity(), "网络不给力啊，请再试试。。。",Toast.LENGTH_SHORT).show();
            	// The failed later page is asked for again on the next load-more.
            	if (currentPage > 1) currentPage--;
            	onLoad();
            }
        }
	}
	/*资源清理*/
	@Override
    public void onDestroyView() {
        // Cancelling here keeps a late reply from touching the list view after it is gone.
        if (mServiceProviderGetGoingOrderListTask != null&&mServiceProviderGetGoingOrderListTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            mServiceProviderGetGoingOrderListTask.cancel(true);
        }
        super.onDestroyView();
	}

	/**
	 * Reads rows straight from the list it was given, keyed by the names put into each row map,
	 * and wires the two tappable text views per row.
	 */
	public class MyAdapter extends BaseAdapter {

        /**ListView要显示的数据*/
		private  ArrayList<Map<String, Object>> mData = null;
        private LayoutInflater mInflater;

        /**
         * Keeps a reference to the caller's list rather than a copy, which is what lets the
         * fragment's appends show up.
         */
        public MyAdapter(Context context, ArrayList<Map<String, Object>> myData) {
            this.mInflater = LayoutInflater.from(context);
            if (myData!=null)
            {
            	this.mData =   myData;
            	this.notifyDataSetChanged();
            }
        }
        /**清空设备列表*/
        public void clearDeviceList(){
        	// Because the list is shared, this also empties the fragment's mData.
        	if (mData != null) mData.clear();
            //重新绘制
            this.notifyDataSetChanged();
        }
        @Override
        /**获取适配器中数据集中数据的个数*/
        public int getCount() {
            return mData.size();
        }

        @Override
        /**获取数据集中与指定索引对应的数据项*/
        public Object getItem(int position) {
            return null;
        }

        @Override
        /**获取指定行对应的ID*/
        public long getItemId(int position) {
            return 0;
        }

        @Override
        /***********************************
         * @param position 表示将显示的是第几行
         * @param convertView 是从布局文件中inflate来的布局
         * @param parent
         * @return 表示你将要设置显示的信息在哪个控件上
         ***********************************/
        public View getView(final int position, View convertView, ViewGroup parent) {
        	// Inflated views are reused by the list, so the holder caches the lookups and every
        	// field below is set again for each row.
        	ViewHolder holder = null;
        	
        	if (convertView == null) {
        		holder=new ViewHolder();
                convertView = mInflater.inflate(R.layout.mes22_listview, null);
                holder.goodsName = (TextView) convertView.findViewById(R.id.mes22_textView1);
                holder.acceptName = (TextView) convertView.findViewById(R.id.mes22_textView2);
                holder.payableAmount = (TextView) convertView.findViewById(R.id.mes22_textView9);
                holder.appointTime = (TextView) convertView.findViewById(R.id.mes22_textView8);
                holder.createTime = (TextView) convertView.findViewById(R.id.mes22_textView7);
                holder.payStatus = (TextView) convertView.findViewById(R.id.mes22_textView5);
                holder.detail = (TextView) convertView.findViewById(R.id.mes22_textView6);
                holder.mes22_LinearLayout = (LinearLayout) convertView.findViewById(R.id.mes22_LinearLayout);
                holder.mes22_LinearLayout1 = (LinearLayout) convertView.findViewById(R.id.mes22_LinearLayout1);
                holder.mes22_LinearLayout2 = (LinearLayout) convertView.findViewById(R.id.mes22_LinearLayout2);
                convertView.setTag(holder);
                
            } else {
            	holder = (ViewHolder)convertView.getTag();
            }

            holder.goodsName.setText((String)mData.get(position).get("goodsName"));
            holder.acceptName.setText((String)mData.get(position).get("acceptName"));
            holder.payableAmount.setText((String)mData.get(position).get("payableAmount"));
            holder.appointTime.setText((String)mData.get(position).get("appointTime"));
            holder.createTime.setText((String)mData.get(position).get("createTime"));
            holder.payStatus.setText(BC.getPayStatus((String) mData.get(position).get("payStatus")));//支付状态
            // Status "3" is the only value that flashes and the only one whose tap opens the
            // payment screen.
            if(mData.get(position).get("payStatus").toString().equals("3"))
            {
            	BC.startFlick(holder.payStatus);
            	holder.payStatus.setTextColor(MeS22Fragment.this.getResources().getColor(R.color.red));
            	holder.payStatus.setBackgroundResource(R.drawable.shape_text4);
            	// Later matching rows overwrite this; a tap on a status sets it to that row's.
            	twinkleText = holder.payStatus;
            }else
            {
            	// The recycled view may have been flashing for an earlier row, so the flashing is
            	// stopped and the plain style restored.
            	BC.stopFlick(holder.payStatus);
            	holder.payStatus.setTextColor(MeS22Fragment.this.getResources().getColor(R.color.red));
            	holder.payStatus.setBackgroundResource(R.drawable.shape_text);           	
            }
			
            // Both sections are made visible again first, since a recycled row may have had them
            // hidden by the grouping rules below.
            holder.mes22_LinearLayout1.setVisibility(android.view.View.VISIBLE);
            holder.mes22_LinearLayout2.setVisibility(android.view.View.VISIBLE);
            holder.mes22_LinearLayout.setBackgroundResource(R.drawable.mo_boder);
            // The first row never shows the second section.
            if(position == 0)
            {
            	holder.mes22_LinearLayout2.setVisibility(android.view.View.GONE);
            }
            holder.mes22_LinearLayout.setBackgroundResource(R.drawable.mo_boder_6);
            // A row with the same acceptName as the row above hides both header sections, so
            // consecutive orders of one customer appear as a single group.
            if(position>0 && position < mData.size() &&mData.get(position).get("acceptName").toString().equals(mData.get(position-1).get("acceptName").toString()))
            {
            	holder.mes22_LinearLayout1.setVisibility(android.view.View.GONE);
            	holder.mes22_LinearLayout2.setVisibility(android.view.View.GONE);
            	holder.mes22_LinearLayout.setBackgroundResource(R.drawable.mo_boder_6);
            }
            // Listeners are replaced on every call, because the captured position changes when a
            // view is reused for another row.
            holder.payStatus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The status is read again at tap time, so a row that no longer has status 3
					// does nothing.
					if(mData.get(position).get("payStatus").toString().equals("3") )
					{
						// Records the tapped view so that onActivityResult restyles this row
						// rather than the last flashing row drawn.
						twinkleText = (TextView) v;
						Intent intent = new Intent(getActivity(), MeS22_DPayOkActivity.class);
						intent.putExtra("acceptName", (String)mData.get(position).get("acceptName"));
						intent.putExtra("payableAmount", (String)mData.get(position).get("payableAmount"));
						intent.putExtra("orderId",  (String)mData.get(position).get("id")); 
						startActivityForResult(intent, 22);            
					}  																					
				}
			});
            
            holder.detail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes fixed flags isNewOrder "0" and isLook "1" with the row's status and
					// id; request code 22 makes its result go through the same handling as the
					// payment screen.
					Intent intent = new Intent(getActivity(), MeS21_DActivity.class);
					intent.putExtra("isNewOrder", "0");
					intent.putExtra("isLook", "1");
					intent.putExtra("payStatus", (String)mData.get(position).get("payStatus")); 
					intent.putExtra("orderId", (String)mData.get(position).get("id")); 
					startActivityForResult(intent, 22);     
				}
			});           
            
        return convertView;
        }
    }
	
	/**
	 * Holds the view lookups for one inflated row and is stored as that row's tag.
	 */
	public final class ViewHolder{
		public TextView goodsName;
		public TextView acceptName;
		public TextView payableAmount;
		public TextView appointTime;
		public TextView createTime;
		public TextView payStatus;
		public TextView detail;
		public LinearLayout mes22_LinearLayout;
		public LinearLayout mes22_LinearLayout1;
		public LinearLayout mes22_LinearLayout2;
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the call in onResume so the statistics service sees both the start and the
		// end of each visit to this fragment.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
