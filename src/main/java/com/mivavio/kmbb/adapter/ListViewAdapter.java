/*
 * Backs an expandable list of skill groups, each child row a check box, and keeps the app_ids of
 * checked skills in the order they were checked. The constructor seeds that list from a
 * comma-joined string, each child row reads the list to set its box and updates it on user clicks,
 * and callers read the result through getCheckedChildren. Group and child ids are plain positions,
 * so they are not stable across data changes.
 */
package com.mivavio.kmbb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivavio.kmbb.R;
import com.mivavio.kmbb.entity.ChildrenItem;
import com.mivavio.kmbb.entity.GroupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 技能选择适配器: skill groups with a check box for each skill under them. The skills named in
 * the comma-joined app_id list given to the constructor start checked.
 */
public class ListViewAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private List<GroupItem> dataList;
	// 已选中的技能app_id，按选中的先后顺序
	private List<String> checkedChildren = new ArrayList<String>();

	public ListViewAdapter(Context context, List<GroupItem> dataList, String checked) {
		this.mInflater = LayoutInflater.from(context);
		this.dataList = dataList;
		// Null, empty and the literal text null all mean nothing is checked; parts are trimmed and
		// blanks and repeats dropped, so " 3, 5,,3" yields [3, 5].
		if (checked != null && !checked.equals("") && !checked.equals("null")) {
			for (String app_id : checked.split(",")) {
				String id = app_id.trim();
				if (!id.equals("") && !checkedChildren.contains(id)) {
					checkedChildren.add(id);
				}
			}
		}
	}

	/** 选中的技能app_id */
	public List<String> getCheckedChildren() {
		// Returns the adapter's own list, not a copy, so later clicks keep changing what the
		// caller holds.
		return checkedChildren;
	}

	@Override
	public int getGroupCount() {
		return dataList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each GroupItem must carry a non-null children list, or this count and the child lookups
		// throw.
		return dataList.get(groupPosition).getChildren().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dataList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return dataList.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.skills_group_item, parent, false);
		}
		GroupItem group = dataList.get(groupPosition);
		TextView name = (TextView) convertView.findViewById(R.id.skills_group_name);
		TextView description = (TextView) convertView.findViewById(R.id.skills_group_description);
		name.setText(group.getName());
		description.setText(group.getDescription());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.skills_child_item, parent, false);
		}
		final ChildrenItem child = dataList.get(groupPosition).getChildren().get(childPosition);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.skills_child_checkBox);
		TextView description = (TextView) convertView.findViewById(R.id.skills_child_description);
		checkBox.setText(child.getName());
		description.setText(child.getDescription());
		// 复用的行先设好状态再设监听，监听只记录用户的点击
		checkBox.setOnClickListener(null);
		// A recycled row may have shown another skill, so the box state is set again from the
		// checked list every time a row is bound.
		checkBox.setChecked(checkedChildren.contains(child.getAppId()));
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A CheckBox has already toggled when its click listener runs, so isChecked
				// reports the new state.
				if (((CheckBox) v).isChecked()) {
					// This guard keeps each app_id in the list at most once, so the single remove
					// below clears it fully.
					if (!checkedChildren.contains(child.getAppId())) {
						checkedChildren.add(child.getAppId());
					}
				} else {
					checkedChildren.remove(child.getAppId());
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
