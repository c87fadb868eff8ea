/*
 * Shows one page of service categories as an icon grid and opens ServiceNewActivity for the tapped
 * category. The page number travels from newInstance through the argument bundle into mNum in
 * onCreate. onCreateView then uses mNum both to fill data_list via getData and to choose the
 * category id in the click handler. Page 0 holds eight items and page 1 holds three, while other
 * values give an empty grid. goFind starts the activity with the chosen id and name and logs a
 * StatService event.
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

public class ServiceFragment extends Fragment {
	private GridView gridView;
	private SimpleAdapter sim_adapter;
	private List<Map<String, Object>> data_list;
	/**
	 * Each icon array pairs by index with its name array in getData. The cases in the click switch
	 * follow the same order, so reordering either array means updating the matching goFind call.
	 */
	private int[] sicon1 = { R.drawable.main_service_1, R.drawable.main_service_2,
			R.drawable.main_service_3, R.drawable.main_service_4,
			R.drawable.main_service_5, R.drawable.main_service_6,
			R.drawable.main_service_7, R.drawable.main_service_8, };
	private int[] sicon2 = { R.drawable.main_service_9,
			R.drawable.main_service_10,
			R.drawable.main_service_11
	};
	private String[] siconName1 = { "家居保洁", "家电维修", "电器保养", "门窗维修", "开锁换锁",
			"电工照明", "水暖卫浴", "房屋维修",};
	private String[] siconName2 = { "管道疏通", "防水补漏",
			"家具维修"};

	int mNum;

	/**
	 * Create a new instance of ServiceFragment, providing "num" as an
	 * argument.
	 */
	public static ServiceFragment newInstance(int num) {
		ServiceFragment f = new ServiceFragment();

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
		// Missing arguments default to page 1, the three-item page.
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
				// Any tap for which Baseclass.isFastDoubleClick returns true is ignored.
				if (!Baseclass.isFastDoubleClick()) {
					// Position indexes data_list. Page 0 position 5 calls goFind(12, "电工照明"), and
					// on page 1 positions 0 to 2 map to ids 10, 18 and 14, in grid order.
					switch (position) {
						case 0:

							if (mNum == 0) {
								goFind(32,"家居保洁");
							} else {
								goFind(10,"管道疏通");
							}
							break;
						case 1:
							if (mNum == 0) {
								goFind(11,"家电维修");
							} else {
								goFind(18,"防水补漏");
							}
							break;
						case 2:
							if (mNum == 0) {
								goFind(27,"电器保养");
							} else {
								goFind(14,"家具维修");
							}
							break;
						case 3:
							if (mNum == 0) {
								goFind(16,"门窗维修");
							}
							break;
						case 4:
							if (mNum == 0) {
								goFind(23,"开锁换锁");
							}
							break;
						case 5:
							if (mNum == 0) {
								goFind(12,"电工照明");
							}
							break;
						case 6:
							if (mNum == 0) {
								goFind(13,"水暖卫浴");
							}
							break;

						case 7:
							if (mNum == 0) {
								goFind(15,"房屋维修");
							}
							break;
					}
				}
			}
		});
		// The list is rebuilt for each view, so recreating the view after onDestroyView does not
		// leave getData appending onto the old items.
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
	 * Appends one map per icon with the keys "image" and "text", which must match the from array.
	 * An unknown page adds nothing and the list stays empty.
	 */
	public List<Map<String, Object>> getData(int which) {
		switch (which) {
			case 0:
				for (int i = 0; i < sicon1.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("image", sicon1[i]);
					map.put("text", siconName1[i]);
					data_list.add(map);
				}
				break;
			case 1:
				for (int i = 0; i < sicon2.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("image", sicon2[i]);
					map.put("text", siconName2[i]);
					data_list.add(map);
				}
				break;

		}
		return data_list;
	}

	/**
	 * Sends the id and name as the workCate and workCate_name extras. It then logs the StatService
	 * event "workCate" plus the id, for example "workCate12", labelled with the name and a count
	 * of 1.
	 */
	private void goFind(int workCate ,String workCateName) {
		Intent i = new Intent(getActivity(), ServiceNewActivity.class);
		i.putExtra("workCate", workCate);
		i.putExtra("workCate_name",workCateName);
		startActivity(i);
		// Called right after startActivity so that the push_left_in and push_left_out animations
		// apply to this transition.
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		StatService.onEvent(getActivity(), "workCate"+workCate, workCateName, 1);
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
