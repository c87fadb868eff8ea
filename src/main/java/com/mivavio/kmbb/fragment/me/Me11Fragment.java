/*
 * Shows the member's service cart as a paged pull-to-refresh list, where each entry can be ordered
 * or deleted. onCreateView shows a blocking progress dialog and calls onRefresh. onRefresh and
 * onLoadMore each run MemberGetGoodsCarListTask for currentPage, and its onPostExecute parses the
 * reply into mData and binds or refreshes MyAdapter. MyAdapter holds the same list object as the
 * fragment, so rows the fragment adds or clears appear after notifyDataSetChanged or a new
 * adapter. A row's delete button confirms and then runs MemberDelServiceFromCarTask, whose success
 * starts a fresh page-1 load.
 */
package com.mivavio.kmbb.fragment.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.mivavio.kmbb.activity.LoginAndRegditActivity;
import com.mivavio.kmbb.activity.service.mys.S_OrderActivity;
import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Me11Fragment extends Fragment implements IXListViewListener {
	private XListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Every request goes through userHS with a service file, a method name and a JSON body, and
	 * its reply string is parsed here.
	 */
	private BaseHttp BH = new BaseHttp();
	/**
	 * Rows are maps keyed imgURL, data0 to data4, unit and id; this same list object is handed to
	 * MyAdapter, so it is cleared and refilled in place rather than replaced.
	 */
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();// 总共负载的所有数据
	/**
	 * pageCount comes from the last successful reply and stays 0 until then; currentPage is the
	 * 1-based page the list task asks for.
	 */
	private int pageCount = 0, currentPage = 0;
	private ProgressDialog progressDialog;
	private Data data;
	/**
	 * Written by the list task on its worker thread and parsed again in onPostExecute; the delete
	 * task keeps its reply in a local variable instead.
	 */
	private String responseData = null;
	/**
	 * Each task field holds only the latest run, and a new run cancels the one still going.
	 */
	private MemberGetGoodsCarListTask mMemberGetGoodsCarListTask;
	private MemberDelServiceFromCarTask mMemberDelServiceFromCarTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me11, container, false);
		// The application object supplies the member id sent with both requests.
		data = (Data) getActivity().getApplication();
		mListView = (XListView) view.findViewById(R.id.ME11_listView1);
		// 启用刷新和加载选项
		mListView.setPullLoadEnable(true);
		// 设置监听器，当刷新和加载时候需要处理
		mListView.setXListViewListener(this);

		currentPage++;
		// The dialog is shown only here, before the first load, and each list task's onPostExecute
		// dismisses it.
		progressDialog = new ProgressDialog(getActivity(), R.style.dialog);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("获取数据中···");
		progressDialog.setCancelable(false);
		progressDialog.show();
		onRefresh();
		return view;
	}

	/************************************** 后台获取数据 ******************************************/

	/**
	 * 停止刷新和加载
	 */
	private void onLoad() {
		// Called after every finished list request, success or not, so the pull header and load
		// footer do not keep spinning.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/**
	 * 该方法会在刷新的时候执行，所以我们知道了刷新的时候执行这里就可以了。
	 */
	@Override
	public void onRefresh() {
		// Back to page 1 so onPostExecute clears mData and binds a new adapter instead of
		// appending.
		currentPage = 1;
		if (mMemberGetGoodsCarListTask != null
				&& mMemberGetGoodsCarListTask.getStatus() != Status.FINISHED) {
			// Cancelling lets the newer request win; a cancelled AsyncTask gets onCancelled
			// instead of onPostExecute, so its reply is not applied.
			mMemberGetGoodsCarListTask.cancel(true);
		}
		mMemberGetGoodsCarListTask = new MemberGetGoodsCarListTask();
		mMemberGetGoodsCarListTask.execute();
	}

	/**
	 * 
	 * 该方法会在加载更多的时候执行。
	 */
	@Override
	public void onLoadMore() {
		// 这边需要加载之后的数据
		currentPage = currentPage + 1;

		// currentPage is raised before the check and is not lowered when it passes pageCount, so
		// each further pull raises it again until onRefresh resets it to 1. A failed fetch gives
		// its page back.
		if (currentPage <= pageCount) {

			if (mMemberGetGoodsCarListTask != null
					&& mMemberGetGoodsCarListTask.getStatus() != Status.FINISHED) {
				mMemberGetGoodsCarListTask.cancel(true);
			}
			mMemberGetGoodsCarListTask = new MemberGetGoodsCarListTask();
			mMemberGetGoodsCarListTask.execute();
		} else {// 没有更多资料了，告诉用户停止刷新了
			// Reached once currentPage passes pageCount, e.g. pageCount 2 and currentPage now 3,
			// and also before any reply arrives, while pageCount is still 0.
			Toast.makeText(getActivity(), "没有更多资料了", Toast.LENGTH_SHORT).show();
			onLoad();
		}

	}

	/***********************************************************************************************/
	/**
	 * 网络获取数据
	 */
	private class MemberGetGoodsCarListTask extends
			AsyncTask<String, String, String> {
		final String LogTAG = "MemberGetGoodsCarListTask";

		/**
		 * 异步线程网络请求开始
		 */
		@Override
		protected String doInBackground(String... params) {

			StringBuilder content = null;
			try {

				try {
					// json 写入数据
					JSONObject dataKey = new JSONObject();
					// The body is {"id": member id, "pageIndex": page}; currentPage is read on the
					// worker thread at send time.
					dataKey.put("id", data.getid());
					dataKey.put("pageIndex", currentPage);

					content = new StringBuilder(String.valueOf(dataKey));
				} catch (Exception e) {
					Log.v(LogTAG, e.toString() + "json写入出错");
					return "1";
				}

				Log.v(LogTAG, "content=" + content);
				responseData = BH.userHS("Member.svc",
						"MemberGetGoodsCarList", content.toString());

				try {
					// Returns "3" for State 3 and "1" for a reply that is not a JSON object; every
					// other State goes on to yield "2", leaving the parsing to onPostExecute.
					int currentState = new JSONObject(responseData)
							.getInt("State");
					if (currentState == 3)
						return "3";
				} catch (JSONException e) {
					e.printStackTrace();
					return "1";
				}

				if (isCancelled()) {

				} else {
					if (responseData.equals("false")) {
						Log.v(LogTAG, "content=" + content + "BaseHttp.userH错"
								+ "responseData=" + responseData);
						return "1";
					} else {

						return "2";

					}

				}
			} catch (NullPointerException e) {

				e.printStackTrace();
				return "1";

			}

			return null;
		}

		/**
		 * 异步线程网络请求结束
		 */
		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if (isCancelled()) {

			} else {
				// Result codes: "3" means the login must be renewed, "1" a failed request, and
				// anything else a reply to parse.
				if (result.equals("3")) {
					Toast.makeText(getActivity(), "请重新登录！", Toast.LENGTH_LONG)
							.show();
					// 跳转到登陆界面
					Intent intent = new Intent(getActivity(),
							LoginAndRegditActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					onLoad();
				} else {
					if (result.equals("1")) {
						// The page that failed is asked for again by the next load-more.
						if (currentPage > 1) {
							currentPage--;
						}
						Toast.makeText(getActivity(), "网络不给力啊，请再试试。。。",
								Toast.LENGTH_SHORT).show();
						onLoad();
					} else {
						JSONObject resultJson;
						try {
							resultJson = new JSONObject(responseData);
							// Page 1 replaces the list's contents, later pages append to it.
							if (currentPage == 1) {
								mData.clear();
							}
							// Any State other than 0 adds no rows, so on page 1 the list ends up
							// empty.
							if (resultJson.getInt("State") == 0) {
								String Obj = resultJson.getString("Obj");
								// All backslashes are stripped from the Obj text before it is
								// parsed, so escaped text such as {\"pageCount\":2} becomes
								// {"pageCount":2}.
								JSONObject JObj = new JSONObject(Obj.replace(
										"\\", ""));
								JSONArray goodsrList = new JSONArray(
										JObj.getString("goodsList"));
								// Updated on each successful page; onLoadMore compares currentPage
								// against it.
								pageCount = JObj.getInt("pageCount");

								for (int i = 0; i < goodsrList.length(); i++) { 
									JSONObject temp = (JSONObject) goodsrList
											.get(i);
									Map<String, Object> item = new HashMap<String, Object>();
									item.put("imgURL", temp.getString("picUrl"));
									item.put("data0",
											temp.getString("trueName"));
									item.put("data1",
											temp.getString("serviceName"));
									item.put("data2", temp.getString("price"));
									item.put("data3",
											temp.getString("providerId"));
									item.put("data4", temp.getString("remark"));
									item.put("unit", temp.getString("unit"));
									item.put("id", temp.getString("id"));

									// A missing field throws inside the loop and ends it, keeping
									// the rows already added.
									mData.add(item);
								}
								Log.v(LogTAG, JObj.toString());
							}

						} catch (Exception e) {
							Log.v(LogTAG, e.toString() + " -json解析出错");
						}

						// Runs even when parsing failed, so the list shows whatever mData holds;
						// page 1 gets a fresh adapter over the same list object, later pages only
						// notify.
						if (currentPage == 1) {
							mAdapter = new MyAdapter(getActivity(), mData);
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
						Log.v("currentPage", currentPage + " ");
						onLoad();
					}
				}
			}
		}

	}

	/**
	 * Holds one row's looked-up views; getView stores it as the row view's tag so a recycled row
	 * reuses it instead of searching again.
	 */
	public final class ViewHolder {
		public ImageView imgURL;
		public TextView data0;
		public TextView data1;
		public TextView data2;
		public TextView data3;
		public LinearLayout me11_LinearLayout1;
		public LinearLayout me11_LinearLayout2;
		public TextView data4;
		public TextView data5;
		public Button viewBtn1;
		public Button viewBtn2;
	}

	/**
	 * The list passed in is kept by reference, so fragment changes show after
	 * notifyDataSetChanged; getItem and getItemId carry no row data, and click handlers read mData
	 * by position instead.
	 */
	public class MyAdapter extends BaseAdapter {
		private ArrayList<Map<String, Object>> mData = null;
		private LayoutInflater mInflater;

		public MyAdapter(Context context, ArrayList<Map<String, Object>> myData) {
			// 根据context上下文加载布局
			this.mInflater = LayoutInflater.from(context);
			if (myData != null) {
				mData = myData;
				notifyDataSetChanged();
			}
		}

		/**
		 * Clears the shared list, so the fragment's mData is emptied too.
		 */
		public void clearDeviceList() {
			if (mData != null) {
				mData.clear();
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// how many items are in the data set represented by this Adapter.
			return mData.size();// mData是一个List<Map<String, Object>
		}

		@Override
		public Object getItem(int arg0) {
			// get the data item associated with the specified position in the
			// data set.

			return null;
		}

		@Override
		public long getItemId(int arg0) {
			// get the row id associated with the specified position in the list.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// get a View that displays the data at the specified position in
			// the data set.

			ViewHolder holder = null;
			if (convertView == null) {
				// 获得ViewHolder对象
				holder = new ViewHolder();
				// 导入布局并赋值给convertview
				convertView = mInflater.inflate(R.layout.me11_listview, null);
				holder.imgURL = (ImageView) convertView
						.findViewById(R.id.me11_imageView1);
				holder.data0 = (TextView) convertView
						.findViewById(R.id.me11_textView1);
				holder.data1 = (TextView) convertView
						.findViewById(R.id.me11_textView3);
				holder.data2 = (TextView) convertView
						.findViewById(R.id.me11_textView5);
				holder.data3 = (TextView) convertView
						.findViewById(R.id.me11_textView6);
				holder.viewBtn1 = (Button) convertView
						.findViewById(R.id.me11_button1);
				holder.viewBtn2 = (Button) convertView
						.findViewById(R.id.me11_button2);
				holder.me11_LinearLayout1 = (LinearLayout) convertView
						.findViewById(R.id.me11_LinearLayout1);
				holder.me11_LinearLayout2 = (LinearLayout) convertView
						.findViewById(R.id.me11_LinearLayout2);
				// 为view设置标签
				convertView.setTag(holder);
			} else {
				// 取出holder
				holder = (ViewHolder) convertView.getTag();
			}
			// Picasso loads the image off the main thread; bg_image shows while it loads and if it
			// fails.
			Picasso.with(getActivity()).load((String) mData.get(position).get("imgURL")).placeholder(R.drawable.bg_image).error(R.drawable.bg_image)
					.into(holder.imgURL);
			holder.data0.setText((String) mData.get(position).get("data0"));
			holder.data1.setText((String) mData.get(position).get("data1"));
			// Price and unit are joined, e.g. price "20" and unit "h" show "20/h".
			holder.data2.setText((String) mData.get(position).get("data2")
					+ "/" + mData.get(position).get("unit"));
			holder.data3.setText((String) mData.get(position).get("data4"));

			// Both layouts are reset first because a recycled row may still have them hidden from
			// its previous position.
			holder.me11_LinearLayout1.setVisibility(View.VISIBLE);
			holder.me11_LinearLayout2.setVisibility(View.VISIBLE);
			if (position == 0) {
				holder.me11_LinearLayout2.setVisibility(View.GONE);
			}
			// Consecutive rows with equal data0 form a group whose header shows only on its first
			// row: for data0 values A, A, B, row 0 hides only layout 2, row 1 hides both, and row
			// 2 shows both.
			if (position > 0 && position < mData.size()) {
				if (mData.get(position).get("data0").toString()
						.equals(mData.get(position - 1).get("data0").toString())) {
					holder.me11_LinearLayout1.setVisibility(View.GONE);
					holder.me11_LinearLayout2.setVisibility(View.GONE);
				}
			}

			// The listener is set again on every bind so it captures this row's position; a click
			// acts only while Baseclass.isFastDoubleClick returns false.
			holder.viewBtn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (!Baseclass.isFastDoubleClick()) {
						Intent intent = new Intent(getActivity(),
								S_OrderActivity.class);
						intent.putExtra("service_name", (String) mData.get(
								position).get("data1"));
						intent.putExtra("price", (String) mData.get(position)
								.get("data2"));
						intent.putExtra("serviceId",
								(String) mData.get(position).get("id"));
						intent.putExtra("S_id", (String) mData.get(position)
								.get("data3"));
						intent.putExtra("unit",
								(String) mData.get(position).get("unit"));
						// Request code 3; the extras carry this row's service name, price, id,
						// provider id from data3 and unit.
						startActivityForResult(intent, 3);
					}
				}
			});
			holder.viewBtn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// 点击删除按钮，删除当前项
					if (!Baseclass.isFastDoubleClick()) {
						// The row's service is read here on the main thread, while position still
						// names the row that was tapped, and handed to the delete task.
						final String goods = (String) mData.get(position).get("id");
						Dialog alertDialog = new AlertDialog.Builder(
								getActivity())
								.setMessage("您确定删除该条服务吗？")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												// A delete still running is cancelled before the new
												// one starts, so only the latest result is shown.
												if (mMemberDelServiceFromCarTask != null
														&& mMemberDelServiceFromCarTask
																.getStatus() != Status.FINISHED) {

													mMemberDelServiceFromCarTask
															.cancel(true);
												}
												mMemberDelServiceFromCarTask = new MemberDelServiceFromCarTask();
												mMemberDelServiceFromCarTask
														.execute(goods);
												Log.v("viewBtn2", "删除");
											}
										})
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).create();
						alertDialog.show();

					}

				}
			});

			return convertView;
		}

	}

	/**
	 * 删除购物车内服务
	 */
	private class MemberDelServiceFromCarTask extends
			AsyncTask<String, String, String> {

		/**
		 * 异步线程网络请求开始
		 */
		@Override
		protected String doInBackground(String... params) {

			StringBuilder content = null;
			try {

				try {
					// json 写入数据
					JSONObject dataKey = new JSONObject();
					dataKey.put("id", data.getid());
					// The body pairs the member id with the chosen row's service id as "goods".
					dataKey.put("goods", params[0]);

					content = new StringBuilder(String.valueOf(dataKey));
				} catch (Exception e) {
					Log.v("MemberDelServiceFromCarTask", e.toString()
							+ "json写入出错");
					return "1";
				}

				Log.v("MemberDelServiceFromCarTask", "content=" + content);
				String responseData = BH.userHS("Member.svc",
						"MemberDelServiceFromCar", content.toString());
				// A cancelled task returns here without parsing the reply.
				if (isCancelled()) {

					return null;
				} else {
					if (responseData.equals("false")) {
						Log.v("MemberDelServiceFromCarTask", "content="
								+ content + "BaseHttp.userH错" + "responseData="
								+ responseData);
						return "1";
					} else {
						try {
							JSONObject resultJson = new JSONObject(responseData);
							if (resultJson.getInt("State") == 0) {
								Log.v("MemberDelServiceFromCarTask",
										resultJson.toString());
							}
							// The server's Msg text becomes the result and is shown as a toast;
							// only "1" counts as failure, so a non-zero State with a message still
							// reloads the list.
							return resultJson.getString("Msg");

						} catch (Exception e) {
							Log.v("MemberDelServiceFromCarTask",
									e.toString() + " -json解析出错");
							return "1";
						}
					}
				}
			} catch (NullPointerException e) {

				e.printStackTrace();
				try {
					return "1";
				} catch (NullPointerException e1) {
					e1.printStackTrace();
				}

			}

			return null;
		}

		/**
		 * 异步线程网络请求结束
		 */
		@Override
		protected void onPostExecute(String result) {
			if (isCancelled()) {

			} else {
				if (!result.equals("1")) {
					Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT)
							.show();
					// Reloading from page 1 resets currentPage and rebuilds the list from the
					// server's new contents.
					onRefresh();
				} else {
					Toast.makeText(getActivity(), "网络不给力啊，请再试试。。。",
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	/******************** 统计时长 ***************************/
	@Override
	public void onDestroyView() {

		// The list request is interrupted because its result would touch views that are gone.
		if (mMemberGetGoodsCarListTask != null
				&& mMemberGetGoodsCarListTask.getStatus() != Status.FINISHED) {
			mMemberGetGoodsCarListTask.cancel(true);
		}
		// A delete already sent still reaches the server; only its result is dropped.
		if (mMemberDelServiceFromCarTask != null
				&& mMemberDelServiceFromCarTask.getStatus() != Status.FINISHED) {
			mMemberDelServiceFromCarTask.cancel(false);
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// StatService.onResume and onPause mark the start and end of this screen's visit for the
		// statistics library and must stay paired.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

}
