/*
 * Shows one page of installation categories as an icon grid and opens ServiceNewActivity for the
 * tapped category. newInstance puts the page number into the argument bundle, and onCreate copies
 * it into mNum. onCreateView then uses mNum both to fill data_list through getData and to pick the
 * category in the click handler. Page 0 shows eight items, page 1 shows two, and any other value
 * leaves the grid empty. Each accepted tap goes through goFind, which starts the activity and logs
 * a StatService event.
 */
package com.mivavio.kmbb.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.activity.ServiceNewActivity;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstallFragment extends Fragment {
	private GridView gridView;
	private SimpleAdapter sim_adapter;
	private List<Map<String, Object>> data_list;
	/**
	 * Icons and labels are paired by index in getData, and the click switch relies on the same
	 * order. Reordering one array means reordering the other and the matching case too.
	 */
	private int[] sicon1 = { R.drawable.main_instal_1, R.drawable.main_instal_2,
			R.drawable.main_instal_3, R.drawable.main_instal_4,
			R.drawable.main_instal_5, R.drawable.main_instal_6,
			R.drawable.main_instal_7, R.drawable.main_instal_8, };
	private int[] sicon2 = { R.drawable.main_instal_9,
			R.drawable.main_instal_10,
	};
	private String[] siconName1 = { "电器安装", "家具安装", "洁具安装", "灯具安装", "锁具安装",
			"门窗安装", "五金挂件", "天花吊顶"};
	private String[] siconName2 = { "石膏线安装", "沐浴玻璃",
	};

	int mNum;

	/**
	 * Create a new instance of InstallFragment, providing "num" as an
	 * argument.
	 */
	public static InstallFragment newInstance(int num) {
		InstallFragment f = new InstallFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);

		f.setArguments(args);

		return f;
	}

	/**
	 * When creating, retrieve this instance's number from its arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the fragment falls back to page 1, the two-item page.
		mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		System.out.println("mNum Fragment create =" + mNum);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("onCreateView = ");
		View v = inflater.inflate(R.layout.main_service, container, false);
		gridView = (GridView) v.findViewById(R.id.main_gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
									int position, long id) {
				// Taps for which Baseclass.isFastDoubleClick returns true are ignored.
				if (!Baseclass.isFastDoubleClick()) {
					// Position indexes data_list. For example, page 0 position 3 calls goFind(34,
					// "灯具安装"), while on page 1 only positions 0 and 1 lead anywhere.
					switch (position) {
						case 0:

							if (mNum == 0) {
								goFind(36,"电器安装");
							} else {
								goFind(42,"石膏线安装");
							}
							break;
						case 1:
							if (mNum == 0) {
								goFind(38,"家具安装");
							} else {
								goFind(37,"沐浴玻璃");
							}
							break;
						case 2:
							if (mNum == 0) {
								goFind(35,"洁具安装");
							}
							break;
						case 3:
							if (mNum == 0) {
								goFind(34,"灯具安装");
							}
							break;
						case 4:
							if (mNum == 0) {
								goFind(39,"锁具安装");
							}
							break;
						case 5:
							if (mNum == 0) {
								goFind(40,"门窗安装");
							}
							break;
						case 6:
							if (mNum == 0) {
								goFind(41,"五金挂件");
							}
							break;

						case 7:
							if (mNum == 0) {
								goFind(43,"天花吊顶");
							}
							break;
					}
				}
			}
		});
		// Creating a new list each time the view is built stops getData from appending a second
		// copy of the items when the view is recreated after onDestroyView.
		data_list = new ArrayList<>();
		getData(mNum);
		String[] from = { "image", "text" };
		int[] to = { R.id.image, R.id.text };
		sim_adapter = new SimpleAdapter(getActivity(), data_list,
				R.layout.main_service_item, from, to);
		gridView.setAdapter(sim_adapter);
		return v;
	}

	/**
	 * Passes the category id and name as the workCate and workCate_name extras. It then logs the
	 * event "workCate" plus the id, for example "workCate34", with the name as its label and a
	 * count of 1.
	 */
	private void goFind(int workCate ,String workCateName) {
		Intent i = new Intent(getActivity(), ServiceNewActivity.class);
		i.putExtra("workCate", workCate);
		i.putExtra("workCate_name", workCateName);
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		StatService.onEvent(getActivity(), "workCate"+workCate, workCateName, 1);
	}

	/**
	 * Appends to data_list rather than replacing it, so it must run once per fresh list. The keys
	 * "image" and "text" must match the adapter's from array.
	 */
	public List<Map<String, Object>> getData(int which) {
		switch (which) {
			case 0:
				for (int i = 0; i < sicon1.length; i++) {
					Map<String, Object> map = new HashMap<>();
					map.put("image", sicon1[i]);
					map.put("text", siconName1[i]);
					data_list.add(map);
				}
				break;
			case 1:
				for (int i = 0; i < sicon2.length; i++) {
					Map<String, Object> map = new HashMap<>();
					map.put("image", sicon2[i]);
					map.put("text", siconName2[i]);
					data_list.add(map);
				}
				break;

		}
		return data_list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		System.out.println("onActivityCreated = ");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		System.out.println(mNum + "mNumDestory");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}
}
