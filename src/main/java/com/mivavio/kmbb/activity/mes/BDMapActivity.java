/*
 * Shows a navigation map and, once the device location is known, asks the Baidu navigation SDK to
 * plan a route from the current street to a destination passed in the Intent. onCreate reads the
 * destination and starts periodic location updates. MyLocationListener stores each fix in
 * mlatitude, mlongitude and maddress, and on the first fix that carries a street it calls
 * launchNavigator. Route results from either the observer or the launch callback fill
 * mRoutePlanModel, which startNavi needs before it opens BNavigatorActivity. The bus button
 * instead hands the current and destination addresses to BusRouteActivity.
 */
package com.mivavio.kmbb.activity.mes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.routeplan.BNRoutePlaner;
import com.baidu.navisdk.comapi.routeplan.IRouteResultObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.datastruct.RoutePlanNode;
import com.baidu.nplatform.comapi.map.MapGLSurfaceView;

public class BDMapActivity extends ActionBarActivity implements
		View.OnClickListener {

	private MapGLSurfaceView mMapView = null;
	private RoutePlanModel mRoutePlanModel = null;
	private LinearLayout navigationButton;
	private LinearLayout busButton;
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	// 定位
	private double latitude = 0;
	/**
	 * latitude, longitude and address hold the destination from the Intent extras, while
	 * mlatitude, mlongitude and maddress below hold the latest device fix.
	 */
	private double longitude = 0;
	private double mlatitude = 0;
	private double mlongitude = 0;
	private String address = "";
	private String maddress="";
	/**
	 * Stays true until the first fix whose street matches the stored one; the listener uses it to
	 * launch planning once and then to stop updates.
	 */
	private boolean isFirst = true;
	private ProgressDialog dialog;
	/**
	 * 算路事件回调接口
	 */
	private IRouteResultObserver mRouteResultObserver = new IRouteResultObserver() {

		@Override
		public void onRoutePlanYawingSuccess() {

		}

		@Override
		public void onRoutePlanYawingFail() {

		}

		@Override
		public void onRoutePlanSuccess() {
			BNMapController.getInstance().setLayerMode(5);
			// Caches the planned route from the SDK's shared data engine; startNavi refuses to
			// start while this is still null.
			mRoutePlanModel = (RoutePlanModel) NaviDataEngine.getInstance()
					.getModel("RoutePlanModel");
		}

		@Override
		public void onRoutePlanFail() {

		}

		@Override
		public void onRoutePlanCanceled() {

		}

		@Override
		public void onRoutePlanStart() {

		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview_layout);
		setTitle("查看路线");
		// The view is created once here but attached only in onResume and detached again in
		// onPause.
		mMapView = BaiduNaviManager.getInstance().createNMapView(this);
		navigationButton = (LinearLayout) findViewById(R.id.mapBtnNag);
		busButton = (LinearLayout) findViewById(R.id.mapBtnBus);
		navigationButton.setOnClickListener(this);
		busButton.setOnClickListener(this);

		// Route-plan results reach mRouteResultObserver only while it is registered; onPause
		// clears the registration.
		BNRoutePlaner.getInstance().setRouteResultObserver(mRouteResultObserver);
		
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		dialog = new ProgressDialog(BDMapActivity.this);
		dialog.setMessage("定位中，请稍候。");
		dialog.setCancelable(true);
		startLocation();
		Intent intent = getIntent();
		// Missing coordinate extras default to 0, and address is null when the mAddress extra is
		// absent.
		latitude = intent.getDoubleExtra("latitude", 0);
		longitude = intent.getDoubleExtra("longitude", 0);
		address = intent.getStringExtra("mAddress");
		Log.v("当前", "mlongitude=" + mlongitude + " mlatitude=" + mlatitude
				+ " maddress=" + maddress);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.find1, menu);
		return true;
	}

	public void startLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 设置返回的坐标类型为gcj02
		// Fixes keep arriving at this interval until the listener calls stop, and GCJ-02 matches
		// the coordinate type the listener gives each BNaviPoint.
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity with a slide animation; every item, handled or not, returns
		// true.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
		return true;
	}

	/**
	 * Needs a route cached in mRoutePlanModel; without one it shows a toast, and with a missing
	 * start or end node it returns silently. isReal true sends locate_mode 1, false sends 2.
	 */
	private void startNavi(boolean isReal) {
		if (mRoutePlanModel == null) {
			Toast.makeText(BDMapActivity.this, "请先算路！", Toast.LENGTH_LONG).show();
			return;
		}
		RoutePlanNode startNode = mRoutePlanModel.getStartNode();
		RoutePlanNode endNode = mRoutePlanModel.getEndNode();
		if (startNode == null || endNode == null) {
			return;
		}
		int routeMode = BNRoutePlaner.getInstance().getCalcMode();
		Bundle bundle = new Bundle();
		bundle.putInt("routeguide_view_mode", 0);
		bundle.putInt("calroute_done", 0);
		// Positions go as integers in millionths of a degree, x as longitude and y as latitude, so
		// 116.404 becomes 116404000.
		bundle.putInt("start_x", startNode.getLongitudeE6());
		bundle.putInt("start_y", startNode.getLatitudeE6());
		bundle.putInt("end_x", endNode.getLongitudeE6());
		bundle.putInt("end_y", endNode.getLatitudeE6());
		bundle.putString("start_name",
				mRoutePlanModel.getStartName(this, false));
		bundle.putString("end_name",
				mRoutePlanModel.getEndName(this, false));
		bundle.putInt("calcroute_mode", routeMode);
		if (!isReal)
			bundle.putInt("locate_mode", 2);
		else
			bundle.putInt("locate_mode", 1);
		Intent intent = new Intent(this, BNavigatorActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing the map view here pairs with the addView in onResume, so the view never has two
		// parents.
		BNRoutePlaner.getInstance().setRouteResultObserver(null);
		((ViewGroup) findViewById(R.id.mapview_layout)).removeAllViews();

		BNMapController.getInstance().onPause();
		StatService.onPause(this);

	}

	@Override
	public void onResume() {
		// Re-attaches the view removed in onPause; adding it while it still had a parent would
		// throw.
		super.onResume();
		((ViewGroup) findViewById(R.id.mapview_layout)).addView(mMapView);

		BNMapController.getInstance().onResume();
		StatService.onResume(this);

	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored whenever Baseclass.isFastDoubleClick() returns true.
		if (!Baseclass.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.mapBtnNag:
				startNavi(true);
				break;
			case R.id.mapBtnBus:
				// maddress stays empty until a fix with a street arrives, so the bus screen can
				// receive an empty start address.
				Intent intent = new Intent(BDMapActivity.this,
						BusRouteActivity.class);
				intent.putExtra("sAddress",maddress);
				intent.putExtra("eAddress", address);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix overwrites the current position, and a null street is stored as an empty
			// string.
			mlatitude = location.getLatitude();
			mlongitude = location.getLongitude();
			maddress = location.getStreet() == null ? "" : location.getStreet();
			dialog.cancel();
			// Only the first fix plans navigation, and only when a street came back. isFirst
			// clears either way, so the next fix stops the updates and an empty first street is
			// never retried. A fix without address data matches neither branch, so the next fix
			// is tried again.
			if (maddress.equalsIgnoreCase(location.getStreet()) && isFirst) {
				if (!maddress.equals("")) {
					BNaviPoint startPoint = new BNaviPoint(mlongitude,
							mlatitude, maddress,
							BNaviPoint.CoordinateType.GCJ02);
					BNaviPoint endPoint = new BNaviPoint(longitude, latitude,
							address, BNaviPoint.CoordinateType.GCJ02);
					BaiduNaviManager.getInstance().launchNavigator(BDMapActivity.this,
							startPoint, endPoint,
							2, true,
							1,
							new BaiduNaviManager.OnStartNavigationListener() {
								// 跳转监听
								public void onJumpToNavigator(Bundle configParams) {
									BaiduNaviManager.getInstance().dismissWaitProgressDialog();
									BNMapController.getInstance().setLayerMode(5);
									// Caches the route the same way onRoutePlanSuccess does, so
									// startNavi can proceed after this callback.
									mRoutePlanModel = (RoutePlanModel) NaviDataEngine.getInstance().getModel(
											"RoutePlanModel");
								}

								// 跳转监听
								public void onJumpToDownloader() {
								}

							});
				}
				isFirst = false;
			} else if (maddress.equalsIgnoreCase(location.getStreet())
					&& !isFirst) {
				// A later fix with a matching street ends the periodic updates started in
				// startLocation.
				mLocationClient.stop();
			}
			Log.v("当前address",maddress);
		}

	}

}
