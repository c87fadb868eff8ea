/*
 * Fills a list view with rows built from a list of string-keyed maps. Each row shows the map's
 * "title" and "begin_time" and carries a red dot badge on the row layout. getView inflates a row
 * only when no recycled view is given, caches its child views in a ViewHolder stored as the view's
 * tag, and then rebinds text and badge state for the requested position. The badge is hidden when
 * "isBadge" equals "1" and shown otherwise.
 */
package com.mivavio.kmbb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivavio.kmbb.R;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 重要信息适配器
 *
 */
public class ImportantMsgAdapter extends BaseAdapter {
	/**
	 * Rows to display. Every map must hold a non-null "isBadge", because getView calls equals on
	 * it.
	 */
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	
	private LayoutInflater mInflater;

	private String[] msgString = {
		""
	};
	private Context context;

	/**
	 * Keeps the caller's list reference rather than a copy, so changes to that list appear once
	 * the list view refreshes. The context is kept for creating a BadgeView per inflated row.
	 */
	public ImportantMsgAdapter(Context context,
			ArrayList<Map<String, Object>> mData) {
		// 根据context上下文加载布局
		this.mInflater = LayoutInflater.from(context);
		this.mData = mData;
		this.context = context;
	}

	@Override
	public int getCount() {
		// How many items are in the data set represented by this Adapter
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Get the data item associated with the specified position in the data
		// set
		return mData.get(position);
	}

	/**
	 * The id is just the position, so ids are not stable when rows are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		// Get the row id associated with the specified position in the list
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Make sure we have a view to work with to recycle(加载item.xml作为一个view对象)
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.important_msg_listview_item, null);
			holder.data1 = (TextView) convertView
					.findViewById(R.id.important_msg_listview_item_title);
			holder.data2 = (TextView) convertView
					.findViewById(R.id.important_msg_listview_item_date);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.important_msg_listview_item_layout);
			
			//BadgeView初始化,设置参数
			holder.badgeView = new BadgeView(context,holder.layout);
			// One badge is attached to each inflated row layout and is reused along with that row.
			holder.badgeView.setBadgePosition(1);
			holder.badgeView.setTextColor(Color.WHITE);
			holder.badgeView.setBadgeBackgroundColor(Color.RED);
			holder.badgeView.setTextSize(9);
			//小圆点距离父view的位置
			holder.badgeView.setBadgeMargin(0,0);
			
			// This only affects the badge's initial state. The binding below explicitly shows or
			// hides it for every position.
			holder.badgeView.toggle();
			
			convertView.setTag(holder);
		} else {
			// A recycled row reuses the holder stored at creation, so findViewById is not
			// repeated.
			holder = (ViewHolder) convertView.getTag();

		}
		
		holder.data1.setText((String) mData.get(position).get("title"));
		holder.data2.setText((String) mData.get(position).get("begin_time"));
		// A single space as the text makes the badge draw as a plain dot rather than a count.
		holder.badgeView.setText(" ");
		// Both branches must run on every bind because recycled rows keep the previous position's
		// badge state. For example, a view hidden for an "isBadge" = "1" row becomes visible again
		// when it is reused for a "0" row.
		if(mData.get(position).get("isBadge").equals("1")){
			Log.v("适配", position+"");
			holder.badgeView.hide();
		}else{
			holder.badgeView.show();
		}

		return convertView;
	}

	public final class ViewHolder {
		public TextView data1;
		public TextView data2;
		public RelativeLayout layout;
		public BadgeView badgeView;
	}

}
