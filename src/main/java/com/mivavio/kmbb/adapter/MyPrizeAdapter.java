package com.mivavio.kmbb.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavio.kmbb.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的奖品适配器
 *
 */
public class MyPrizeAdapter extends BaseAdapter {
	/**
	 * Rows are maps keyed by "prize_name", "winning_date" and "prize_img_url".
	 */
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	
	private LayoutInflater mInflater;
	
	private Context context;

	public MyPrizeAdapter(Context context,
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
			convertView = mInflater.inflate(R.layout.my_prize_listview_item, null);
			holder.text1 = (TextView) convertView
					.findViewById(R.id.my_prize_listview_item_text);
			holder.img = (ImageView) convertView.findViewById(R.id.my_prize_item_img);
			holder.sDate = (TextView) convertView.findViewById(R.id.my_prize_item_s_date);
			holder.eDate = (TextView) convertView.findViewById(R.id.my_prize_item_e_date);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		
		holder.text1.setText((String) mData.get(position).get("prize_name"));
		holder.sDate.setText("中奖日期：" + getDate((String) mData.get(position).get("winning_date")));
		Log.v("tt", (String) mData.get(position).get("prize_img_url"));
		// Loads asynchronously. Picasso cancels any earlier request on the same recycled
		// ImageView, so an old prize image is not shown in the wrong row.
		Picasso.with(context).load((String) mData.get(position).get("prize_img_url")).into(holder.img);

		return convertView;
	}
	
	// "yyyy/M/d HH:mm:ss" -> "yyyy年M月d日"
	private String getDate(String date) {
		String [] d1 = date.substring(0, date.indexOf(" ")).split("/");
		String t = d1[0]+"年"+d1[1]+"月"+d1[2]+"日";
		Log.v("t", t);
		return t;
	}

	public final class ViewHolder {
		public TextView text1;
		public TextView sDate;
		public TextView eDate;
		public ImageView img;
	}

}
