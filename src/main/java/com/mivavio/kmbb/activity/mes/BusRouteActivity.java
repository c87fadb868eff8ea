/*
 * Searches public-transit routes between two place names passed as extras, draws the first route
 * on a Baidu map and lets the user switch to any other returned route from a popup list. onCreate
 * builds the views, shows a progress dialog and calls huoqu to send the search. The result arrives
 * in onGetTransitRouteResult, which closes the dialog, keeps the route lines in list, builds their
 * labels in lines and the popup, and draws route 0. The more button toggles the popup, and both
 * its items and one_Textview clear the map and redraw a chosen route through
 * MyTransitRouteOverlay.
 */
package com.mivavio.kmbb.activity.mes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.R;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mobstat.StatService;

import java.util.List;

public class BusRouteActivity extends Activity implements BaiduMap.OnMapClickListener,
		OnGetRoutePlanResultListener, View.OnClickListener {

	MapView mMapView = null;
	private RoutePlanSearch mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	BaiduMap mBaidumap = null;
	/**
	 * Nothing in this class sets it to true, so both marker getters in MyTransitRouteOverlay
	 * return null.
	 */
	boolean useDefaultIcon = false;
	private String startAddress, endAddress;
	private TextView start, end;
	private LinearLayout moreBtn;
	private PopupWindow mPop;
	/**
	 * Route lines from the last successful search, null until then; onClick checks for null before
	 * redrawing.
	 */
	private List<TransitRouteLine> list;
	private TextView one;
	/**
	 * Used to size the popup and its drop-down offset in pixels.
	 */
	private int mScreenWidth;
	private ListView mPopListView;
	private ProgressDialog progressDialog;
	/**
	 * Popup labels, one per route, built from a fixed prefix and the qNum entry at the same index.
	 */
	private String[] lines = null;
	/**
	 * Twenty label suffixes, indexed by route position.
	 */
	private String[] qNum = { "\u9236\ufffd", "\u9236\ufffd", "\u9236\ufffd", "\u9236\ufffd", "\u9236\ufffd",
			"\u9236\ufffd", "\u9236\ufffd", "\u9236\ufffd", "\u9236\ufffd", "\u9236\ufffd", "\u9236\ufffd",
			"\u9236\ufffd", "\u9236\ufffd", "\u9236\ufffd", "\u9236\ufffd", "\u9236\ufffd", "\u9236\ufffd",
			"\u9236\ufffd", "\u9236\ufffd", "\u9236\ufffd" };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注意：请在使用setContentView前初始化SDK，否则会报错
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_bus_route);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaidumap = mMapView.getMap();
		mBaidumap.setOnMapClickListener(this);
		start = (TextView) findViewById(R.id.startEditText);
		end = (TextView) findViewById(R.id.endEditText);
		one = (TextView) findViewById(R.id.one_Textview);
		Intent intent = getIntent();
		startAddress = intent.getStringExtra("sAddress");
		endAddress = intent.getStringExtra("eAddress");
		start.setText(startAddress);
		end.setText(endAddress);
		one.setOnClickListener(this);

		moreBtn = (LinearLayout) findViewById(R.id.bus_more_btn);
		moreBtn.setOnClickListener(this);

		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		// 获取屏幕宽度（像素）
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();

		// The user cannot cancel this dialog. onGetTransitRouteResult dismisses it, so it stays
		// up until the search reports back (huoqu closes it when the search is not sent).
		progressDialog = new ProgressDialog(BusRouteActivity.this, R.style.dialog);
		// 去掉标题栏
		progressDialog.requestWindowFeature((Window.FEATURE_NO_TITLE));
		// 点击其他地方不消失
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("\u947e\u5cf0\u5f47\u74ba\ue21c\u568e\u6d93\ufffd");
		// 设置ProgressDialog 是否可以按退回键取消
		progressDialog.setCancelable(false);
		// The dialog is shown before huoqu, so it covers the whole wait for the search.
		progressDialog.show();
		huoqu();
	}

	/**
	 * Both nodes and the search itself use the same city string, with startAddress and endAddress
	 * matched as place names in it. transitSearch returns whether the request was sent, and the
	 * routes arrive in onGetTransitRouteResult. A request not sent gets no answer, so the dialog
	 * closes here.
	 */
	public void huoqu() {
		PlanNode stNode = PlanNode.withCityNameAndPlaceName("\u9a9e\u57ae\u7a9e", startAddress);
		PlanNode enNode = PlanNode.withCityNameAndPlaceName("\u9a9e\u57ae\u7a9e", endAddress);
		Boolean sent = mSearch.transitSearch((new TransitRoutePlanOption()).from(
				stNode).city("\u9a9e\u57ae\u7a9e").to(enNode));
		Log.v("huoqu", sent+"");
		if (!sent) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Releases the map view and the search module, and mSearch must not be used afterwards.
	 */
	protected void onDestroy() {

		super.onDestroy();
		mMapView.onDestroy();
		mSearch.destroy();
	}

	protected void onResume() {
		super.onResume();
		// Map rendering follows the activity lifecycle through these forwarded calls.
		mMapView.onResume();

		StatService.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		mMapView.onPause();

		StatService.onPause(this);
	}

	@Override
	public void onMapClick(LatLng point) {
		// Tapping the map closes any open info window.
		mBaidumap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		// Returning false leaves POI taps unhandled.
		return false;
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {

	}

	/**
	 * Draws one transit route; its start and end markers come from icon_st and icon_en only when
	 * useDefaultIcon is true.
	 */
	private class MyTransitRouteOverlay extends TransitRouteOverlay {

		public MyTransitRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		Log.v("TransitRouteResult", result.toString());
		// Dismissing first closes the dialog on every outcome. An error shows a toast, and an
		// ambiguous-address error stops there.
		progressDialog.dismiss();
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(BusRouteActivity.this, "\u93b6\u8fa8\u74d1\u951b\u5c7e\u6e6d\u93b5\u60e7\u57cc\u7f01\u64b4\u7049", Toast.LENGTH_SHORT).show();
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {

			MyTransitRouteOverlay mOverlay = new MyTransitRouteOverlay(
					mBaidumap);
			mBaidumap.setOnMarkerClickListener(mOverlay);
			// The route lines are kept in list so the popup and one_Textview can redraw any of
			// them later.
			list = result.getRouteLines();
			lines = new String[result.getRouteLines().size()];
			// initPopupWindow runs before the loop fills lines, but the adapter wraps this same
			// array, so it shows the labels filled in below.
			initPopupWindow();
			for (int i = 0; i < lines.length; i++) {
				// For example, route 2 gets the prefix followed by qNum[2].
				lines[i] = "\u93c2\u89c4\ue50d" + qNum[i];
			}
			// Route 0 is drawn first, and choices from the popup or one_Textview replace it.
			mOverlay.setData(result.getRouteLines().get(0));
			mOverlay.addToMap();
			mOverlay.zoomToSpan();

		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {

	}

	/**
	 * Builds a new popup after each successful result and does nothing while lines is null. The
	 * width is mScreenWidth / 2 * 95 / 120 in integer steps, so a 1080-pixel screen gives 540 * 95
	 * / 120 = 427.
	 */
	public void initPopupWindow() {
		if (lines != null) {

			View contentView = LayoutInflater.from(BusRouteActivity.this).inflate(
					R.layout.more_popupwindow, null);
			mPop = new PopupWindow(contentView, mScreenWidth / 2 * 95 / 120,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Outside touches are passed to the popup, so tapping elsewhere can close it.
			mPop.setOutsideTouchable(true);
			mPopListView = (ListView) contentView
					.findViewById(R.id.morePopWindowListView);
			mPopListView.setAdapter(new ArrayAdapter<String>(BusRouteActivity.this,
					R.layout.more_listview_item, lines));
			mPopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 选择ListView中某一选项时将PopWindow消失
					mBaidumap.clear();
					TransitRouteOverlay routeOverlay = new MyTransitRouteOverlay(mBaidumap);
					mBaidumap.setOnMarkerClickListener(routeOverlay);
					routeOverlay.setData(list
							.get(position));
					routeOverlay.addToMap();
					routeOverlay.zoomToSpan();
					mPop.dismiss();
				}
			});

		}
	}

	@Override
	public void onClick(View v) {
		if (!Baseclass.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.bus_more_btn:
				// The button toggles the popup: it closes when showing and opens only once lines
				// exists.
				if (mPop != null && mPop.isShowing()) {
					mPop.dismiss();
				} else {
					if (lines != null) {
						// The x offset is mScreenWidth / 4 * 25 / 120, so 1080 gives 270 * 25 /
						// 120 = 56 pixels, and y is 10 pixels.
						mPop.showAsDropDown(moreBtn, mScreenWidth / 4 * 25 / 120,
								10);
					}
				}
				break;
			case R.id.one_Textview:
				// 路线结果尚未返回时不处理
				if (list == null) {
					break;
				}
				// Redraws route 0, replacing any route picked from the popup.
				mBaidumap.clear();
				TransitRouteOverlay overlay = new MyTransitRouteOverlay(
						mBaidumap);

				mBaidumap.setOnMarkerClickListener(overlay);
				overlay.setData(list.get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
				break;

			default:
				break;
			}
		}

	}
}
