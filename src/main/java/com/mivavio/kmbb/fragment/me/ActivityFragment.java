/*
 * Shows a paged list of activity banners fetched from the server, with pull-to-refresh and
 * load-more through XListView. onCreateView shows a blocking progress dialog and calls onRefresh,
 * which starts GetActivityListTAsk for page 1; onLoadMore moves currentPage forward and fetches
 * while it stays within the pageCount from the last response. Each response is turned into maps
 * appended to mData, the list shared by the adapter and the detail task. Tapping a row runs
 * GetOneActivityDetailTAsk for that row's id and, for one case, opens LuckDrawActivity.
 */
package com.mivavio.kmbb.fragment.me;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.activity.LoginAndRegditActivity;
import com.mivavio.kmbb.activity.LuckDrawActivity;
import com.mivavio.kmbb.entity.GetActivitiesListResult;
import com.mivavio.kmbb.entity.GetOneActivityDetailResult;
import com.mivavio.kmbb.services.GetActivitiesList;
import com.mivavio.kmbb.services.GetOneActivityDetail;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.maxwin.view.XListView;

/**
 * 我的→活动
 */
public class ActivityFragment extends Fragment implements XListView.IXListViewListener {
	private XListView fragment_activity_listview;
	private ActivityFragmentAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * Total pages from the latest list response, written in doInBackground; it starts at 0, so a
	 * load-more before any response only shows the no-more toast.
	 */
	private int pageCount = 0;
	/**
	 * Page number sent in the list request; onRefresh sets it to 1 and onLoadMore increments it
	 * before checking it against pageCount.
	 */
	private int currentPage = 0;
	private ActionBarActivity meActivity;
	private BaseHttp BH = new BaseHttp();
	/**
	 * Rows with keys activity_name, activity_banner_url and id; the adapter holds this same list,
	 * so edits appear after notifyDataSetChanged.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * The last list task started; refresh and load-more cancel it if unfinished, so a stale page
	 * does not reach onPostExecute.
	 */
	private GetActivityListTAsk mGetActivitiesListTAsk;

	public ActivityFragment(ActionBarActivity meActivity) {
		this.meActivity = meActivity;
	}

	/** The system re-creates the fragment with this one; onCreateView then sets meActivity. */
	public ActivityFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_activity_listview,
				container, false);
		// Taken from the host so the no-argument constructor path works too.
		meActivity = (ActionBarActivity) getActivity();
		fragment_activity_listview = (XListView) view
				.findViewById(R.id.fragment_activity_listview);
		currentPage++;
		// Not cancelable by touch or back; only the list task's onPostExecute dismisses it.
		progressDialog = new ProgressDialog(getActivity(),
				R.style.dialog);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("获取数据中···");
		progressDialog.setCancelable(false);
		progressDialog.show();

		onRefresh();
		fragment_activity_listview
				.setPullLoadEnable(true);
		// From here on, pull gestures call onRefresh and onLoadMore on this fragment.
		fragment_activity_listview.setXListViewListener(this);
		listViewItemClickLisner();
		return view;
	}

	@Override
	public void onRefresh() {
		// Page 1 makes onPostExecute clear mData and bind a fresh adapter instead of appending.
		currentPage = 1;
		if (mGetActivitiesListTAsk != null) {
			if (mGetActivitiesListTAsk.getStatus() != Status.FINISHED) {
				mGetActivitiesListTAsk.cancel(true);
			}
		}
		mGetActivitiesListTAsk = new GetActivityListTAsk();
		mGetActivitiesListTAsk.execute();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the check: with pageCount 3 and currentPage 3, it becomes 4, fails 4
		// <= 3 and shows the toast.
		currentPage++;
		if (currentPage <= pageCount) {
			if (mGetActivitiesListTAsk != null) {
				if (mGetActivitiesListTAsk.getStatus() != Status.FINISHED) {
					mGetActivitiesListTAsk.cancel(true);
				}
			}
			mGetActivitiesListTAsk = new GetActivityListTAsk();
			mGetActivitiesListTAsk.execute();
		} else {
			Toast.makeText(getActivity(), "没有更多资料了", Toast.LENGTH_SHORT)
					.show();
			// Stops the header and footer spinners even though no request was made.
			onLoad();
		}

	}

	/**
	 * 停止刷新
	 */
	private void onLoad() {
		// Called at the end of each list result so the pull indicators reset.
		fragment_activity_listview.stopRefresh();
		fragment_activity_listview.stopLoadMore();
		fragment_activity_listview.setRefreshTime("刚刚");
	}

	private class ActivityFragmentAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<Map<String, Object>> myData;
		private Context mContext;

		public ActivityFragmentAdapter(Context context,
				ArrayList<Map<String, Object>> myData) {
			this.mContext = context;
			this.myData = myData;
			notifyDataSetChanged();

		}

		/**
		 * Clears the list shared with the fragment, so mData empties too.
		 */
		public void clearDeviceList() {
			if (myData != null) {
				myData.clear();
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return myData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map; the click handler reads mData
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			mInflater = LayoutInflater.from(mContext);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.fragment_activity_listitem, null);
				viewHolder.activity_image = (ImageView) convertView
						.findViewById(R.id.activity_image);
				viewHolder.fragment_activity_layout = (RelativeLayout) convertView
						.findViewById(R.id.fragment_activity_layout);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Only the banner image is bound per row; Picasso loads the URL stored by the list
			// task.
			Picasso.with(getActivity())
					.load(myData.get(position).get("activity_banner_url")
							.toString()).into(viewHolder.activity_image);

			return convertView;
		}
	}

	/**
	 * 获取活动列表异步TASk
	 */
	private class GetActivityListTAsk extends
			AsyncTask<String, String, GetActivitiesListResult> {

		@Override
		protected GetActivitiesListResult doInBackground(String... params) {
			GetActivitiesList getLsit = new GetActivitiesList();
			// The request body is built from currentPage as read on the worker thread.
			String content = getLsit.writeContent(currentPage);
			String responData = BH.urerHSByGet("GetActivityList", "Activity",
					content);
			GetActivitiesListResult getActivitiesListResult = getLsit.getResult(responData);
			// Updated here off the main thread, then read by onLoadMore.
			pageCount = getActivitiesListResult.pageCount;
			return getActivitiesListResult;
		}

		@Override
		protected void onPostExecute(GetActivitiesListResult result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// 1001 opens the login screen, but the code below still runs on that result; 9020
			// shows the server message and returns before the list is touched.
			if (result.ValidState == 1001) {
				Toast.makeText(getActivity(), "请重新登录！", Toast.LENGTH_LONG)
						.show();
				Intent intent = new Intent(getActivity(),
						LoginAndRegditActivity.class);
				startActivity(intent);
			} else if (result.ValidState == 9020) {
				Toast.makeText(getActivity(), result.ResponseMsg,
						Toast.LENGTH_LONG).show();
				Log.v("aa", "aaaaa");
				return;

			}

			// Clearing before appending makes a refresh replace the rows rather than duplicate
			// them.
			if (currentPage == 1) {
				mData.clear();
			}
			if (result.getActivitylist != null
					&& result.getActivitylist.size() != 0) {

				for (int i = 0; i < result.getActivitylist.size(); i++) {
					Map<String, Object> mapItme = new HashMap<String, Object>();
					mapItme.put("activity_name",
							result.getActivitylist.get(i).activity_name);
					mapItme.put("activity_banner_url",
							result.getActivitylist.get(i).activity_banner_url);
					mapItme.put("id", result.getActivitylist.get(i).id);
					mData.add(mapItme);
				}

				// Page 1 binds a new adapter over mData; later pages only notify the existing one,
				// which must already exist from an earlier page 1.
				if (currentPage == 1) {
					adapter = new ActivityFragmentAdapter(getActivity(), mData);
					fragment_activity_listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

			}
			// A null list gets the network toast; an empty but non-null list changes nothing on
			// screen.
			if (result.getActivitylist == null) {
				Toast.makeText(meActivity,
						"网络不给力啊,请再试试!", Toast.LENGTH_SHORT).show();
			}
			onLoad();
		}
	}

	/**
	 * Cached in each row view's tag so getView skips findViewById on recycled rows.
	 */
	public final class ViewHolder {
		public ImageView activity_image;
		public RelativeLayout fragment_activity_layout;
		public TextView is_over;
		public TextView activity;
	}

	private void listViewItemClickLisner() {
		fragment_activity_listview
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Baseclass.isFastDoubleClick filters rapid repeat taps so only one detail
						// request and dialog start.
						if (!Baseclass.isFastDoubleClick()) {
							// Replaces the shared progressDialog field, which the detail task's
							// onPostExecute dismisses.
							progressDialog = new ProgressDialog(getActivity(),
									R.style.dialog);
							progressDialog
									.requestWindowFeature(Window.FEATURE_NO_TITLE);
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.setMessage("获取数据中···");
							progressDialog.setCancelable(false);
							progressDialog.show();
							// the list's header view takes position 0
							GetOneActivityDetailTAsk mActivityDetailTAsk = new GetOneActivityDetailTAsk(
									position-1);
							mActivityDetailTAsk.execute();
						}
					}
				});
	}

	private class GetOneActivityDetailTAsk extends
			AsyncTask<String, String, GetOneActivityDetailResult> {
		private int position;

		public GetOneActivityDetailTAsk(int position) {
			this.position = position;
		}

		@Override
		protected GetOneActivityDetailResult doInBackground(String... params) {
			GetOneActivityDetail detail = new GetOneActivityDetail();
			GetOneActivityDetailResult detailResult = new GetOneActivityDetailResult();
			// With no rows, no request is made and the empty result built above is returned.
			if (mData != null && mData.size() != 0) {
				// The id was stored by the list task; the cast requires it to be an Integer.
				int activityId = (Integer) mData.get(position).get("id");
				String content = detail.writeContent(activityId);
				String responDate = BH.urerHSByGet("GetOneActivityDetail",
						"Activity", content);
				detailResult = detail.getResult(responDate);
			}

			return detailResult;

		}

		@Override
		protected void onPostExecute(GetOneActivityDetailResult result) {
			progressDialog.dismiss();
			// 1001 opens login; 200 with activityId 1 opens LuckDrawActivity with the image URL;
			// any other result only dismisses the dialog.
			if (result.ValidState == 1001) {
				Toast.makeText(getActivity(), "请重新登录！", Toast.LENGTH_LONG)
						.show();
				Intent intent = new Intent(getActivity(),
						LoginAndRegditActivity.class);
				startActivity(intent);
			} else if (result.ValidState == 200 && result.activityId == 1) {
				Intent intent = new Intent(getActivity(),
						LuckDrawActivity.class);
				intent.putExtra("activity_img_url", result.activity_img_url);
				startActivity(intent);
			}
			super.onPostExecute(result);
		}
	}
}
