/*
 * Lists a string array as one text row per entry, reusing recycled rows and using the position as
 * the item id.
 */
package com.mivavio.kmbb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivavio.kmbb.R;

/**
 * 下拉选项适配器: one text cell per item (service lists and the pop-up grids).
 */
public class PopupWindowAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * The array is held by reference and its length fixes the row count, so entries replaced in
	 * place show after a refresh, while a null array makes getCount throw.
	 */
	private String[] mItem;

	public PopupWindowAdapter(Context context, String[] item) {
		this.mInflater = LayoutInflater.from(context);
		this.mItem = item;
	}

	@Override
	public int getCount() {
		return mItem.length;
	}

	@Override
	public Object getItem(int position) {
		return mItem[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.popup_window_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.popup_window_item_text);
		text.setText(mItem[position]);
		return convertView;
	}
}
