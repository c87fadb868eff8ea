/*
 * Lets the user edit a delivery address made of a city, a district and a free-text street line
 * with search suggestions, and returns it to the caller. City and district start from the caller's
 * extras, and the district grid is filled from the T_city table in the local kmbb.db for the city
 * saved in the SP1 preferences. A Baidu location fix offers the detected city and district as a
 * tap-to-use choice. Each edit of the street text starts a SerchAdressTask whose results refill
 * the autocomplete list, and picking a suggestion records its coordinates. Saving resolves
 * province, city and area ids from T_city, then returns them with result code 4, either at once
 * or, when the default box is checked, after MemberEditDeliveryAddressTask has sent them to the
 * member service and it reports success.
 */
package com.mivavio.kmbb.activity.service.mys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Util.BDMapHttpUtil;
import com.mivavio.kmbb.Util.DBManager;
import com.mivavio.kmbb.activity.Local;
import com.mivavio.kmbb.entity.LocationInfo;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class S_O_ChangAddActivity extends ActionBarActivity {
	private AutoCompleteTextView SOCA_editText1;//地址
	private TextView SOCA_TextView;//当前定位城市
	/**
	 * Drive the district query in refresh() and the id lookup in getLocalId(); both are persisted
	 * in SP1 under the same key names.
	 */
	private String local_city = "";//城市
	private String local_district = "";//地区
	private LinearLayout SOCA_LinearLayout2;
	/**
	 * Mirrors whether SOCA_LinearLayout2 is visible; only SOCA_linerLayout1 flips it, so other
	 * code that hides the panel leaves it as it was.
	 */
	private Boolean BOOSOCA_LinearLayout2 = false;
	private GridView SOCA_gridView;
	/**
	 * Rebuilt by refresh(); an index here is the same as a position in SOCA_gridView.
	 */
	private String[] District;
	private CheckBox SOCA_checkBox1; //勾选设为默认地址
	private SQLiteDatabase database;	
	private MemberEditDeliveryAddressTask mMemberEditDeliveryAddressTask;
	private Data mydata;
	private ProgressDialog progressDialog;
	private BDMapHttpUtil BDM = new BDMapHttpUtil(); //百度地图接口 
	/**
	 * Holds the last non-null search result; the autocomplete click handler looks names up in it.
	 */
	private List<LocationInfo> locationList;
	private ArrayAdapter<String> arrayAdapter;
	private BaseHttp BH = new BaseHttp();//请求后台
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	private ProgressBar SOCA_progressBar1;
	private TextView SOCA_District,SOCA_City;
	private TextView SOCA_local_city,SOCA_local_district;
	/**
	 * city_name is read from the extras here but overwritten with the displayed city each time a
	 * search runs.
	 */
	private String address = "",city_name,area_name;
	/**
	 * Filled by getLocalId(); each keeps its previous value when no row matches, so provinceId
	 * stays null until a city row is found.
	 */
	private String cityId = "",areaId = "",provinceId;
	private SerchAdressTask mSerchAdressTask;
	private String addressText;
	/**
	 * Latitude and longitude stay 0 unless a suggestion is picked, and they are returned as they
	 * are.
	 */
	private double latitude = 0;// 纬度值
	private double longitude = 0;// 经度值
	private String baiduAddress = ""; // 选中后 百度的Address
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_o_chang_add);
		Intent intent = getIntent();
		address = intent.getStringExtra("address");//原地址
		city_name = intent.getStringExtra("city_name");//原城市
		area_name = intent.getStringExtra("area_name");//原地区
		SharedPreferences sharedPreferences = getSharedPreferences("SP1", Context.MODE_PRIVATE);
		mydata = (Data) getApplication();//自定义数据
		// An empty stored value keeps the "" default.
		String saved = sharedPreferences.getString("local_city", "");
		if(saved.equals(null) || saved.equals(""))
		{
		}
		else
		{
			local_city = saved;
		}
		saved = sharedPreferences.getString("local_district", "");
		if(saved.equals(null) || saved.equals(""))
		{
		}
		else
		{
			local_district = saved;
		}
		SOCA_editText1 = (AutoCompleteTextView) findViewById(R.id.SOCA_editText1);
		SOCA_TextView = (TextView) findViewById(R.id.SOCA_TextView);
		SOCA_TextView.setText("当前定位城市："+local_city);
		SOCA_checkBox1 = (CheckBox) findViewById(R.id.SOCA_checkBox1);
		// The stored default flag is applied and then cleared on the next line, so the box always
		// starts unchecked.
		SOCA_checkBox1.setChecked(mydata.getDefaultAddress());//设置地址复选框
		SOCA_checkBox1.setChecked(false);
		// refresh() must run before the grid adapter is built, because it creates the District
		// array the adapter shows.
		refresh();
		SOCA_gridView = (GridView) findViewById(R.id.SOCA_gridView);
		SOCA_gridView.setAdapter(new ArrayAdapter<String>(this,R.layout.local_listview,District));
		SOCA_LinearLayout2 = (LinearLayout) findViewById(R.id.SOCA_LinearLayout2);
		// Hidden to match BOOSOCA_LinearLayout2 starting as false.
		SOCA_LinearLayout2.setVisibility(View.GONE);
		List<String> arr = new ArrayList<>();
		// Starts empty; SerchAdressTask replaces this adapter each time a search returns.
		arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, arr);
		SOCA_editText1.setAdapter(arrayAdapter);
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		SOCA_progressBar1 = (ProgressBar) findViewById(R.id.SOCA_progressBar1);
		SOCA_District = (TextView) findViewById(R.id.SOCA_District);
		SOCA_District.setVisibility(View.GONE);
		SOCA_City = (TextView) findViewById(R.id.SOCA_City);
		SOCA_City.setVisibility(View.GONE);
		SOCA_local_city = (TextView) findViewById(R.id.SOCA_local_city);
		SOCA_local_district = (TextView) findViewById(R.id.SOCA_local_district);
		// The displayed city and district come from the caller, not from preferences, and
		// SOCA_button reads these views back on save.
		SOCA_local_city.setText(city_name);
		SOCA_local_district.setText(area_name);
		// Set before the TextWatcher is attached, so the caller's address does not start a search.
		SOCA_editText1.setText(address);
		startLocation();
		SOCA_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// A tapped district is persisted and shown next to local_city, which may differ
				// from the city the caller passed in.
				SharedPreferences mySharedPreferences = getSharedPreferences("SP1",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString("local_district", District[position]);
				editor.commit();
				local_district  = District[position];
				SOCA_local_city.setText(local_city);
				SOCA_local_district.setText(local_district); 
				SOCA_LinearLayout2.setVisibility(View.GONE);
			}
			
		});
		// Every text change, including choosing a suggestion, starts a new address search.
		SOCA_editText1.addTextChangedListener(new TextWatcher_Enum());
		SOCA_editText1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				Log.v("AutoCompleteTextView", position + "");
				String item = arrayAdapter.getItem(position);
				// The position indexes the adapter's prefix-filtered list, not locationList, so the
				// place is found in locationList by its name.
				for (LocationInfo place : locationList) {
					if (place.getName().equals(item)) {
						latitude = place.getLat();// 纬度值
						longitude = place.getLng();// 经度值
						break;
					}
				}
				// If no name in locationList matches, latitude and longitude keep their earlier
				// values while baiduAddress still changes.
				baiduAddress = item;

			}
		});

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.s_o_chang_add, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();

		if (id == R.id.action_settings)
		{

		}
		else if (id == android.R.id.home) //返回按钮 
		{
			finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	/**
	 * Called from the layout; shows or hides the panel and keeps BOOSOCA_LinearLayout2 in step.
	 */
	public void SOCA_linerLayout1(View v)  //县区
	{
		if (BOOSOCA_LinearLayout2)
		{
			SOCA_LinearLayout2.setVisibility(View.GONE);
			BOOSOCA_LinearLayout2 = false;

		}
		else
		{
			SOCA_LinearLayout2.setVisibility(View.VISIBLE);
			BOOSOCA_LinearLayout2 = true;
		}
	}

	/**
	 * Reads the children of the type-2 row whose name matches local_city; with no wildcards, LIKE
	 * compares the whole name, and an empty or unknown city gives an empty District array and an
	 * empty grid.
	 */
	private void refresh()
	{
		String path = DBManager.DB_PATH + "/" + "kmbb.db";
		database = SQLiteDatabase.openOrCreateDatabase(path, null);
		// If several type-2 rows match, SQLite's scalar subquery takes only the first of them.
		String sql = "SELECT city_name from T_city WHERE parent_id = " + "(SELECT id from T_city WHERE city_type = 2 and city_name like ?)";
		Cursor cursor = database.rawQuery(sql, new String[]
		{ local_city });
		District = new String[cursor.getCount()];
		for (int i = 0; i < cursor.getCount(); i++)
		{
			cursor.moveToPosition(i);
			District[i] = cursor.getString(cursor.getColumnIndex("city_name"));
		}
		database.close();
	}

	/**
	 * Resolves the displayed names into ids: the city row gives cityId and its parent gives
	 * provinceId, then the type-3 district must have that cityId as parent. For example, a
	 * district not under the chosen city leaves areaId at its previous value.
	 */
	private void getLocalId()//获取城市id和区域id和省id
	 {
		String path = DBManager.DB_PATH + "/" + "kmbb.db";
		database = SQLiteDatabase.openOrCreateDatabase(path, null);
		// An empty name skips its lookup, and the id keeps its previous value.
		if (!local_city.equals(null) && !local_city.equals(""))
		{
			String sql = "SELECT id,parent_id from T_city WHERE city_type = 2 and city_name like ?";
			Cursor cursor = database.rawQuery(sql, new String[]
			{ local_city });
			if (cursor.moveToFirst())
			{
				cityId = cursor.getString(cursor.getColumnIndex("id"));
				provinceId = cursor.getString(cursor.getColumnIndex("parent_id"));
			}
		}
		if (!local_district.equals(null) && !local_district.equals(""))
		{
			String sql = "SELECT id from T_city WHERE city_type = 3 and city_name like ? and parent_id = ?";
			Cursor cursor = database.rawQuery(sql, new String[]
			{ local_district, cityId });
			if (cursor.moveToFirst())
			{
				areaId = cursor.getString(cursor.getColumnIndex("id"));
			}
		}
		database.close();
	}

	/**
	 * Called from the layout to apply the located city and district; each non-empty value is shown
	 * and persisted, and empty ones are ignored.
	 */
	public void SOCA_District(View v)
	{
		// SOCA_City stays empty until the first location fix arrives.
		if (!SOCA_City.getText().toString().equals(""))
		{
			local_city = SOCA_City.getText().toString();
			SharedPreferences mySharedPreferences = getSharedPreferences("SP1",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("local_city", local_city);
			editor.commit();
			SOCA_local_city.setText(local_city);
		}
		if (!SOCA_District.getText().toString().equals(""))
		{
			local_district = SOCA_District.getText().toString();
			SharedPreferences mySharedPreferences = getSharedPreferences("SP1",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("local_district", local_district);
			editor.commit();
			SOCA_local_district.setText(local_district);
		}
		SOCA_LinearLayout2.setVisibility(View.GONE);

	}

	/**
	 * Opens Local with request code 3; onActivityResult handles the reply.
	 */
	public void SOCA_TextView(View v) //更改定位 
	{
		Intent intent_local = new Intent(S_O_ChangAddActivity.this, Local.class);
		intent_local.putExtra("local_city", local_city);
		intent_local.putExtra("mParentActivity", "com.mivavio.kmbb.MeSPositionActivity");// 活动标记
		startActivityForResult(intent_local, 3);// 打开本地选择城市界面
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a reply with result code 1 is used; the district grid is rebuilt for the new city
		// and the district is cleared, so the user has to pick one again.
		if (3 == requestCode && 1 == resultCode)
		{
			local_city = data.getExtras().getString("local_city");
			refresh();
			SOCA_gridView = (GridView) findViewById(R.id.SOCA_gridView);
			SOCA_gridView.setAdapter(new ArrayAdapter<String>(this,R.layout.local_listview,District));
			SOCA_TextView.setText("当前定位城市："+local_city);
			SOCA_local_city.setText(local_city);
			SOCA_local_district.setText("");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void SOCA_button(View v)//保存
	{
		// isFastDoubleClick() drops a tap that follows another too closely, so one save is not
		// sent twice.
		if (!Baseclass.isFastDoubleClick()) {// 防止重复保存点击
			// The ids are looked up for the city and district shown on screen, the names returned.
			local_city = SOCA_local_city.getText().toString();
			local_district = SOCA_local_district.getText().toString();
			getLocalId();
			// The default flag is stored in Data and in SP1 as "true" or "false" before
			// validation, so it is kept even when the checks below fail.
			mydata.setDefaultAddress(SOCA_checkBox1.isChecked());
			SharedPreferences mySharedPreferences = getSharedPreferences("SP1",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("defaultAddress", mydata.getDefaultAddress().toString());
			editor.commit();
			if (SOCA_editText1.getText().toString() == null
					|| SOCA_editText1.getText().toString().equals("")
					|| SOCA_local_city.getText().toString() == null
					|| SOCA_local_city.getText().toString().equals("")
					|| SOCA_local_district.getText().toString() == null
					|| SOCA_local_district.getText().toString().equals(""))
			{
				Toast.makeText(getApplicationContext(), "城市、地区或地址不能为空！", Toast.LENGTH_LONG)
						.show();
			}
			else
			{
				// A checked box means the server must accept the address before the screen
				// returns; otherwise the result goes back at once.
				if(SOCA_checkBox1.isChecked())
				{
					progressDialog = new ProgressDialog(S_O_ChangAddActivity.this,
							R.style.dialog);
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setMessage("更新定位");
					progressDialog.setCancelable(false);
					progressDialog.show();
					// A request still running is cancelled, so only the latest one reports back.
					if (null != mMemberEditDeliveryAddressTask
							&& mMemberEditDeliveryAddressTask.getStatus() != AsyncTask.Status.FINISHED)
					{
						mMemberEditDeliveryAddressTask.cancel(true);
					}
					mMemberEditDeliveryAddressTask = new MemberEditDeliveryAddressTask();
					mMemberEditDeliveryAddressTask.execute();
				}
				else
				{
					Intent data=new Intent();
					data.putExtra("address",SOCA_editText1.getText().toString());
					data.putExtra("city_name", SOCA_local_city.getText().toString());
					data.putExtra("area_name", SOCA_local_district.getText().toString());
					data.putExtra("provinceId", provinceId);
					data.putExtra("cityId", cityId);
					data.putExtra("areaId", areaId);
					data.putExtra("latitude", latitude);
					data.putExtra("longitude", longitude);
					data.putExtra("baiduAddress", baiduAddress);
					// Result code 4 with the same extras that MemberEditDeliveryAddressTask sends
					// on success.
					setResult(4, data);
					finish();
					this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		}
	}
	/**
	 * High-accuracy fixes in gcj02 coordinates, asked for every 1000 ms with address details,
	 * which the listener needs to get city and district names.
	 */
	public void startLocation()
	{
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 定位模式：高精度
		option.setCoorType("gcj02");// 国测局坐标

		option.setScanSpan(1000);// 定位间隔时间，单位为毫秒
		option.setIsNeedAddress(true); // 是否需要地址信息。设置是否需要返回地址信息，包含地址信息的bdLocation才会被设置
		mLocationClient.setLocOption(option);
		mLocationClient.start();// 开始定位
	}

	/**
	 * Takes the first fix: it shows its city and district in place of the progress bar and stops
	 * the client, so later intervals bring no updates.
	 */
	public class MyLocationListener implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{

			SOCA_City.setText(location.getCity());
			SOCA_District.setText(location.getDistrict());
			SOCA_progressBar1.setVisibility(View.GONE);
			SOCA_District.setVisibility(View.VISIBLE);
			SOCA_City.setVisibility(View.VISIBLE);
			mLocationClient.stop();
		}
	}

	@Override
	protected void onPause()
	{
		// Stops location requests while the screen is not in front.
		mLocationClient.stop();
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onResume(this);
	}
	/**
	 * Sends the address to the member service and reports the outcome: "1" is the general failure
	 * marker, and any other string is the server's Msg.
	 */
	private class MemberEditDeliveryAddressTask extends
	AsyncTask<String, String, String>
	{

		@Override
		protected void onPostExecute(String result)// 耗时操作不能再此执行
		{
			// When a task is cancelled, AsyncTask calls onCancelled instead of this method, so
			// this branch is not reached.
			if(isCancelled()){
				
			}
			else{
				progressDialog.dismiss();
				// Anything other than "1" is shown as it is, success messages included.
				if(!result.equals("1"))
				{
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected String doInBackground(String... params)// 做异步操作
		{	
			try {					
				String msg = "1";
				JSONObject DeliverySor = null;
				String content = "";
				try {
					DeliverySor = new JSONObject();
					DeliverySor.put("id", mydata.getid());
					DeliverySor.put("province", provinceId);
					DeliverySor.put("city", cityId);
					DeliverySor.put("zone", areaId);
					DeliverySor.put("deliveryAddress", SOCA_editText1.getText().toString());
					content = DeliverySor + "";
				} catch (Exception e) {
					Log.v("MemberEditDeliveryAddressTask",e.toString()+ "json写入出错");
					return "1";
				}				
				Log.v("MemberEditDeliveryAddressTask", "content=" + content);
				String responseData = BH.userHS("Member.svc", "MemberEditDeliveryAddress", content);
				
				// 用户自定义取消
				if (isCancelled()) {
					return null;
				} else if (responseData.equals("false")) {
					Log.v("MemberEditDeliveryAddressTask", "content=" + content + "BaseHttp.userH错responseData="+ responseData);
					return "1";
				} else {
					// 逐次解析json
					try {
						JSONObject jo = new JSONObject(responseData);
						// State 0 means accepted: the same result as the unchecked path is set and
						// the activity finishes, and Msg is still read below.
						if(jo.getInt("State")==0)
						{
							Intent data=new Intent();
							data.putExtra("address",SOCA_editText1.getText().toString());
							data.putExtra("city_name", SOCA_local_city.getText().toString());
							data.putExtra("area_name", SOCA_local_district.getText().toString());
							data.putExtra("cityId", cityId);
							data.putExtra("areaId", areaId);
							data.putExtra("provinceId", provinceId);
							data.putExtra("latitude", latitude);
							data.putExtra("longitude", longitude);
							data.putExtra("baiduAddress", baiduAddress);
							setResult(4, data);
							finish();
							S_O_ChangAddActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}
						// A reply without Msg throws and turns into "1", even when State 0 has
						// already finished the activity.
						msg = jo.getString("Msg");
					} catch (Exception e) {
						Log.v("MemberEditDeliveryAddressTask",e.toString()+ "json解析出错");
						return "1";
					}
				}
				return msg;
			} catch (NullPointerException e) {
				e.printStackTrace();
				return "1";
			} 
		}
	}
	/**
	 * Looks up places for the typed text inside the city now on screen, using BDM to build the
	 * URL, fetch the data and parse it into LocationInfo objects.
	 */
	private class SerchAdressTask extends AsyncTask<String, String, List<LocationInfo>>
	{
		final String LogTAG = "SerchAdressTask";

		@Override
		protected List<LocationInfo> doInBackground(String... params)
		{ // 以独立的线程来运行

			city_name = SOCA_local_city.getText().toString();
			String myUrl = BDM.getUrl(params[0], city_name);
			String resultBD = BDM.GetList(myUrl);
			return BDM.GetLocationList(resultBD);
		}

		protected void onPostExecute(List<LocationInfo> result)// 耗时操作不能再此执行
		{
			Log.v("result", "" + result);
			// A null result keeps the earlier suggestions and locationList.
			if (result != null)
			{
				locationList = result;
				List<String> arr = new ArrayList<String>();
				for (int i = 0; i < result.size(); i++)
				{
					arr.add(result.get(i).getName());
				}
				// A new adapter is set each time, which replaces the dropdown's list.
				arrayAdapter = new ArrayAdapter<String>(
						S_O_ChangAddActivity.this, android.R.layout.simple_list_item_1,
						arr);
				SOCA_editText1.setAdapter(arrayAdapter);
				Log.v("chan", "aaaaa");
				arrayAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Starts one search for each text change, cancelling a previous search that has not finished.
	 */
	class TextWatcher_Enum implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			Log.v("b", "变化后");
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			Log.v("b", "变化");
			addressText = SOCA_editText1.getText().toString();
			if (null != mSerchAdressTask
					&& mSerchAdressTask.getStatus() != AsyncTask.Status.FINISHED)
			{
				mSerchAdressTask.cancel(true);
			}
			mSerchAdressTask = new SerchAdressTask();
			mSerchAdressTask.execute(addressText);

		}
	}

}
