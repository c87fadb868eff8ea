/*
 * Lists search results by service name, colouring every occurrence of the current search text in
 * red. The caller sets the text with setSearchText and then refreshes the list, and getView
 * rebuilds the spans on each bind from the name and that text.
 */
package com.mivavio.kmbb.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivavio.kmbb.R;
import com.mivavio.kmbb.entity.GetSearchServicesResultinfo;

import java.util.List;

/**
 * 搜索结果适配器: shows each service name with the searched text in red. The list is the
 * caller's own, so its changes show after notifyDataSetChanged().
 */
public class SearchAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<GetSearchServicesResultinfo> mData;
	private String searchText = "";

	public SearchAdapter(Context context, List<GetSearchServicesResultinfo> mData) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.mData = mData;
	}

	/**
	 * 设置要高亮的搜索词
	 */
	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_listview_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.search_listview_item_name);
		String serviceName = mData.get(position).serviceName;
		SpannableString text = new SpannableString(serviceName);
		// An empty search text matches at every index with zero length, so such text is skipped
		// and the name shows plain.
		if (searchText != null && !searchText.equals("")) {
			int start = serviceName.indexOf(searchText);
			while (start != -1) {
				// A new span object is made for each match, because one span instance can cover
				// only one range.
				text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)),
						start, start + searchText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The next search starts just after the current match, so matches never overlap:
				// in aaa, searching aa colours only the first two letters.
				start = serviceName.indexOf(searchText, start + searchText.length());
			}
		}
		name.setText(text);
		return convertView;
	}
}
