/*
 * Lets the user pick a district and returns it to the caller, together with the province, city and
 * district ids read from the T_city table of the local kmbb.db. initData fills the list with the
 * districts under local_city. Meanwhile a Baidu location client polls, and its listener writes the
 * located city and district into local_gps_city, local_gps_district and the gpsAddress text. A tap
 * on the list or on that text stores the district in local_district and calls getLocalId to fill
 * the three id fields. The page then finishes with result code 4 and the five values as extras,
 * and the database is opened and closed around each query step.
 */
package com.mivavio.kmbb.activity.share;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Util.DBManager;
import com.mivavio.kmbb.adapter.ShareAddressAdapter;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;

public class ShareAddressActivity extends ActionBarActivity {

	private SQLiteDatabase database;
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;

	private ListView gpsListView;
	private String [] District;
	private ShareAddressAdapter mAdapter;
	/**
	 * Districts are listed for this city, and nothing reassigns it, so the list always shows its
	 * children.
	 */
	private String local_city = "广州市";
	private String local_district = "";
	private TextView gpsAddress;
	/**
	 * The location tap falls back to this when no fix with a city has arrived. The district is
	 * then empty, so no areaId is found and the tap only shows the toast.
	 */
	private String local_gps_city = "广州市";
	private String local_gps_district = "";
	
	/**
	 * Filled by getLocalId and kept between calls, so a lookup that finds no row leaves the
	 * previous value in place.
	 */
	private String provinceId = "";
	private String cityId = "";
	private String areaId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_address);
		setTitle("所在地区");
		initView();
		initData();
		// Created in onCreate so that both click handlers and onDestroy, which all call stop(),
		// find it set.
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        startLocation();
	}

	

	private void initData() {
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
				+ "kmbb.db", null);
		
		// The inner query finds the city row (city_type 2) by name, and the outer query returns
		// every row whose parent is that city, which are its districts. LIKE with no wildcard in
		// the argument matches the whole name.
		String sql = "SELECT city_name from T_city WHERE parent_id = (SELECT id from T_city WHERE city_type = 2 and city_name like ?)";
		Cursor cursor = database.rawQuery(sql, new String[] { local_city });
        District = new String[cursor.getCount()];//创建一个字符串数组存放查询到的区域信息
        for (int i = 0; i < cursor.getCount(); i++) {
        	cursor.moveToPosition(i);// 通过cursor指向不同的数据行
        	District[i] = cursor.getString(cursor
					.getColumnIndex("city_name"));
		}
        // The names are already copied into District, so the adapter depends on neither the cursor
        // nor the database after this close.
        database.close();
        mAdapter = new ShareAddressAdapter(this.getApplicationContext(), District);
        gpsListView.setAdapter(mAdapter);
        
        
        gpsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// This must be set before getLocalId, which reads local_district for the district
				// lookup.
				local_district = District[position];
				getLocalId(local_city);
				intent.putExtra("local_city", local_city);
				intent.putExtra("local_district", local_district);
				intent.putExtra("provinceId", provinceId);
				intent.putExtra("cityId", cityId);
				intent.putExtra("areaId", areaId);
				// Both pick paths return code 4. Leaving by back or the home button sets no
				// result.
				setResult(4, intent);
				mLocationClient.stop();
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
        });
        
        gpsAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The ids are resolved from the location's city and district, which the extras
				// carry too.
				local_district = local_gps_district;
				getLocalId(local_gps_city);
				intent.putExtra("local_city", local_gps_city);
				intent.putExtra("local_district", local_gps_district);
				intent.putExtra("provinceId", provinceId);
				intent.putExtra("cityId", cityId);
				intent.putExtra("areaId", areaId);
				// An empty areaId means the district lookup matched nothing, for example after the
				// listener stored a null district. The page then stays open instead of returning
				// partial ids.
				if(areaId.equals("")){
					Toast.makeText(ShareAddressActivity.this, "定位失败，请手动选择区域", Toast.LENGTH_SHORT).show();
				}else{
					setResult(4, intent);
					mLocationClient.stop();
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}
		});
	}



	/**
	 * Resolves cityId and provinceId from the given city first, then areaId as a city_type 3 child
	 * of that cityId. The order matters because the district query filters on cityId. An empty or
	 * null name skips its lookup and leaves the old ids.
	 */
	private void getLocalId(String city) {
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
				+ "kmbb.db", null);
		if (city != null && !city.equals("")) {
			String sql = "SELECT id,parent_id from T_city WHERE city_type = 2 and city_name like ?";
			Cursor cursor = database.rawQuery(sql, new String[] { city });
			// Only the first row is used if several cities share the name.
			if (cursor.moveToFirst()) {
				cityId = cursor.getString(cursor.getColumnIndex("id"));
				provinceId = cursor.getString(cursor.getColumnIndex("parent_id"));
			}
		}
		if (local_district != null && !local_district.equals("")) {
        	String sql = "SELECT id from T_city WHERE city_type = 3 and city_name like ? and parent_id = ?";
			Cursor cursor = database.rawQuery(sql, new String[] { local_district, cityId });
			if (cursor.moveToFirst()) {
				areaId = cursor.getString(cursor.getColumnIndex("id"));
			}
        }
		database.close();
		
	}



	private void initView() {
		gpsAddress = (TextView) findViewById(R.id.activity_share_address_madd);
		gpsListView = (ListView) findViewById(R.id.activity_share_address_listview);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(ShareAddressActivity.this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(ShareAddressActivity.this);
	}

	@Override
	protected void onDestroy() {
		// Leaving by back or the home menu picks nothing, so the polling stops here too.
		mLocationClient.stop();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.find1, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the up button is handled, and every item returns true.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		default:
			break;
		}
		return true;
	}
	
	
	/**
	 * Polling continues every 5 s until a click handler or onDestroy calls stop(). Address info
	 * is requested because the listener only reads the city and district.
	 */
	public void startLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("gcj02");//设置坐标类型为gcj02
        option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        mLocationClient.setLocOption(option);
        mLocationClient.start();
       
    }
	
   /**
    * An inner class, so the callback can write the activity's GPS fields and the gpsAddress view
    * directly.
    */
   public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
        	// A fix without address data has no city. Such updates are ignored, so the previous
        	// text and values stay. The district is copied even when it is null, and getLocalId
        	// then skips the district lookup.
        	if(location.getCity() != null){
        		local_gps_city = location.getCity();
        		local_gps_district = location.getDistrict();
        		gpsAddress.setText(location.getCity() + " " + location.getDistrict());
        	}
        	
        }
    }

}
