/*
 * Shows the member's in-progress orders in a paged, pull-to-refresh XListView and lets each one be
 * cancelled or opened in MeOrderDActivity. onRefresh and onLoadMore set currentPage and start
 * MemberGetGogingOrderListTask. That task posts the member id and page index to Member.svc and
 * parses the reply into mData, the list of row maps that MyAdapter reads by reference. A confirmed
 * cancel runs MemberDelGoingOrderTask, which toasts the server's message and then calls onRefresh
 * to reload from page one. Each start cancels the unfinished task of the same kind, and
 * onDestroyView cancels both.
 */
package com.mivavio.kmbb.fragment.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.activity.me.MeOrderDActivity;
import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Me12Fragment extends Fragment implements XListView.IXListViewListener {
	private XListView mListView;
	private MyAdapter mAdapter;
	private Data mydata;
	private BaseHttp BH = new BaseHttp();
	/**
	 * One map per order row, keyed imgURL, data0 to data5, isReceive, payStatus and id. MyAdapter
	 * holds this same list object, so rows appended here only need notifyDataSetChanged.
	 */
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	/**
	 * pageCount is the total page count from the last successful reply and stays 0 until one
	 * arrives. currentPage is the 1-based page last requested.
	 */
	private int pageCount = 0;
	private int currentPage = 0;
	/**
	 * Written by the list task's background thread and read by its onPostExecute; the delete task
	 * keeps its reply in a local variable instead.
	 */
	private String responseData = null;
	private MemberGetGogingOrderListTask mMemberGetGogingOrderListTask;
	private MemberDelGoingOrderTask mMemberDelGoingOrderTask;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_me11, container,
				false);
		mydata = (Data) getActivity().getApplication();

		mListView = (XListView) rootView.findViewById(R.id.ME11_listView1);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// onRefresh resets currentPage to 1 anyway, so the first request is for page one.
		currentPage++;
		onRefresh();
		return rootView;
	}

	/**
	 * Stops both the refresh and load-more spinners and stamps the refresh time; every finished or
	 * refused load calls it so the header and footer don't stay busy.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		// Cancelling an unfinished task first means AsyncTask skips its onPostExecute, so an older
		// reply can't land in mData after the new request.
		if (mMemberGetGogingOrderListTask != null
				&& mMemberGetGogingOrderListTask.getStatus() != AsyncTask.Status.FINISHED) {
			mMemberGetGogingOrderListTask.cancel(true);
		}
		mMemberGetGogingOrderListTask = new MemberGetGogingOrderListTask();
		mMemberGetGogingOrderListTask.execute();
	}

	@Override
	public void onLoadMore() {
		// Example: with pageCount 3 and currentPage 3, the increment gives 4, which exceeds 3, so
		// no request is made and the no-more-data toast shows.
		currentPage++;
		if (currentPage <= pageCount) {
			if (mMemberGetGogingOrderListTask != null
					&& mMemberGetGogingOrderListTask.getStatus() != AsyncTask.Status.FINISHED) {
				mMemberGetGogingOrderListTask.cancel(true);
			}
			mMemberGetGogingOrderListTask = new MemberGetGogingOrderListTask();
			mMemberGetGogingOrderListTask.execute();
		} else {
			Toast.makeText(getActivity(), "没有更多资料了", Toast.LENGTH_SHORT)
					.show();
			onLoad();
		}
	}

	private class MemberGetGogingOrderListTask extends
			AsyncTask<String, String, String> {
		final String LogTAG = "MemberGetGogingOrderListTask";

		@Override
		protected void onPostExecute(String Msg) {
			if (!isCancelled()) {
				// Msg is "2" after a reply was stored and "1" on any failure in doInBackground.
				if (!Msg.equals("1")) {
					JSONObject JObj, temp;
					JSONArray orderList;
					try {
						JObj = new JSONObject(responseData);
						// Clearing only for page one makes a refresh replace the rows while later
						// pages append. It runs before State is checked, so a refresh answered
						// with a nonzero State leaves the list empty.
						if (currentPage == 1)
							mData.clear();
						if (JObj.getInt("State") == 0) {
							String Obj = JObj.getString("Obj");
							// Obj carries the order data as JSON text inside a string; dropping
							// the backslashes lets it be parsed as an object.
							JObj = new JSONObject(Obj.replace("\\", ""));// 去除"\"
							orderList = new JSONArray(
									JObj.getString("orderList"));
							pageCount = JObj.getInt("pageCount");
							for (int i = 0; i < orderList.length(); i++) {
								temp = (JSONObject) orderList.get(i);
								Map<String, Object> item = new HashMap<String, Object>();
								item.put("imgURL", temp.getString("picUrl"));
								item.put("data0",
										temp.getString("providerName"));
								item.put("data1", temp.getString("goodName"));
								item.put("data2",
										temp.getString("payableAmount"));
								// data3 holds orderId, which the cancel button and the status link
								// send. data5 and id both hold orderNo, and only data5 is
								// displayed.
								item.put("data3", temp.getString("orderId"));
								item.put("data4",
										temp.getString("orderCreateTime"));
								item.put("data5", temp.getString("orderNo"));
								item.put("isReceive",
										temp.getString("isReceive"));
								item.put("payStatus",
										temp.getString("payStatus"));
								item.put("id", temp.getString("orderNo"));
								mData.add(item);
							}
							Log.v(LogTAG, JObj.toString());
						}
					} catch (Exception e) {
						// A parse error is only logged; the code below still builds or notifies
						// the adapter with whatever rows were added before the error.
						Log.v(LogTAG, e.toString() + " -json解析出错");
					}
					// Page one gets a new adapter over mData, while later pages only notify the
					// existing one, which relies on a page-one reply having created it.
					if (currentPage == 1) {
						mAdapter = new MyAdapter(getActivity(), mData);
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
					Log.v("currentPage", currentPage + " ");
					onLoad();
				} else {
					// The page that failed is asked for again by the next load-more.
					if (currentPage > 1)
						currentPage--;
					Toast.makeText(getActivity(), "网络不给力啊，请再试试。。。",
							Toast.LENGTH_SHORT).show();
					onLoad();
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject JObjKey = new JSONObject();
				try {
					JObjKey.put("id", mydata.getid());
					JObjKey.put("pageIndex", currentPage);
				} catch (Exception e) {
					Log.v(LogTAG, e.toString() + "json写入出错");
					return "1";
				}
				final String content = JObjKey.toString();
				Log.v(LogTAG, "content=" + content);
				// userHS runs synchronously on this background thread. A reply of "false" means
				// the call failed, and a null reply throws NullPointerException at equals, which
				// is caught below and yields "1".
				responseData = BH.userHS("Member.svc",
						"MemberGetGogingOrderList", content);
				// A cancelled task returns null; AsyncTask does not run onPostExecute for it, so
				// that null Msg is never compared.
				if (isCancelled())
					return null;
				else {
					if (responseData.equals("false")) {
						Log.v(LogTAG, "content=" + content + "BaseHttp.userH错"
								+ "responseData=" + responseData);
						return "1";
					}
				}
				return "2";
			} catch (NullPointerException e) {
				try {
					e.printStackTrace();
				} catch (NullPointerException e1) {
					return "1";
				}
			}
			return "1";
		}
	}

	private class MemberDelGoingOrderTask extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String Msg) {
			if (!isCancelled()) {
				if (!Msg.equals("1")) {
					Toast.makeText(getActivity(), Msg, Toast.LENGTH_SHORT)
							.show();
					// Reloading from page one makes the list reflect the server's state after the
					// cancel.
					onRefresh();
				} else
					Toast.makeText(getActivity(), "网络不给力啊，请再试试。。。",
							Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject JObjKey = new JSONObject();
				try {
					JObjKey.put("id", mydata.getid());
					// The order id was read on the main thread when the row was tapped.
					JObjKey.put("orderId", params[0]);
				} catch (Exception e) {
					Log.v("MemberDelGoingOrderTask", e.toString() + "json写入出错");
					return "1";
				}
				final String content = JObjKey.toString();
				Log.v("MemberDelGoingOrderTask", "content=" + content);
				String responseData = BH.userHS("Member.svc",
						"MemberDelGoingOrder", content);
				if (isCancelled())
					return null;
				else {
					if (responseData.equals("false")) {
						Log.v("MemberDelGoingOrderTask", "content=" + content
								+ "BaseHttp.userH错" + "responseData="
								+ responseData);
						return "1";
					}
				}
				try {
					// The server's Msg is returned whatever State is, so the toast shows its text
					// for both success and refusal. A reply that fails to parse falls through to
					// "1".
					JObjKey = new JSONObject(responseData);
					if (JObjKey.getInt("State") == 0)
						Log.v("MemberDelGoingOrderTask", JObjKey.toString());
					return JObjKey.getString("Msg");
				} catch (Exception e) {
					Log.v("MemberDelGoingOrderTask", e.toString()
							+ " -json解析出错");
				}
			} catch (NullPointerException e) {
				try {
					e.printStackTrace();
				} catch (NullPointerException e1) {
					return "1";
				}
			}
			return "1";
		}
	}

	// 数据适配
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<Map<String, Object>> mData = null;

		/**
		 * The caller's list object is kept rather than copied, so changes made through the
		 * fragment's mData appear after notifyDataSetChanged.
		 */
		public MyAdapter(Context context, ArrayList<Map<String, Object>> myData) {
			mInflater = LayoutInflater.from(context);
			if (myData != null) {
				mData = myData;
				this.notifyDataSetChanged();
			}
		}

		/**
		 * Because the list is shared, this also empties the fragment's mData.
		 */
		public void clearDeviceList() {
			if (mData != null)
				mData.clear();
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled: a new view is inflated and its children are looked up once, then
			// the ViewHolder tag spares later lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.me12_listview, null);
				holder.imgURL = (ImageView) convertView
						.findViewById(R.id.me12_imageView1);
				holder.data0 = (TextView) convertView
						.findViewById(R.id.me12_textView1);
				holder.data1 = (TextView) convertView
						.findViewById(R.id.me12_textView3);
				holder.data2 = (TextView) convertView
						.findViewById(R.id.me12_textView5);
				holder.data4 = (TextView) convertView
						.findViewById(R.id.me12_textView7);
				holder.data5 = (TextView) convertView
						.findViewById(R.id.me12_textView8);
				holder.viewBtn2 = (Button) convertView
						.findViewById(R.id.me12_button2);
				holder.me12_LinearLayout1 = (LinearLayout) convertView
						.findViewById(R.id.me12_LinearLayout1);
				holder.me12_LinearLayout2 = (LinearLayout) convertView
						.findViewById(R.id.me12_LinearLayout2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 为各个对象设置内容
			Picasso.with(getActivity())
					.load((String) mData.get(position).get("imgURL"))
					.placeholder(R.drawable.bg_image).error(R.drawable.bg_image)
					.into(holder.imgURL);
			holder.data0.setText((String) mData.get(position).get("data0"));
			holder.data1.setText((String) mData.get(position).get("data1"));
			holder.data2.setText((String) mData.get(position).get("data2")
					+ "元");
			holder.data5.setText((String) mData.get(position).get("data5"));

			// 待确定字样颜色
			holder.data4.setText("待确定");
			holder.data4.setTextColor(getResources().getColor(R.color.red));
			holder.data4.setBackgroundResource(R.drawable.shape_text);
			// 待结算字样颜色
			if (mData.get(position).get("isReceive").toString()
					.equals("true")) {
				holder.data4.setText("未结算");
				// 已结算字样颜色
				if (mData.get(position).get("payStatus").toString()
						.equals("1")) {
					holder.data4.setText("已结算");
					holder.data4.setTextColor(getResources().getColor(
							R.color.green));
					holder.data4.setBackgroundResource(R.drawable.shape_text2);
				}
			}

			// Both layouts are reset to visible for the same recycling reason, then hidden to
			// group rows by provider. Example with data0 values A, A, B: row 0 hides only layout
			// 2, row 1 hides both because it repeats A, and row 2 shows both.
			holder.me12_LinearLayout1.setVisibility(View.VISIBLE);
			holder.me12_LinearLayout2.setVisibility(View.VISIBLE);
			if (position == 0) {
				holder.me12_LinearLayout2.setVisibility(View.GONE);
			}
			if (position > 0 && position < mData.size()
					&& mData.get(position).get("data0").toString()
							.equals(mData.get(position - 1).get("data0").toString())) {
				holder.me12_LinearLayout1.setVisibility(View.GONE);
				holder.me12_LinearLayout2.setVisibility(View.GONE);
			}
			// 按钮添加事件
			holder.viewBtn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (Baseclass.isFastDoubleClick())
						return;
					// The order is read now, while position still names the tapped row; a
					// refresh may change mData before the delete task runs.
					final String orderId = (String) mData.get(position).get("data3");
					Dialog alertDialog = new AlertDialog.Builder(
							getActivity())
							.setMessage("您确定取消该订单吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Only one delete request runs at a time; an
											// unfinished earlier one is cancelled so its toast and
											// refresh are skipped.
											if (mMemberDelGoingOrderTask != null
													&& mMemberDelGoingOrderTask
															.getStatus() != AsyncTask.Status.FINISHED) {
												mMemberDelGoingOrderTask
														.cancel(true);
											}
											mMemberDelGoingOrderTask = new MemberDelGoingOrderTask();
											mMemberDelGoingOrderTask
													.execute(orderId);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create();
					alertDialog.show();
				}
			});

			// The status label also links to MeOrderDActivity, passing the row's orderId and
			// starting it with request code 1.
			holder.data4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (Baseclass.isFastDoubleClick())
						return;
					Intent BTNIntent = new Intent(getActivity(),
							MeOrderDActivity.class);
					BTNIntent.putExtra("orderId", (String) mData.get(position).get(
							"data3"));
					startActivityForResult(BTNIntent, 1);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds one row's child views; orderId (data3) has no view because it is only sent, never
	 * shown.
	 */
	public final class ViewHolder {
		public ImageView imgURL;
		public TextView data0;
		public TextView data1;
		public TextView data2;
		public TextView data4;
		public TextView data5;
		public Button viewBtn2;
		public LinearLayout me12_LinearLayout1;
		public LinearLayout me12_LinearLayout2;
	}

	@Override
	public void onDestroyView() {
		// Cancelling both tasks keeps their onPostExecute, which uses mListView and getActivity(),
		// from running after the view is gone.
		if (mMemberGetGogingOrderListTask != null
				&& mMemberGetGogingOrderListTask.getStatus() != AsyncTask.Status.FINISHED) {
			mMemberGetGogingOrderListTask.cancel(true);
		}
		if (mMemberDelGoingOrderTask != null
				&& mMemberDelGoingOrderTask.getStatus() != AsyncTask.Status.FINISHED) {
			mMemberDelGoingOrderTask.cancel(true);
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this); // Fragment记录时长
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this); // Fragment记录时长
	}
}
