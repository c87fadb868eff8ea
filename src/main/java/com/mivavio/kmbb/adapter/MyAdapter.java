/*
 * Binds rating and comment records, each held as a map, into rows of the mes3_listview layout:
 * time, contents, name, reply time, reply contents and star rating. The isMember flag chooses
 * where the name goes. With 0 it goes into data3. With 1 it goes into data5 with "的回复：" appended,
 * and data3 is cleared. Anonymous names are masked to their first character followed by stars. The
 * reply time and reply block are hidden when "isReply" is "false".
 */
package com.mivavio.kmbb.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivavio.kmbb.R;

import java.util.ArrayList;
import java.util.Map;

public class MyAdapter extends BaseAdapter {
	/**
	 * Each map needs a non-null "point" that parses as a float and a non-null "isReply". It also
	 * needs a non-null "isAnonymous" when isMember is 0 or 1, because equals or toString is called
	 * on these.
	 */
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private LayoutInflater mInflater;
	// 0代表非会员页面，1代表会员页面
	private int isMember;

	/**
	 * This constructor leaves mData as the empty list and isMember as 0, so the adapter reports
	 * zero rows.
	 */
	public MyAdapter(Context context) {
		// 根据context上下文加载布局
		this.mInflater = LayoutInflater.from(context);
	}

	public MyAdapter(Context context, ArrayList<Map<String, Object>> mData,
			int isMember) {
		// 根据context上下文加载布局
		this.mInflater = LayoutInflater.from(context);
		this.mData = mData;
		// Only 0 and 1 are handled in getView. Any other value writes neither data3 nor data5.
		this.isMember = isMember;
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

			convertView = mInflater.inflate(R.layout.mes3_listview, null);
			holder.data1 = (TextView) convertView
					.findViewById(R.id.MES3_textView1);
			holder.data2 = (TextView) convertView
					.findViewById(R.id.MES3_textView2);
			holder.data3 = (TextView) convertView
					.findViewById(R.id.MES3_textView3);
			holder.data4 = (TextView) convertView
					.findViewById(R.id.MES3_textView4);
			holder.data5 = (TextView) convertView
					.findViewById(R.id.MES3_textView5);
			holder.data6 = (TextView) convertView
					.findViewById(R.id.MES3_textView6);

			holder.MES3_RelativeLayout1 = (LinearLayout) convertView
					.findViewById(R.id.MES3_RelativeLayout1);
			holder.MES3_LinearLayout = (LinearLayout) convertView
					.findViewById(R.id.MES3_LinearLayout);

			holder.MES3_ratingBar = (RatingBar) convertView
					.findViewById(R.id.MES3_ratingBar);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		holder.data1.setText((String) mData.get(position).get("commentTime"));
		holder.data2.setText((String) mData.get(position).get("contents"));
		if (isMember == 0) {
			if (mData.get(position).get("isAnonymous").equals("true")) {

				String n = (String) mData.get(position).get("name");
				// Masking keeps the first character and adds one star per remaining character, so
				// "abc" becomes "a**" and a one-character name is left unchanged. An empty name
				// throws StringIndexOutOfBoundsException at charAt(0).
				String nChang = n.charAt(0) + "";
				for (int i = 0; i < n.length() - 1; i++) {
					nChang += "*";
				}
				holder.data3.setText(nChang);
			} else {
				Log.v("我的评价", mData.get(position).get("isAnonymous")
						.toString());
				holder.data3.setText((String) mData.get(position).get("name"));
			}
		} else {
			if (isMember == 1) {
				if (mData.get(position).get("isAnonymous").equals("true")) {

					String n = (String) mData.get(position).get("name");
					String nChang = n.charAt(0) + "";
					for (int i = 0; i < n.length() - 1; i++) {
						nChang += "*";
					}
					holder.data5.setText(nChang + "的回复：");

				} else {
					Log.v("我的评价", mData.get(position).get("isAnonymous")
							.toString());
					holder.data5.setText((String) mData.get(position).get(
							"name")
							+ "的回复：");
				}
				// In member mode the name is shown in data5, so data3 is emptied to avoid a stale
				// name on recycled rows.
				holder.data3.setText("");
			}

		}

		holder.data4.setText((String) mData.get(position).get("replyTime"));
		holder.data6.setText((String) mData.get(position).get("replyContents"));
		// The value goes through toString before parseFloat, so either a number or a numeric
		// string works. For example, "4.5" becomes a rating of 4.5, while non-numeric text throws
		// NumberFormatException.
		holder.MES3_ratingBar.setRating(Float.parseFloat(mData.get(position)
				.get("point").toString()));

		// Visibility is reset to VISIBLE first so a recycled view hidden for a non-reply row
		// reappears for a row that has a reply.
		holder.data4.setVisibility(View.VISIBLE);
		holder.MES3_RelativeLayout1.setVisibility(View.VISIBLE);
		// Only the exact string "false" hides the reply parts. Any other value leaves them
		// visible.
		if (mData.get(position).get("isReply").toString().equals("false")) {
			holder.data4.setVisibility(View.GONE);
			holder.MES3_RelativeLayout1.setVisibility(View.GONE);
		}

		return convertView;
	}

	public final class ViewHolder {
		public TextView data1;
		public TextView data2;
		public TextView data3;
		public LinearLayout MES3_RelativeLayout1;
		public TextView data4;
		public LinearLayout MES3_LinearLayout;
		public TextView data5;
		public TextView data6;
		public RatingBar MES3_ratingBar;
	}

}
