/*
 * Lists the service providers of one work category, with filters for sub-service, city or
 * district, and sort order, and a one-key order that asks the server to pick a provider. Region
 * ids come from a local SQLite table of city names. The names themselves come from the "SP1"
 * shared preferences, which the location listener also fills. The category request runs first and
 * supplies the sub-service names and ids that the first popup shows. After that, every filter tap
 * or pull gesture sets shared fields and then calls onRefresh. onRefresh starts a list request
 * built from those fields, and its results replace or extend mData, which the list adapter shows.
 * Paging relies on currentPage, pageCount and a queryTime that the first page returns.
 */
package com.mivavio.kmbb.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Util.DBManager;
import com.mivavio.kmbb.activity.service.mys.S2_Activity;
import com.mivavio.kmbb.activity.service.mys.S2_WebViewActivity;
import com.mivavio.kmbb.activity.service.mys.S_OrderActivity;
import com.mivavio.kmbb.adapter.PopupWindowAdapter;
import com.mivavio.kmbb.customView.SquareImgView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pull list calls back into onRefresh (pull down) and onLoadMore (pull up) through the
 * XListView listener interface implemented here.
 */
public class ServiceActivity extends ActionBarActivity implements XListView.IXListViewListener 
{
	private SQLiteDatabase database;
	private int mScreenWidth;
	private int mScreenHeight;
	private int mPopupWindowWidth;
	private int mPopupWindowHeight;
	/**
	 * Name of the selected sub-service. It becomes the header text and the label of the statistics
	 * event sent from onRefresh.
	 */
	private String service_name_now = "全部";
	private PopupWindow mPopupWindow;
	private GridView F_popup_window_class_gridView1;
	private TextView F_popup_window_class_textView01;
	private TextView F_popup_window_class_textView02;
	private TextView F_popup_window_class_textView03;
	private PopupWindowAdapter sim_adapter;
	private String local_city;
	private String local_district;
	/**
	 * Row ids from T_city, resolved by refresh. 0 means the name was empty or not found, and the
	 * list request then falls back to the city id or leaves regionId out.
	 */
	private int int_local_city=0;
	private int int_local_district=0;
	private BaseHttp BH = new BaseHttp();
	private String[] item;//下拉项目
	private ProgressBar F_progressBar1;
	/**
	 * Set only after the category task's onPostExecute has handled a reply; until then F1_button1
	 * does nothing.
	 */
	private Boolean load_class = false;
	
	/**
	 * The filter flags below use -1 for "not set" and 1 for "on". regionType is 2 for a city and 3
	 * for a district.
	 */
	private int regionType = -1;
	private int isRecently = -1;
	private int isHeightPoint = -1;
	private int isTrade = -1;
	private int internalId = -1;
	private int workCate = 2;
	/**
	 * Read from the "Oldid" preference in onCreate and sent as "id" in the one-key order request.
	 */
	private int oldId =0;
	/**
	 * Both stay -1.0 until the first location callback, and that value means "no fix" in the
	 * nearest-first option.
	 */
	private double latitude = -1.0;//纬度
	private double longitude = -1.0;//经度
	/**
	 * Parallel to service_name: index i of both arrays describes the same sub-service, as built in
	 * the category task.
	 */
	private int [] serviceid;
	private String workCate_name = "";
	
	/**
	 * The adapter holds this same list, so clearing or adding here changes the rows once
	 * notifyDataSetChanged or a new adapter follows.
	 */
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * currentPage is 0 until the first list reload sets it to 1. pageCount comes from each list
	 * reply.
	 */
	private int pageCount = 0;//请求列表的总页数
	private int currentPage = 0;//请求列表的当前页
	private String queryTime;//查询服务提供者的时间戳
	private String [] service_name;//子类目数组
	private String responseDataOneKey = null;//一键下单接口返回
	private String firstName;

	/**
	 * thisRegionIdFlag marks a pending "nearest" reload that must wait for a location fix.
	 * thisRegionId is the district id recorded at the last fix, and the list request compares it
	 * with the current district.
	 */
	private boolean thisRegionIdFlag = false;
	private int thisRegionId = 0;
	private RelativeLayout F_LinearLayout4;
	private LinearLayout F_LinearLayout1;
	private SquareImgView serviceImg;
	private ProgressDialog dialog;
	/**
	 * True when the screen opened with a preselected sub-service; each location fix then reloads
	 * the list.
	 */
	private boolean isInternalId = false;
	
	/**
	 * Order matters here: refresh(0) resolves the region ids before any request is built. The list
	 * stays hidden until the first reply, and location starts last so its callback can find the
	 * views and the client already set up.
	 */
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find1);
		
		// An empty or missing "Oldid" keeps oldId at 0; a non-numeric value would make
		// Integer.parseInt throw.
		SharedPreferences preferences = getSharedPreferences("SP1", Context.MODE_PRIVATE);
		String tempOldId = preferences.getString("Oldid", null);
		if (tempOldId != null && !tempOldId.equals("")) 
		{
			oldId = Integer.parseInt(tempOldId);
		}
		
		Intent intent = getIntent();
		workCate = intent.getIntExtra("workCate", 2);
		// The caller must supply workCate_name; an empty string keeps the default title.
		workCate_name=intent.getStringExtra("workCate_name");
		firstName=intent.getStringExtra("service_name");
		internalId = intent.getIntExtra("internalId", -1);
		
		if (!workCate_name.equals("") ) 
		{
			setTitle(workCate_name);
		}
		
		// Flag 0 resolves the ids without touching thisRegionId, which only a location fix sets.
		refresh(0);
		F_LinearLayout4=(RelativeLayout)this.findViewById(R.id.F_LinearLayout4);
		F_LinearLayout1=(LinearLayout)this.findViewById(R.id.F_LinearLayout1);
		mainTextOne = (TextView)findViewById(R.id.F_TextView1);
		mainTextTwo = (TextView)findViewById(R.id.F_TextView2);
		mainTextThr = (TextView)findViewById(R.id.F_TextView3);
		serviceImg = (SquareImgView)findViewById(R.id.service_img);
		mListView = (XListView) findViewById(R.id.F_listView1);	
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// Becomes visible in the list task's onPostExecute once a reply has been handled.
		mListView.setVisibility(View.GONE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{
					// Position 0 is the list header, so data rows are shifted by one. Position 1
					// maps to mData index 0, and positions past mData.size() (the footer) are
					// ignored.
					if (position > mData.size() || position < 1) 
					{
						return;
					}
					Intent intent = new Intent(getApplicationContext(),S2_Activity.class);
					intent.putExtra("mParentActivity","com.mivavio.kmbb.activity.ServiceActivity");
					intent.putExtra("S_id", (String) mData.get(position - 1).get("id"));
					intent.putExtra("internalId", internalId);
					intent.putExtra("workCate", workCate);
					intent.putExtra("true_name", (String) mData.get(position - 1).get("data1"));
					intent.putExtra("imgURL", (String) mData.get(position - 1).get("imgURL"));
					// Request code 2 is shared with the Local picker; onActivityResult only reacts
					// to result code 1 on it.
					startActivityForResult(intent, 2);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
		});
		
		refresh_class();
		
		// The progress dialog is prepared here but shown only when the user picks the
		// nearest-first option.
		mLocationClient =new LocationClient(getApplicationContext());
		mMyLocationListener=new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		dialog = new ProgressDialog(this);
		dialog.setMessage("定位中，请稍候。");
		dialog.setCancelable(true);
		startLocation();

		F_LinearLayout4.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.find1, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The home button finishes with the right-slide animation that mirrors the left-slide used
		// when screens are opened from here.
		int id = item.getItemId();
		if (id == R.id.action_settings) 
		{
			return true;
		}else if (id == android.R.id.home) 
		{
			finish();		
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private TextView mainTextOne;
	private TextView mainTextTwo;
	private TextView mainTextThr;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Result code 1 on request 2 carries a city name. refresh(0) then reloads the names from
		// "SP1", so the ids follow the stored preferences rather than the extra. The list itself
		// is not reloaded here.
		if (2 == requestCode && 1 == resultCode) 
		{// 区域名称
			local_city = data.getExtras().getString("local_city");
			if (!local_city.equals("")&&local_city != null) 
			{
				mainTextTwo.setText(local_city);
			}
			refresh(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Toggles the sub-service popup. A tap while it is showing closes it; the popup is rebuilt on
	 * each opening.
	 */
	public void F1_button1(View v)
	{// 服务类型
		if (!Baseclass.isFastDoubleClick()) 
		{
			serviceImg.setVisibility(View.GONE);
			if(load_class)
			{
				if(mPopupWindow!=null&&mPopupWindow.isShowing())
				{
					mPopupWindow.dismiss();
				}else
				{
					boolean b=initPopuptWindow(service_name, local_city,1);
					if(b)
					{
						mPopupWindow.showAsDropDown(v);
					}
					
				}
			}
		}
		
	}

	/**
	 * Opens the district popup for the current city, clearing the nearest-first flag first.
	 */
	public void F1_button2(View v) 
	{// 地点选择
		if (!Baseclass.isFastDoubleClick()) 
		{
			isRecently = -1;
		if(mPopupWindow!=null&&mPopupWindow.isShowing())
		{
			mPopupWindow.dismiss();
		}else
		{
			database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/" + "kmbb.db", null);
			// Districts are the rows whose parent_id is the id of the city row (city_type 2) named
			// local_city. An unknown or empty city gives zero rows and an empty grid.
			Cursor cursor_city_dis=database.rawQuery("SELECT city_name from T_city WHERE parent_id = (SELECT id from T_city WHERE city_type = 2 and city_name=? )",new String[]{local_city});            
			String[] regionName ;
			regionName = new String[cursor_city_dis.getCount()];// 获取列表的数量
			for(int i=0;i<cursor_city_dis.getCount();i++)
	        {
	            cursor_city_dis.moveToPosition(i);//将cursor移到某一行
	            regionName[i] = cursor_city_dis.getString(cursor_city_dis.getColumnIndex("city_name"));
	        }
			database.close();
			// The names are kept in the item field, but the popup listeners use the copy passed as
			// the parameter.
			this.item=regionName;
			boolean b=initPopuptWindow(item, local_city,2);
			if(b)
			{
				mPopupWindow.showAsDropDown(v);
			}
		}
		}
	}
	
	public void F1_button3(View v) 
	{// 其他选择
		if (!Baseclass.isFastDoubleClick()) 
		{
			if(mPopupWindow!=null&&mPopupWindow.isShowing())
			{
				mPopupWindow.dismiss();
			}else
			{
				// R.array.F_3 holds the sort options; their order must match cases 0 to 3 in the
				// type 3 listener.
				boolean b=initPopuptWindow(getResources().getStringArray(R.array.F_3), local_city,3);
				if(b)
				{
					mPopupWindow.showAsDropDown(v);
				}
			}
		}
	}
	/**
	 * Any unfinished earlier one-key request is cancelled before a new one starts, so only the
	 * newest reply is handled.
	 */
	public void F_textView2(View v)
	{//一键下单
		if (!Baseclass.isFastDoubleClick()) 
		{
			if (mOneKeyOrderByGetOneServiceProviderTask != null && mOneKeyOrderByGetOneServiceProviderTask.getStatus() != AsyncTask.Status.FINISHED) 
			{
				mOneKeyOrderByGetOneServiceProviderTask.cancel(true);
			}	
			mOneKeyOrderByGetOneServiceProviderTask=new OneKeyOrderByGetOneServiceProviderTask();
			mOneKeyOrderByGetOneServiceProviderTask.execute();
			StatService.onEvent(this, "One Key", "一键下单", 1); 
		}
	}
	
	/**
	 * Also binds the progress bar that onPostExecute hides. An unfinished earlier category request
	 * is cancelled first.
	 */
	public void refresh_class()
	{
		F_progressBar1 = (ProgressBar)findViewById(R.id.F_progressBar1);	
		if (mGetInternalServiceByCateTask != null && mGetInternalServiceByCateTask.getStatus() != AsyncTask.Status.FINISHED) 
		{
			mGetInternalServiceByCateTask.cancel(true);
		}
		mGetInternalServiceByCateTask=new GetInternalServiceByCateTask();
		mGetInternalServiceByCateTask.execute();
	}
	

	/**
	 * Both ids are reset to 0 first, so a name that no longer matches a row leaves 0 rather than a
	 * stale id. Example: if the stored district matches a row with id 12, int_local_district
	 * becomes 12, and with flag 1 thisRegionId becomes 12 as well.
	 */
	public void refresh(int flag)
	{// 获取地址
		int_local_city=0;
		int_local_district=0;
			
		SharedPreferences preferences = getSharedPreferences("SP1", Context.MODE_PRIVATE);
		local_city = preferences.getString("local_city", "");
		local_district = preferences.getString("local_district", "");
		// 搜索数据库得到两个id
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/" + "kmbb.db", null);
		Cursor cityCursor;
		Cursor districtCursor;
	
	//判断地址是否为空
	if(!local_city.equals(""))
	{
		// city_type 2 rows are cities and city_type 3 rows are districts; the first matching row
		// gives the id.
		cityCursor = database.rawQuery("SELECT id from T_city WHERE city_type = 2 and city_name=? ",new String[] {local_city });
		cityCursor.moveToPosition(0);
		if(cityCursor.moveToFirst())
		{
		    int_local_city = cityCursor.getInt(cityCursor.getColumnIndex("id"));	
		}

	}
	if(!local_district.equals(""))
	{
		districtCursor = database.rawQuery("SELECT id from T_city WHERE city_type = 3 and city_name=? ",new String[] {local_district });
		districtCursor.moveToPosition(0);// 取第一条
		if(districtCursor.moveToFirst())
		{
			int_local_district = districtCursor.getInt(districtCursor.getColumnIndex("id"));
		}
		Log.v("当前区域id", int_local_district+"");
		// Only the location listener passes 1, so thisRegionId always records the district of the
		// latest fix.
		if(flag == 1){
			thisRegionId = int_local_district;
		}
	}
	
	database.close();
	}
	
	/**
	 * Builds a fresh popup on every call and returns false when item is null, which happens when
	 * the categories have not loaded or failed to parse. The type selects the layout and click
	 * handling: 1 for sub-services, 2 for districts, 3 for sort options.
	 */
	private boolean initPopuptWindow(String[] item,String local_city,int type) 
	{
		// 获取自定义布局文件的视图
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window_class, null);
		// Only the grid is bound before the null check; the window itself is created after it.
		F_popup_window_class_gridView1=(GridView) popupWindow.findViewById(R.id.F_popup_window_class_gridView1);
		
		//判断类目是否存在
		if(item==null)
		{
			return false;
		}
		
		// For type 1 this adapter is replaced below by one that has an extra trailing cell.
		sim_adapter = new PopupWindowAdapter(this,item);// 新建并配置适配器
		F_popup_window_class_gridView1.setAdapter(sim_adapter);
		mScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();// 屏幕宽度
		mScreenHeight = this.getWindowManager().getDefaultDisplay().getHeight();//屏幕高度
		mPopupWindowWidth = popupWindow.getWidth();
		mPopupWindowHeight = popupWindow.getHeight();
		// 设置PopupWindow的View
		mPopupWindow = new PopupWindow(popupWindow,mScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);// 定义弹出窗口的宽高.宽度要为屏幕的宽
		// A background drawable together with outside-touchable and focusable lets a tap outside
		// the window dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);//设置非PopupWindow区域可触摸
		mPopupWindow.setFocusable(true);
		
		// All three header texts start visible; each case below hides the ones it does not use.
		F_popup_window_class_textView01 = (TextView) popupWindow.findViewById(R.id.F_popup_window_class_textView01);
		F_popup_window_class_textView01.setVisibility(View.VISIBLE);
		F_popup_window_class_textView02 = (TextView) popupWindow.findViewById(R.id.F_popup_window_class_textView02);
		F_popup_window_class_textView02.setVisibility(View.VISIBLE);
		F_popup_window_class_textView03 = (TextView) popupWindow.findViewById(R.id.F_popup_window_class_textView03);
		F_popup_window_class_textView03.setVisibility(View.VISIBLE);
		F_LinearLayout = (LinearLayout) popupWindow.findViewById(R.id.F_LinearLayout);
		
		switch (type) 
		{
		case 1://服务类型	
			// Copies the names and appends one extra cell. With 4 sub-services the grid has 5
			// cells, and index 4 is the appended entry.
			String[] nItem=new String[item.length+1];
			for (int i = 0; i < nItem.length-1; i++) 
			{
				nItem[i] = item[i];
			}
			nItem[item.length]="其他";
			F_popup_window_class_gridView1.setAdapter(new PopupWindowAdapter(this,nItem));
			F_popup_window_class_textView01.setVisibility(View.GONE);
			F_popup_window_class_textView02.setText("全部");
			F_popup_window_class_textView02.setGravity(Gravity.CENTER);
			F_popup_window_class_textView03.setVisibility(View.GONE);
			// The header cell selects every sub-service: internalId -1 is the value that means
			// none is chosen.
			F_popup_window_class_textView02.setOnClickListener(new View.OnClickListener() 
			{@Override public void onClick(View v) 
			{
				internalId = -1;
				currentPage = 1;
				mPopupWindow.dismiss();
				mainTextOne.setText("全部");
				onRefresh();
			}});
			F_popup_window_class_gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) 
				{
					mPopupWindow.dismiss();
					serviceImg.setVisibility(View.VISIBLE);
					// Any index below item.length is a real sub-service, looked up in the parallel
					// serviceid and service_name arrays. The appended last cell opens
					// OtherAcitvity instead.
					if (arg2 != item.length)
					{
						internalId = serviceid[arg2];
						service_name_now = service_name[arg2];
						currentPage = 1;
						mainTextOne.setText(service_name_now);	
						Log.v("banner","http://app.provider.example/service/"+internalId+"/banner.jpg");
						// Picasso loads a banner image whose URL is built from the chosen
						// internalId into the square banner view.
						Picasso.with(getApplicationContext()).load("http://app.provider.example/service/"+internalId+"/banner.jpg").into(serviceImg);
						onRefresh();
					} 
					else 
					{
						Intent intent = new Intent(ServiceActivity.this,OtherAcitvity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
						
				}});
			break;
		case 2://地点	
			
		// With a known city, the second header offers the whole city; otherwise only the picker
		// entry is left.
		if(local_city!=""&&local_city!=null)
		{
			F_popup_window_class_textView01.setVisibility(View.GONE);
			F_popup_window_class_textView02.setText("当前城市："+local_city);
		}else
		{
			F_popup_window_class_textView02.setVisibility(View.GONE);
		}
			F_popup_window_class_textView03.setOnClickListener(new View.OnClickListener() 
			{@Override public void onClick(View v) 
			{
				// Request code 2 makes onActivityResult handle the city the picker returns.
				Intent intent_local = new Intent(getApplicationContext(),Local.class);	
				intent_local.putExtra("mParentActivity","com.mivavio.kmbb.Find1");
				startActivityForResult(intent_local,2);		
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				if(mPopupWindow!=null&&mPopupWindow.isShowing())
				{
					mPopupWindow.dismiss();
				}}});
			F_popup_window_class_textView02.setOnClickListener(new View.OnClickListener()
			{@Override public void onClick(View v) 
			{
			mPopupWindow.dismiss();
			//点击选择整个城市	
			SharedPreferences mySharedPreferences = getSharedPreferences("SP1", Context.MODE_PRIVATE);
			// Clearing the stored district before refresh(0) makes int_local_district 0, so the
			// list request falls back to the city id.
			SharedPreferences.Editor editor = mySharedPreferences.edit();
		    editor.putString("local_district", "");
		    editor.commit();
		    regionType = 2;
		    refresh(0);
			currentPage = 1;
			if(!local_city.equals("")&&local_city != null)
			{
				mainTextTwo.setText(local_city);
			}
			onRefresh();
		}});
	
		F_popup_window_class_gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{// 设置点击事件
			@Override
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
				mPopupWindow.dismiss();

				// The district name is stored first, because refresh reads it back from "SP1" to
				// resolve its id and to update local_district for the header text.
				SharedPreferences mySharedPreferences = getSharedPreferences("SP1", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
			    editor.putString("local_district", item[arg2]);
			    editor.commit();
			    
			    regionType = 3;
			    refresh(0);
				currentPage = 1;
				if(!local_district.equals("")&&local_district != null&&!local_district.equals("null"))
				{
					mainTextTwo.setText(local_district);
				}
				onRefresh();
			}
		});	
			

		break;
		case 3:
			// The sort popup hides the whole header row.
			F_LinearLayout.setVisibility(View.GONE);
			F_popup_window_class_gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{// 设置点击事件
				@Override
				public void onItemClick(AdapterView<?> arg0,
						View arg1, int arg2, long arg3) {
					mPopupWindow.dismiss();
					// Each case sets at most one flag to 1 and the rest to -1, so only one
					// ordering is requested at a time. Case 0 clears all of them.
					switch (arg2) 
					{
					case 0:
						Log.v("点击", "0");
						isHeightPoint = -1;
						isTrade = -1;
						isRecently = -1;
						break;
					case 1:
						Log.v("点击", "1");
						// The check below reads the coordinates right after start, so it only sees
						// a fix from an earlier callback. On the early return, thisRegionIdFlag
						// stays true, and the next fix reloads the list and closes the dialog.
						dialog.show();
						thisRegionIdFlag = true;
						// The client started before (in onCreate or by an earlier tap) is stopped
						// before it is replaced, so only one client polls and onStop stops it.
						mLocationClient.stop();
					    mLocationClient =new LocationClient(getApplicationContext());
					    mMyLocationListener=new MyLocationListener();
					    mLocationClient.registerLocationListener(mMyLocationListener);
					    startLocation();
		    			Log.v("NBprofiler", latitude+"  "+longitude);
						if (latitude == -1.0|| longitude == -1.0) 
						{
							Toast.makeText(getApplicationContext(),"定位失败", Toast.LENGTH_SHORT).show();
							return;
						}else
						{
							isHeightPoint = -1;
							isTrade = -1;
							isRecently = 1;
						}
						break;
					case 2:
						Log.v("点击", "2");
						isHeightPoint = 1;
						isTrade = -1;
						isRecently = -1;
						break;
					case 3:
						Log.v("点击", "3");
						isHeightPoint = -1;
						isTrade = 1;
						isRecently = -1;
						break;

					default:
						break;
					}
					
					// item here is the sort option array that was passed in, so the header shows
					// the chosen label.
					mainTextThr.setText(item[arg2]);
					currentPage = 1;
					// In the nearest-first case the reload is left to the location callback, which
					// calls onRefresh once a fix arrives.
					if(!thisRegionIdFlag) 
					{
						onRefresh();
					}
				}
			});	
			break;
		}


		return true;
	}
	
	
	/**
	 * Ends both the pull-down and pull-up indicators. Every handled list reply and the "no more
	 * pages" case call it.
	 */
	private void onLoad() 
	{
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/**
	 * Always restarts at page 1 and cancels an unfinished list request, so an older reply cannot
	 * overwrite a newer one.
	 */
	@Override
	public void onRefresh() 
	{
		currentPage = 1;
		if (mGetServiceProviderByOrderTask != null && mGetServiceProviderByOrderTask.getStatus() != AsyncTask.Status.FINISHED) 
		{
			mGetServiceProviderByOrderTask.cancel(true);
		}
		mGetServiceProviderByOrderTask=new GetServiceProviderByOrderTask();
		mGetServiceProviderByOrderTask.execute();
		StatService.onEvent(this, "workCate"+workCate+">"+internalId, getTitle()+">"+service_name_now, 1); 
	}

	/**
	 * Example: with pageCount 3 and currentPage 3, the increment gives 4 > 3, so a toast is shown
	 * and no request starts. currentPage stays at 4 until the next onRefresh resets it.
	 */
	@Override
	public void onLoadMore() 
	{
		if (!Baseclass.isFastDoubleClick()) 
		{
			currentPage++;
			if (currentPage <= pageCount) 
			{
				if (mGetServiceProviderByOrderTask != null && mGetServiceProviderByOrderTask.getStatus() != AsyncTask.Status.FINISHED) 
				{
					mGetServiceProviderByOrderTask.cancel(true);
				}
				mGetServiceProviderByOrderTask=new GetServiceProviderByOrderTask();
				mGetServiceProviderByOrderTask.execute();
			} else 
			{
				Toast.makeText(getApplicationContext(), "没有更多资料了",Toast.LENGTH_SHORT).show();
				onLoad();
			}
		}
	}
	

	
	/**
	 * Shown by the list task whenever the server's Msg differs from its success text. It uses a
	 * custom layout and a single button that only dismisses.
	 */
	private void showDialogForCNF (Context context) {
		//自定义的dialog布局
		LayoutInflater inflater = LayoutInflater.from(this);
		View textEntryView = inflater.inflate(R.layout.can_not_find_service_dialog, null);
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
		
		//我们用自定义的view设置dialog的布局，不用系统默认的view
		builder.setView(textEntryView);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int whichButton) {  
				dialog.dismiss();
			} });  
		builder.show();
	}
	
	
	/**
	 * Binds each row map to a row layout. The two-argument constructor keeps the given list itself
	 * rather than a copy, so it reflects changes to mData.
	 */
	public class MyAdapter extends BaseAdapter
	{
        private LayoutInflater mInflater;  
        private ArrayList<Map<String,Object>> myList=null; 
  
        public MyAdapter(Context context)
        {  
            this.mInflater = LayoutInflater.from(context);  
        } 
        
        public MyAdapter(Context context,ArrayList<Map<String,Object>> myData)   
        {  
            this.mInflater = LayoutInflater.from(context);  
            if(myData!=null)  
            {  
                this.myList = myData;
                notifyDataSetChanged();
            }
        }
        
     // 创建一个清空数据的方法
        public void clearDeviceList() 
        {
            // Clears the shared list itself, which also empties mData when that list was passed
            // in.
            if (this.myList != null) 
            {
                this.myList.clear();
                
            }
            notifyDataSetChanged();
            
        }
  
        @Override  
        public int getCount() 
        {  
        	return myList.size();//返回ListView的条数
        }  
  
        @Override  
        public Object getItem(int arg0) 
        {  
            return myList.get(arg0);  
        }  
  
        @Override  
        public long getItemId(int arg0) 
        {  
            return arg0;  
        } 
  
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) 
        {  
            ViewHolder holder=null;  
            // Rows are reused. The holder stored in the view's tag saves repeated findViewById
            // calls, and every field is rewritten for each position.
            if(convertView==null)
            {  
                holder=new ViewHolder();    
                convertView=mInflater.inflate(R.layout.f_listview, null);
                holder.imgURL=(ImageView)convertView.findViewById(R.id.F_imageView1);
                holder.data1=(TextView)convertView.findViewById(R.id.F_textView1);
                holder.data2=(TextView)convertView.findViewById(R.id.F_textView2);
                holder.F_ratingBar1=(RatingBar)convertView.findViewById(R.id.F_ratingBar1);
                holder.data3=(TextView)convertView.findViewById(R.id.F_textView3);
                holder.data4=(TextView)convertView.findViewById(R.id.F_textView4);
                holder.data5=(TextView)convertView.findViewById(R.id.F_textView5);
                convertView.setTag(holder);  
                }else
                {  
                    holder=(ViewHolder)convertView.getTag(); 
                    }
            String imgURL = (String)this.myList.get(position).get("imgURL");
            Log.i("info", "imgURL=" + imgURL);
            // Picasso shows bg_image while loading and when loading fails.
            Picasso.with(getApplicationContext()).load((String) this.myList.get(position).get("imgURL")).placeholder(R.drawable.bg_image).error(R.drawable.bg_image).into(holder.imgURL);

            holder.data1.setText((String) this.myList.get(position).get("data1"));
            holder.data2.setText( (String)this.myList.get(position).get("data2"));
            // The stored rating must be a numeric string, because Float.parseFloat throws
            // otherwise.
            holder.F_ratingBar1.setRating(Float.parseFloat(this.myList.get(position).get("F_ratingBar1").toString()));
            holder.data3.setText( (String)this.myList.get(position).get("data3"));
            holder.data4.setText("技能:"+(String)this.myList.get(position).get("data4"));
            // The last text shows the formatted "distance" entry, not the "data5" entry.
            holder.data5.setText((String)this.myList.get(position).get("distance"));
            return convertView;
        }  

	}
	
	public final class ViewHolder
	{
		public ImageView imgURL;
		public TextView data1;
		public TextView data2;
		public RatingBar F_ratingBar1;
		public TextView data3;
		public TextView data4;
		public TextView data5;
	}
	
		/**
		 * Written in the category task's doInBackground and read again in its onPostExecute.
		 */
		private String responseData = null;
		/**
		 * Holds the parsed list reply between doInBackground and onPostExecute of the list task.
		 */
		private JSONObject resultList;
		private GetInternalServiceByCateTask mGetInternalServiceByCateTask;
		private GetServiceProviderByOrderTask mGetServiceProviderByOrderTask;
		private OneKeyOrderByGetOneServiceProviderTask mOneKeyOrderByGetOneServiceProviderTask;
		
		private MyAdapter mAdapter;
		private XListView mListView;	
		private LinearLayout F_LinearLayout;
		
	    
	    /**
	     * Replaced in the nearest-first handler, so callers always use this field rather than a
	     * saved reference.
	     */
	    private LocationClient mLocationClient = null;//new创建
	    private MyLocationListener mMyLocationListener;//new创建
	
	/**
	 * Sends {"workCate": n} to the category service and returns "1" on failure, "2" when a reply
	 * came, or null when cancelled. onPostExecute fills the sub-service arrays and then either
	 * opens the popup or shows the preselected sub-service.
	 */
	private class GetInternalServiceByCateTask extends AsyncTask<String, String, String>
	{
		final String LogTAG="GetInternalServiceByCateTask";

		@Override
		protected String doInBackground(String... params) 
		{
			try
			{
				String content;
				try
				{
					JSONObject dataKey = new JSONObject();
					dataKey.put("workCate", workCate);
					
					content  = String.valueOf(dataKey);
				} catch (Exception e) 
				{
					Log.v(LogTAG, e.toString()+"json写入出错");
					return "1";
				}
				
				Log.v(LogTAG, "content="+content);

				responseData =BH.userH("Common.svc","GetInternalServiceByCate", content);
				// AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so
				// this null is never compared.
				if(this.isCancelled()) 
				{
					return null;
				}
					 
				   if(responseData.equals("false"))
					{
					    Log.v(LogTAG, "content="+content+"BaseHttp.userH错responseData="+responseData);
					    return "1";
					}else 
					{
						return "2";
					}  	
			}catch (NullPointerException e) 
			{
				e.printStackTrace();
				}
			
			return "1";
		}

		@Override
		protected void onPostExecute(String result) 
		{
			if (this.isCancelled()) 
			{
				return;
			}
			
			if(!result.equals("1"))
			{
				try 
				{
					JSONObject resultJson = new JSONObject(responseData);
					if(resultJson.getInt("State")==0)
					{						
						// currentPage is 0 until a list reload, so this does not clear anything on
						// the first load.
						if (currentPage == 1) 
						{
							mData.clear();
						}
						
						String Obj=resultJson.getString("Obj");//获取Obj
						JSONArray JObj = new JSONArray(Obj.replace("\\", ""));
				
						int JObjlength = JObj.length();
						// Both arrays are rebuilt with the reply's length, keeping index i of each
						// tied to the same entry.
						service_name = new String[JObjlength];
						serviceid = new int[JObjlength];
						for(int i=0;i<JObjlength ;i++)	
						{
							JSONObject KObj =  new JSONObject(JObj.get(i).toString());
							service_name[i]=KObj.getString("service_name");
							serviceid[i]=KObj.getInt("id");
						}
		
					}
				} catch (Exception e) 
				{
					Log.v(LogTAG, e.toString()+" -json解析出错");
				} 
				
				F_progressBar1.setVisibility(View.GONE);
				
				//判断有无子类目
				if(internalId == -1)
				{
				// With no preselected sub-service the popup opens at once. post defers showing it
				// until the anchor view has been laid out.
				boolean b = initPopuptWindow(service_name, local_city,1);
				if(b)
				{
					findViewById(R.id.F_LinearLayout1).post(new Runnable() {
					    @Override
						public void run() {
					        mPopupWindow.showAsDropDown(findViewById(R.id.F_LinearLayout1));
					    }
					});
				}
				
				}else
				{
					// With a preselected sub-service the banner and the intent's name are shown,
					// and isInternalId makes location fixes reload the list.
					serviceImg.setVisibility(View.VISIBLE);
					Picasso.with(getApplicationContext()).load("http://app.provider.example/service/"+internalId+"/banner.jpg").into(serviceImg);
					mainTextOne.setText(firstName);
					isInternalId = true;
				}
				
				// Set after any non-"1" reply, even one whose parse failed.
				load_class = true;
		}else
		{
			Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。",Toast.LENGTH_SHORT).show();
		}
		}
	}
	
	/**
	 * Builds the list query from the activity's filter, region, location and paging fields.
	 * doInBackground returns the server's Msg text, or "1" on failure.
	 */
	private class GetServiceProviderByOrderTask extends AsyncTask<String, String, String>
	{
		final String LogTAG="GetServiceProviderByOrderTask";

		@Override
		protected String doInBackground(String... params) 
		{
	
			try
			{
				String content;
				try
				{
					JSONObject dataKey = new JSONObject();
					// The district id takes priority over the city id. Example: district 0 and
					// city 5 sends regionId 5 with regionType 2. With both 0, regionId is left out
					// and regionType keeps its last value.
					if (int_local_district != 0) 
					{
						dataKey.put("regionId", int_local_district);
						regionType = 3;
					} else if (int_local_city != 0) 
					{
						dataKey.put("regionId", int_local_city);
						regionType = 2;
					}
					dataKey.put("regionType", regionType);//2城市，3区域
					dataKey.put("isRecently", isRecently);//是否离我最近，1是最近
					dataKey.put("isHeightPoint", isHeightPoint);//是否评价高，1是高
					dataKey.put("isTrade", isTrade);//是否热门交易，1是热门
					// Coordinates are sent only while the current district is the one recorded at
					// the last fix. A district picked by hand sends -1, -1 instead.
					if (thisRegionId != int_local_district) 
					{
						dataKey.put("latitude", -1);
						dataKey.put("longitude", -1);
					} else
					{
						dataKey.put("latitude", latitude);
						dataKey.put("longitude", longitude);
					}
					dataKey.put("workCate", workCate);//服务类目
					dataKey.put("internalId", internalId);
					dataKey.put("pageIndex", currentPage);
			
					// Later pages carry the queryTime returned by page 1.
					if(currentPage > 1)
					{
						dataKey.put("queryTime", queryTime);
					}
					content  = String.valueOf(dataKey);
				} catch (Exception e) 
				{
					Log.v(LogTAG, e.toString()+"json写入出错");
					return "1";
				}
				
				Log.v(LogTAG, "content="+content);

				// This local shadows the responseData field, which the category task uses.
				String responseData =BH.userH("Common.svc","GetServiceProviderByOrder", content);
				if(this.isCancelled()) 
				{
					return null;
				}
					   
				if(responseData.equals("false"))
				{
				    Log.v(LogTAG, "content="+content+"BaseHttp.userH错responseData="+responseData);
				    return "1";
				}else 
				{
					try 
					{
						resultList = new JSONObject(responseData);
						// The reply is kept in resultList for onPostExecute, and its Msg becomes
						// the task result.
						return resultList.getString("Msg");
					} catch (Exception e) 
					{
						Log.v(LogTAG, e.toString()+" -json解析出错");
					} 
				}  	
			}catch (NullPointerException e) 
			{
				e.printStackTrace();
				}
			
			return "1";
		}

		@Override
		protected void onPostExecute(String result) 
		{
			if (this.isCancelled()) 
			{
				return;
			}
			if(!result.equals("1"))
			{

				try
				{
					// State 1 empties the list; State 0 carries a page of providers.
					if(resultList.getInt("State")==1)
					{							
						mData.clear();
					}
					
					if(resultList.getInt("State")==0)
					{
						String Obj=resultList.getString("Obj");//获取Obj
						JSONObject JObj = new JSONObject(Obj.replace("\\", ""));
						// pageCount is refreshed from every page; queryTime is taken only from
						// page 1.
						pageCount = JObj.getInt("pageCount");
						if (currentPage == 1) 
						{
							mData.clear();
							queryTime=JObj.getString("queryTime");
						}	
						
						// Each provider becomes one row map under the keys MyAdapter reads. A
						// parse error partway through keeps the rows added before it.
						final JSONArray serList =  new JSONArray(JObj.getString("providerList"));
						JSONObject temp;
						final int serLength = serList.length();
						
						for(int i=0;i<serLength;i++)
						{
							temp = (JSONObject)serList.get(i);
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("id", temp.getString("id"));
							
							item.put("imgURL", temp.getString("img"));
							item.put("data1", temp.getString("true_name"));
							item.put("data2", temp.getString("point"));
							item.put("F_ratingBar1", temp.getString("avg_service_point"));
							item.put("data3", temp.getString("area_name"));
							item.put("data4", temp.getString("skill_name"));
							item.put("data5", temp.getString("point"));
							item.put("distance", getDistance100(temp.getString("distance")));
							mData.add(item);
							}
			
						Log.v(LogTAG, JObj.toString());}
					}catch (Exception e) 
					{
						Log.v(LogTAG, e.toString()+" -json解析出错");
					} 				   
			
					// Page 1 gets a new adapter over mData; later pages only notify the existing
					// one of the appended rows.
					if (currentPage == 1) 
					{
					mAdapter = new MyAdapter(getApplicationContext(),mData);
					mListView.setAdapter(mAdapter);
					}else 
					{
						mAdapter.notifyDataSetChanged();
					}
					Log.v("currentPage", currentPage+" ");
				mListView.setVisibility(View.VISIBLE);	
	
			// Any Msg other than the success text opens the can't-find dialog, after the list is
			// already shown.
			if (!result.equals("查询成功")) 
			{
				showDialogForCNF(ServiceActivity.this);
			}
		}else
		{
			Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。",Toast.LENGTH_SHORT).show();
		}
			// A pending nearest-first reload ends here whatever the outcome, closing the location
			// dialog and clearing the flag.
			if(thisRegionIdFlag) 
			{
				dialog.cancel();
				thisRegionIdFlag = false;
			}
		onLoad();
		}
	}
	
	/**
	 * Rounds meters up to the next 100 above the value. 0 gives an empty string; 250 gives 2+1=3,
	 * so "<300米", and exactly 300 gives "<400米". From 10001 up the result is in kilometres: 12345
	 * gives 123+1=124, then 12.4, so "<12.4公里". A non-integer string throws NumberFormatException.
	 */
	private String getDistance100(String d) 
	{
		int i = Integer.parseInt(d);
		if (i == 0) 
		{
			return "";
		} 
		else if (i < 10001) 
		{
			return "<" + (i / 100 + 1) * 100 + "米";
		} else 
		{
			float Fi = (i / 100 + 1);
			return "<" + Fi / 10 + "公里";
		}
	}
	 
	/**
	 * Asks the member service to choose one provider for the current sub-service and region. It
	 * returns "3" without any network call when no sub-service is chosen, "2" when a reply came,
	 * and "1" on failure.
	 */
	private class OneKeyOrderByGetOneServiceProviderTask extends AsyncTask<String, String, String>
	{
		final String LogTAG="OneKeyOrderByGetOneServiceProviderTask";

		@Override
		protected String doInBackground(String... params) 
		{	
			try
			{
				String content;
				try
				{
					JSONObject dataKey = new JSONObject();
					dataKey.put("id", oldId);
					dataKey.put("isRecently", isRecently);//是否离我最近，1是最近
					if (int_local_district != 0) 
					{
						dataKey.put("regionId", int_local_district);
						regionType = 3;
					} else if (int_local_city != 0) 
					{
						dataKey.put("regionId", int_local_city);
						regionType = 2;
					}
					dataKey.put("regionType", regionType);//2城市，3区域
					dataKey.put("latitude", latitude);
					dataKey.put("longitude", longitude);
					if (internalId == -1) 
					{
						return "3";
					}
					dataKey.put("internalId", internalId);
					content  = String.valueOf(dataKey);
				} catch (Exception e) 
				{
					Log.v(LogTAG, e.toString()+"json写入出错");
					return "1";
				}
				
				Log.v(LogTAG, "content="+content);
				// Here the cancel check comes before the network call, so a task cancelled while
				// the JSON was built sends nothing.
				if(this.isCancelled()) 
				{
					return null;
				}
				responseDataOneKey =BH.userHS("Member.svc","OneKeyOrderByGetOneServiceProvider", content);
					   
				if(responseDataOneKey.equals("false"))
				{
				    Log.v(LogTAG, "content="+content+"BaseHttp.userH错responseDataOneKey="+responseDataOneKey);
				    return "1";
				}else 
				{
						return "2";
				}  	
			}catch (NullPointerException e) 
			{
				e.printStackTrace();
				}
			
			return "1";
		}

		@Override
		protected void onPostExecute(String result) 
		{
			if (this.isCancelled()) 
			{
				return;
			}

			// "3" opens the sub-service popup and asks the user to pick one.
			if(result.equals("3"))
			{
				boolean b = initPopuptWindow(service_name, local_city,1);
				if(b)
				{
					mPopupWindow.showAsDropDown(F_LinearLayout1);
				}						
				Toast.makeText(getApplicationContext(), "请选择服务分类",Toast.LENGTH_SHORT).show();
			}else
			{
				// Result "1" also reaches this branch; a reply that is not JSON ends in the catch
				// below and is only logged.
				try 
				{
					JSONObject resultJson = new JSONObject(responseDataOneKey);
					// State 1 empties the list, State 3 sends the user to login and closes this
					// screen, and State 0 opens the order screen with the chosen provider's
					// fields.
					if(resultJson.getInt("State")==1)
					{						
						mData.clear();
						if (mAdapter != null)
						{
							mAdapter.notifyDataSetChanged();
						}
					}else if(resultJson.getInt("State")==3)
					{
						Toast.makeText(getApplicationContext(), "请重新登录！",Toast.LENGTH_LONG).show();
						Intent intent = new Intent(getApplicationContext(), LoginAndRegditActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}else if(resultJson.getInt("State")==0)
					{
						String Obj=resultJson.getString("Obj");//获取Obj
						JSONObject JObj = new JSONObject(Obj.replace("\\", ""));
						Intent intent = new Intent(getApplicationContext(), S_OrderActivity.class);
						JObj.getString("providerId");
						intent.putExtra("S_id",JObj.getString("providerId"));
						intent.putExtra("service_name",JObj.getString("serviceName"));
						intent.putExtra("price",JObj.getString("price"));
						intent.putExtra("serviceId",JObj.getString("serviceId"));
						intent.putExtra("unit",JObj.getString("unit"));
						Log.v("json解析 = ", "providerId="+JObj.getString("providerId")+"service_name="+JObj.getString("serviceName")+"price="+JObj.getString("price")+"serviceId"+JObj.getString("serviceId"));
						startActivityForResult(intent, 3);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						Log.v(LogTAG, JObj.toString());
					}
				} catch (Exception e) 
				{
					Log.v(LogTAG, e.toString()+" -json解析出错");
				} 
			}
			super.onPostExecute(result);
			
		}
	}

	
	/**
	 * Each fix stores the coordinates, writes the city and district into "SP1", and calls
	 * refresh(1) to re-resolve the ids and record the fix's district. It reloads the list when one
	 * is pending or a sub-service was preselected, then stops the client once a longitude has
	 * arrived.
	 */
	public class MyLocationListener implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location) 
		{
			latitude = location.getLatitude();
			longitude = location.getLongitude();
					
			 SharedPreferences preferences = getSharedPreferences("SP1", Context.MODE_PRIVATE); 
		    	SharedPreferences.Editor editor = preferences.edit();
		    	editor.putString("local_city", location.getCity());
		    	editor.putString("local_district", location.getDistrict());
		    if(location.getDistrict() != null && !location.getDistrict().equals("")){
		        mainTextTwo.setText(location.getDistrict());
		    }
		    	// The commit has to come before refresh(1), which reads the names back from "SP1".
		    	editor.commit();
	    	
	    	refresh(1);
			if(thisRegionIdFlag||isInternalId) 
			{
				System.out.println("定位的刷新");
				onRefresh();
				
			}
			
	    	// isRecently is set to 1 here as well, so requests after a fix ask for nearest-first
	    	// ordering.
	    	if (longitude != -1) 
	    	{
				isRecently = 1;
				mLocationClient.stop();
			}
			}
	    	
		}

		
		/**
		 * The address option is what fills getCity and getDistrict in the callback. The scan span
		 * makes the client report roughly every 1000 ms until stop is called.
		 */
		public void startLocation()
		{	
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("gcj02");
			option.setScanSpan(1000);
			option.setIsNeedAddress(true);
			mLocationClient.setLocOption(option);
			mLocationClient.start();
		}
	
		/**
		 * Tapping the banner opens the web view for the current internalId, passed as a string.
		 */
		public void service_img(View v)
		{
			if (!Baseclass.isFastDoubleClick()) 
			{
				Intent intent = new Intent(getApplicationContext(),S2_WebViewActivity.class);
				Log.v("service_img", internalId+"");
				intent.putExtra("internalId",internalId+"");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
		  
			/**
			 * Stops location updates and cancels unfinished category and list requests so their
			 * replies do not reach this screen after it stops.
			 */
			protected void onStop() { 
				 Log.v("ServiceA", "onStop");
				mLocationClient.stop();       
				 if (mGetInternalServiceByCateTask != null && mGetInternalServiceByCateTask.getStatus() != AsyncTask.Status.FINISHED) 
					{
					 mGetInternalServiceByCateTask.cancel(true);
					}
				 if (mGetServiceProviderByOrderTask != null && mGetServiceProviderByOrderTask.getStatus() != AsyncTask.Status.FINISHED) 
					{
					 mGetServiceProviderByOrderTask.cancel(true);
					}
				super.onStop();
			} 
			
			@Override
			protected void onDestroy() {
				super.onDestroy();	
			}

			/**
			 * The statistics pause and resume calls are paired across these two lifecycle methods.
			 */
			protected void onPause() {
				super.onPause();
				StatService.onPause(this);
			}
			@Override
			protected void onResume() {
				super.onResume();
				StatService.onResume(this);
			}

}
