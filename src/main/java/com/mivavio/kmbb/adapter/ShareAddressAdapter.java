/*
 * Shows an array of district names, one text row each, with a holder tag caching each row's
 * TextView so recycled rows skip the view lookup.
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
 * 所在地区列表适配器：每行一个区的名称
 *
 */
public class ShareAddressAdapter extends BaseAdapter {

	private String[] district;

	private LayoutInflater mInflater;

	public ShareAddressAdapter(Context context, String[] district) {
		// 根据context上下文加载布局
		this.mInflater = LayoutInflater.from(context);
		this.district = district;
	}

	@Override
	public int getCount() {
		return district.length;
	}

	@Override
	public Object getItem(int position) {
		return district[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Because the row is inflated with no parent, the layout parameters on the row's XML
			// root are not applied.
			convertView = mInflater.inflate(R.layout.share_address_listview_item, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.share_address_listview_item_text);
			convertView.setTag(holder);
		} else {
			// Every row this adapter inflates gets a holder tag, so a recycled row from this list
			// always has one.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(district[position]);
		return convertView;
	}

	public final class ViewHolder {
		public TextView name;
	}

}
