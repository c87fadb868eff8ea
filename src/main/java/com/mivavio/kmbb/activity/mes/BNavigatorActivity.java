package com.mivavio.kmbb.activity.mes;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivavio.kmbb.R;
import com.baidu.mobstat.StatService;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.nplatform.comapi.map.MapGLSurfaceView;

/**
 * 导航: hosts the navigation map for the route that BDMapActivity planned. The extras are the
 * route bundle (start_x/start_y/end_x/end_y in E6 degrees, start_name, end_name, calcroute_mode,
 * locate_mode); the start and end names are shown above the map.
 */
public class BNavigatorActivity extends ActionBarActivity {

	private MapGLSurfaceView mMapView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bnavigator);
		setTitle("导航");
		mMapView = BaiduNaviManager.getInstance().createNMapView(this);

		Bundle bundle = getIntent().getExtras();
		String start_name = "";
		String end_name = "";
		if (bundle != null) {
			start_name = bundle.getString("start_name", "");
			end_name = bundle.getString("end_name", "");
		}
		TextView BN_textView1 = (TextView) findViewById(R.id.BN_textView1);
		TextView BN_textView2 = (TextView) findViewById(R.id.BN_textView2);
		BN_textView1.setText(start_name);
		BN_textView2.setText(end_name);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The map view is added here and removed in onPause, as BDMapActivity does with the same view.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((ViewGroup) findViewById(R.id.BN_mapLayout)).addView(mMapView);
		BNMapController.getInstance().onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		((ViewGroup) findViewById(R.id.BN_mapLayout)).removeAllViews();
		BNMapController.getInstance().onPause();
		StatService.onPause(this);
	}
}
