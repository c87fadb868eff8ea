/*
 * Builds an order-confirmation screen for one service passed in through the launching intent. It
 * shows the unit price and a running total, and collects address, visit time, contact, remark,
 * phone and verification code before an order is placed. On start it fills the phone field from
 * the device line number when permitted, then starts GetMemberAddressTask, which loads the
 * member's saved address ids from Member.svc and resolves city and area names from the local
 * kmbb.db table T_city. The address can be replaced through S_O_ChangAddActivity, whose reply
 * arrives in onActivityResult, and submitting needs a prior GetPhoneVcodeTask reply before
 * BuyerSureOrderTask sends the form as JSON and, on State 0, opens S_O_OKNewActivity. The three
 * tasks share the activity's fields and one progressDialog field, and each new run cancels an
 * unfinished task of the same kind.
 */
package com.mivavio.kmbb.activity.service.mys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Util.DBManager;
import com.mivavio.kmbb.Util.TimeCountUtil;
import com.mivavio.kmbb.activity.LoginAndRegditActivity;
import com.mivavio.kmbb.timepicker.MyTimePicker;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class S_OrderNewActivity extends ActionBarActivity implements View.OnClickListener{

	private ImageView serviceImageView;
	private LinearLayout numberImageView;
	private EditText numberEditText;
	private EditText contactEditText;
	private EditText addressEditText;
	private TextView dateTextView;
	private TextView cityTextView;
	private TextView areaTextView;
	private TextView addressTextView;
	private TextView priceTextView;
	private TextView detailsTextView;
	private TextView workCateTextView;
	private TextView serviceNameTextView;
	private TextView totalTextView;
	private Button submitBtn;
	private Button vcodeBtn;
	private EditText phoneEditText;
	private EditText remarkEditText;
	private EditText vcodeEditText;
	private SQLiteDatabase database;
	private ProgressDialog progressDialog;
	private GetPhoneVcodeTask mGetPhoneVcodeTask;
	private GetMemberAddressTask mGetMemberAddressTask; 
	private Baseclass BC = new Baseclass();
	private BaseHttp BH = new BaseHttp();
	private BuyerSureOrderTask mBuyerSureOrderTask;
	
	private String service_name; //服务名称
	/**
	 * The minus and plus handlers keep this between 1 and 999, but the text watcher can set any
	 * value parsed from the quantity field.
	 */
	private int mNumber = 1; //数量(默认为1)
	private String price; //服务单价
	
	private MyTimePicker mTimePicker;
	/**
	 * Passed to MyTimePicker.initContent in initData.
	 */
	private static int DATELENGHT=7; //日期控件离当前的天数
	private ProgressBar SO_progressBar1;
	
	/**
	 * The four O_ fields are written by BuyerSureOrderTask in the background after a State 0
	 * reply, and its onPostExecute reads them to fill the next screen's extras.
	 */
	private String O_orderNo;
	private String O_trueName;
	private String O_provider;
	private String O_address;
	/**
	 * Set from the device line number in initGetmPhone, then overwritten with the field text each
	 * time a code is requested; the order is sent with this stored value, not with a fresh read of
	 * the phone field.
	 */
	private String mPhoneNo; //手机号码
	private String address; //用户地址
	private String cityId; //城市
	private String areaId; //区域
	private String serviceId; //服务id
	private String S_id; //服务商id
	private String city_name,area_name;
	private Data mydata; //公共变量
	private String unit = ""; //服务单位
	private String internalId;
	private String workCate_name = "";
	private String pic_url = ""; 
	
	private CheckBox addressCheckBox; //确认订单-默认地址复选框
	private String provinceId; //省份id
	
	/**
	 * Set to true only in GetPhoneVcodeTask.onPostExecute, and submit is refused while it is
	 * false.
	 */
	private boolean isGetVcode = false; //是否获取验证码
	
	/**
	 * Both stay 0 unless the address-change screen returns coordinates.
	 */
	private double latitude = 0; //纬度
	private double longitude = 0; //经度
	private String baiduAddress = ""; //百度定位地址
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_order_n);
		// The application object is cast to Data, and its id and nickname are read for the
		// requests and the contact field.
		mydata = (Data) getApplication();
		
		//取得服务名称、价格
		Intent intent = getIntent();
		service_name = intent.getStringExtra("service_name");
		price = intent.getStringExtra("price");
		serviceId = intent.getStringExtra("serviceId");
		S_id = intent.getStringExtra("S_id");
		unit = intent.getStringExtra("unit");
		// getIntExtra falls back to -1, so a missing extra becomes the string "-1", which is
		// passed on to S2_WebViewActivity and the success screen.
		internalId = intent.getIntExtra("internalId", -1) + "";
		workCate_name = intent.getStringExtra("workCate_name");
		pic_url = intent.getStringExtra("pic_url");
		// initView must run first because initData and initGetmPhone write into the views it looks
		// up.
		initView();
		initData();
		initGetmPhone(); //获取手机号
		
		// Starts the background address load; its progress bar is looked up there, not in
		// initView.
		initGetMemberAddress();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
       boolean result = true;
       if (item.getItemId() == android.R.id.home) {
    	   // The transition is set right after finish so the closing screen uses the right-slide
    	   // animations.
    	   finish();
    	   overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
       }
       else{
    	   result = super.onOptionsItemSelected(item);
       }
       return result;
    }

	/**
	 * 开始布局
	 */
	private void initView(){
		workCateTextView = (TextView) findViewById(R.id.SO_workCate_name);
		detailsTextView = (TextView) findViewById(R.id.SO_check_details);
		detailsTextView.setOnClickListener(this);
		
		serviceNameTextView = (TextView) findViewById(R.id.SO_service_name);
		priceTextView = (TextView) findViewById(R.id.SO_price);
		dateTextView = (TextView) findViewById(R.id.SO_date_choose);
		dateTextView.setOnClickListener(this);
		totalTextView = (TextView) findViewById(R.id.SO_total);
		numberEditText = (EditText) findViewById(R.id.SO_TextView7);
		vcodeEditText = (EditText) findViewById(R.id.SO_vcode);
		vcodeBtn = (Button) findViewById(R.id.SO_vcode_btn);
		vcodeBtn.setOnClickListener(this);
		phoneEditText = (EditText) findViewById(R.id.SO_phone);
		remarkEditText = (EditText) findViewById(R.id.SO_remark);
		contactEditText = (EditText) findViewById(R.id.SO_contact);
		submitBtn = (Button) findViewById(R.id.SO_submit);
		submitBtn.setOnClickListener(this);
		addressEditText = (EditText) findViewById(R.id.SO_address);
		cityTextView = (TextView) findViewById(R.id.SO_city);
		areaTextView = (TextView) findViewById(R.id.SO_area);
		serviceImageView = (ImageView) findViewById(R.id.SO_imageView);
		addressCheckBox = (CheckBox) findViewById(R.id.share_activity_two_default_address);
		addressTextView = (TextView) findViewById(R.id.SO_default_address);
		numberImageView = (LinearLayout) findViewById(R.id.ASO_ImageView);
		
		// Tapping the label toggles the default-address checkbox, which decides in
		// BuyerSureOrderTask whether the entered address is also saved as the member's address.
		addressTextView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(addressCheckBox.isChecked()){
					addressCheckBox.setChecked(false);
				}else{
					addressCheckBox.setChecked(true);
				}
			}
			
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		workCateTextView.setText(workCate_name);
		serviceNameTextView.setText(service_name);
		priceTextView.setText("￥" + price + "元/" +unit);
		numberEditText.setText(mNumber + "");
		// A nickname of exactly 11 digits leaves the contact field empty for the user to fill; any
		// other nickname is prefilled.
		if(mydata.getnick_name().matches("\\d+") && mydata.getnick_name().length() == 11){
			contactEditText.setText("");
		}else{
			contactEditText.setText(mydata.getnick_name());
		}
		
		Picasso.with(this).load(pic_url).into(serviceImageView);
		
		// For this one service name the total is price times quantity times 2.3, rounded half up
		// to a whole number: price "45.5" with quantity 3 gives 136.5, times 2.3 is 313.95, shown
		// as "314". Other services show the plain double product, so price "100" with quantity 3
		// shows "300.0".
		if(service_name.equals("新居保洁")){
			totalTextView.setText(BigDecimal.valueOf(Double.parseDouble(price) * mNumber).multiply(new BigDecimal("2.3")).setScale(0, BigDecimal.ROUND_HALF_UP)+"");
		}else{
			totalTextView.setText(Double.parseDouble(price) * mNumber +"");
		}
		
		
		// The watcher is attached after the initial setText, so setting "1" above does not pass
		// through it.
		numberEditText.addTextChangedListener(new TextWatcher_Enum());
		
		mTimePicker = new MyTimePicker();
		mTimePicker.initContent(DATELENGHT);
	}
	/**
	 * 获取手机号码
	 */
	private void initGetmPhone(){
		// Without the permission mPhoneNo stays null and the phone field is left for the user to
		// type.
		boolean external_phone_result =  (PackageManager.PERMISSION_GRANTED ==getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", "com.mivavio.kmbb"));
		if(external_phone_result){
			TelephonyManager phoneMgr=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			mPhoneNo = phoneMgr.getLine1Number();//获取本机号码
		}

		if(mPhoneNo != null && !mPhoneNo.equals("")){
			String str = mPhoneNo;
			//只取后11位
			if(str.length()>11){
				// Example: a 14-character value with a three-character country prefix keeps
				// characters 3 to 13.
				str = str.substring(str.length() - 11,str.length());
			}
			phoneEditText.setText(str);
		}
	}
	
	/**
	 * 获取用户地址
	 */
	private void initGetMemberAddress(){
			SO_progressBar1 = (ProgressBar) findViewById(R.id.SO_progressBar1);
			SO_progressBar1.setVisibility(View.VISIBLE);
			// An unfinished earlier load is cancelled so that only the newest task updates the
			// fields and views.
			if(mGetMemberAddressTask!=null&&mGetMemberAddressTask.getStatus()!=AsyncTask.Status.FINISHED){
				mGetMemberAddressTask.cancel(true);
			}
			mGetMemberAddressTask = new GetMemberAddressTask();
			mGetMemberAddressTask.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from changeAddress, and only result code 4 carries a new address;
		// any other result leaves the current one untouched.
		switch (requestCode) {
		case 1:
			if(4 == resultCode){
				cityTextView.setText(data.getExtras().getString("city_name"));
				areaTextView.setText(data.getExtras().getString("area_name"));
				addressEditText.setText(data.getExtras().getString("address"));
				city_name = data.getExtras().getString("city_name");
				area_name = data.getExtras().getString("area_name");
				address = data.getExtras().getString("address");
				cityId = data.getExtras().getString("cityId");
				areaId = data.getExtras().getString("areaId");
				provinceId = data.getExtras().getString("provinceId");
				// Missing coordinates default to 0, the same as the fields' initial values.
				latitude = data.getExtras().getDouble("latitude",0);
				longitude = data.getExtras().getDouble("longitude",0);
				
				baiduAddress = data.getExtras().getString("baiduAddress");
				Log.v("经纬度",latitude+"" +"   "+longitude);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Opens the address editor with the current address and names and expects its reply under
	 * request code 1 in onActivityResult; quick repeat taps are ignored.
	 */
	public void changeAddress(View v){
		if (!Baseclass.isFastDoubleClick()) {
			Intent intent = new Intent(this,S_O_ChangAddActivity.class);
			intent.putExtra("address", address);
			intent.putExtra("city_name", city_name);
			intent.putExtra("area_name", area_name);
			startActivityForResult(intent,1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	/**
	 * Decrements the quantity but never below 1, then recomputes the total by the same rule as
	 * initData. The setText also fires TextWatcher_Enum, which reparses the same number and sets
	 * the total again.
	 */
	public void SO_imageView1(View v){
		if(mNumber>1){
			numberEditText.setText((--mNumber) + "");
			if(service_name.equals("新居保洁")){
				totalTextView.setText(BigDecimal.valueOf(Double.parseDouble(price) * mNumber).multiply(new BigDecimal("2.3")).setScale(0, BigDecimal.ROUND_HALF_UP)+"");
			}else{
				totalTextView.setText(Double.parseDouble(price) * mNumber +"");
			}
		}
	}
	
	public void SO_imageView2(View v){
		// Increments up to 999; at 999 the tap does nothing.
		if(mNumber!=999){
			numberEditText.setText((++mNumber) + "");
			if(service_name.equals("新居保洁")){
				totalTextView.setText(BigDecimal.valueOf(Double.parseDouble(price) * mNumber).multiply(new BigDecimal("2.3")).setScale(0, BigDecimal.ROUND_HALF_UP)+"");
			}else{
				totalTextView.setText(Double.parseDouble(price) * mNumber +"");
			}
		}
	}
	
	/**
	 * Keeps mNumber in step with typed input: onTextChanged parses the field into mNumber, and
	 * afterTextChanged recomputes the total, or blanks it when the field is empty. An empty field
	 * leaves mNumber at its previous value, so submit checks the field text, not mNumber, to catch
	 * an empty quantity.
	 */
	class TextWatcher_Enum implements TextWatcher {
		//当前输入的数量
		String num;
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			num = numberEditText.getText().toString();
			if(!num.equals("")){
				mNumber = Integer.parseInt(num);
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(num.equalsIgnoreCase("")){
				totalTextView.setText("");
			}else{
				if(service_name.equals("新居保洁")){
					totalTextView.setText(BigDecimal.valueOf(Double.parseDouble(price) * mNumber).multiply(new BigDecimal("2.3")).setScale(0, BigDecimal.ROUND_HALF_UP)+"");
				}else{
					totalTextView.setText(Double.parseDouble(price) * mNumber +"");
				}
			}
		}
	}
	
	//根据城市、区域id从本地数据库读取名称
	private void refresh(){
		// Resolves names for the ids the server returned: the city row (city_type 2) gives
		// city_name and the province id, and the area row (city_type 3) gives area_name. When no
		// row matches, the earlier values stay, and the database is opened on each call and closed
		// at the end.
		String db_path = DBManager.DB_PATH + "/" + "kmbb.db";
		database = SQLiteDatabase.openOrCreateDatabase(db_path, null);
		//城市信息
		String sql = "SELECT city_name,parent_id from T_city WHERE city_type = 2 and id = ?";
		Cursor cursor = database.rawQuery(sql, new String[]{cityId});
		if(cursor.moveToFirst()){
			city_name = cursor.getString(cursor.getColumnIndex("city_name"));
			provinceId = cursor.getString(cursor.getColumnIndex("parent_id"));
		}
		//区信息
		sql = "SELECT city_name from T_city WHERE city_type = 3 and id = ?";
		cursor = database.rawQuery(sql, new String[]{areaId});
		if(cursor.moveToFirst()){
			area_name = cursor.getString(cursor.getColumnIndex("city_name"));
		}
		database.close();
	}
	
	@Override
	public void onClick(View v) {
		// Drops taps that follow too quickly; the guard is shared by every view handled here.
		if (Baseclass.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.SO_check_details:
			Intent intent = new Intent(getApplicationContext(),S2_WebViewActivity.class);
			intent.putExtra("internalId", internalId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.SO_vcode_btn:
			mPhoneNo = phoneEditText.getText().toString();
			if(BC.isMobileNum(mPhoneNo)==false){
				BC.showToast(this, "请输入正确手机号码！");
			}else{
				// The user cannot cancel this dialog; only GetPhoneVcodeTask.onPostExecute
				// dismisses it.
				progressDialog=new ProgressDialog(this,R.style.dialog);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("获取验证码");
				progressDialog.setCancelable(false);
				progressDialog.show();
				
				if(mGetPhoneVcodeTask!=null&&mGetPhoneVcodeTask.getStatus()!=AsyncTask.Status.FINISHED){
					mGetPhoneVcodeTask.cancel(true);
				}
				mGetPhoneVcodeTask = new GetPhoneVcodeTask();
				mGetPhoneVcodeTask.execute();
			}
			break;
		case R.id.SO_date_choose:
			mTimePicker.ShowTimePicker(this, dateTextView);
			break;
		case R.id.SO_submit:
			// The current time is the lower bound for the chosen visit time.
			Calendar mycalendar =Calendar.getInstance(Locale.CHINA);
			Date mydate=new Date(); 
			mycalendar.setTime(mydate);
			
			address = addressEditText.getText().toString();
			// The checks run in order and only the first failing one is reported: address parts,
			// quantity neither empty nor "0", a chosen date, a time not earlier than now, a
			// requested code, and a non-empty code.
			if(city_name == null || area_name == null || address == null || city_name.equals("") || area_name.equals("") || address.equals("")){
				Toast.makeText(getApplicationContext(), "请输入您的详细住址。", Toast.LENGTH_SHORT).show();
			}else if(numberEditText.getText().toString().equals("") || numberEditText.getText().toString().equals("0")){ //数量为空
				Toast.makeText(getApplicationContext(), "数量不能为空或者0", Toast.LENGTH_SHORT).show();
			}
			else if(dateTextView.getText().toString().equalsIgnoreCase("请选择上门时间")){
				Toast.makeText(getApplicationContext(), "请填写预约时间，若欲预约此刻，请将当前时间调后5分钟", Toast.LENGTH_SHORT).show();
			}else if(mTimePicker.getThisTime().compareTo(mycalendar) == -1){
				Toast.makeText(getApplicationContext(), "请填写预约时间，若欲预约此刻，请将当前时间调后5分钟", Toast.LENGTH_SHORT).show();
			}else if(!isGetVcode){
				Log.v("this",mTimePicker.getThisTime()+"    "+mycalendar);
				Toast.makeText(getApplicationContext(), "请先获取验证码。", Toast.LENGTH_SHORT).show();
			}else if(vcodeEditText.getText().toString().equals("")|| vcodeEditText.getText().toString() == null){
				Toast.makeText(getApplicationContext(), "验证码不能空！", Toast.LENGTH_SHORT).show();
			}
			
			else{
				//开始提交
				progressDialog = new ProgressDialog(this,R.style.dialog);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("提交订单");
				progressDialog.setCancelable(false);
				progressDialog.show();
				//开启线程提交订单
				if(mBuyerSureOrderTask!=null&&mBuyerSureOrderTask.getStatus()!=AsyncTask.Status.FINISHED){
					mBuyerSureOrderTask.cancel(true);
				}
				mBuyerSureOrderTask = new BuyerSureOrderTask();
				mBuyerSureOrderTask.execute();
			}
			break;
		default:
			break;
		}	
	}
	
	/**
	 * 获取用户地址
	 */
	private class GetMemberAddressTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			// State 3 sends the user to the login screen and closes this one, "1" shows the
			// network message, and any other text is shown as a toast and triggers refresh when a
			// city id is known.
			if(!isCancelled()){
				if(result.equals("3")){
					Toast.makeText(getApplicationContext(), "请重新登录！", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(getApplicationContext(),LoginAndRegditActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else if(!result.equals("1")){
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
					
					//获取区县信息 (a reply other than State 0 loaded no ids)
					if(cityId != null){
						refresh();
					}
				}else{
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
				}
				SO_progressBar1.setVisibility(View.GONE);
				// The three address views are filled only when none of city_name, area_name and
				// address is null; otherwise only the first null one, in that order, is set to "".
				if(city_name == null){
					city_name = "";
				}else if(area_name == null){
					area_name = "";
				}else if(address == null){
					address = "";
				}else{
					cityTextView.setText(city_name);
					areaTextView.setText(area_name);
					addressEditText.setText(address);
				}
			}
		}

		/**
		 * Returns "1" for a JSON or network failure, "3" when the server's State is 3, null when
		 * cancelled, and otherwise the server's Msg text. On State 0 it first stores the province,
		 * city and area ids and the address into the activity fields.
		 */
		@Override
		protected String doInBackground(String... params) {

			try {
				String ClientKey = null;
				try{
					JSONObject jClientKey = new JSONObject(); 
					// The member id comes from the application Data object.
					jClientKey.put("id", mydata.getid());
					ClientKey = String.valueOf(jClientKey);
				}catch(Exception e){
					Log.v("GetMemberAddressTask", e.toString()+"json写入出错");
					return "1";
				}
				Log.v("GetMemberAddressTask", "content=" +ClientKey);
				String responseData = BH.userHS("Member.svc", "GetMemberAddress", ClientKey);
				if(isCancelled()){
					return null;
				}
				// The string "false" from the request call is handled as a transport failure.
				if(responseData.equals("false")){
					Log.v("GetMemberAddressTask", "content=" +ClientKey+"BaseHttp.userH错responseData="+responseData);
					return "1";
				}
				
				try{
					JSONObject jsresult = new JSONObject(responseData);
					if(jsresult.getInt("State") == 0){
					    String Obj = jsresult.getString("Obj");
					    // Obj holds JSON as a string; every backslash is removed before parsing,
					    // so escaped quotes turn into plain quotes.
					    JSONObject jObj = new JSONObject(Obj.replace("\\", ""));
					    provinceId = jObj.getString("provinceId");
						cityId = jObj.getString("cityId");
						areaId = jObj.getString("areaId");
						// The text "null" is stored as an empty address.
						address = jObj.getString("address").equals("null")?"":jObj.getString("address");
					}else if(jsresult.getInt("State") == 3){
						return "3";
					}
					// For State 0, and for any other State except 3, the server's Msg is returned
					// and shown as a toast.
					return jsresult.getString("Msg");
				}catch(Exception e){
					Log.v("GetMemberAddressTask", e.toString()+"json解析出错");
					return "1";
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				try
				{
					return "1";
				}
				catch (NullPointerException e1)
				{
					e1.printStackTrace();
					return "1";
				}
			}
		}
	}
	/**
	 * Requests a verification code for mPhoneNo. doInBackground returns "1" for a build, network
	 * or parse failure and the server's Msg otherwise; State must be present as an integer, but
	 * its value is not checked.
	 */
	private class GetPhoneVcodeTask extends AsyncTask<String, String, String> {   //编写自定义类继承自AsyncTask
		@Override
		protected void onPostExecute(String result) {
			if(!isCancelled()){
				progressDialog.dismiss();
				// Any reply other than "1" starts the countdown on the button, shows the server
				// text and marks the code as requested, whatever State the server sent.
				if(!result.equals("1")){
					/** 
				   	 * 参数：1.指定毫秒数 2.间隔毫秒数  3.相接的控件
				   	 */
					
					TimeCountUtil timeCountUtil = new TimeCountUtil(S_OrderNewActivity.this, 60000, 1000,vcodeBtn,1);
				  	timeCountUtil.start();  //调用计时器的方法：start()
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
					isGetVcode = true;
				}else{
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				String ClientKey = null;
				try{
					JSONObject jClientKey = new JSONObject(); 
					jClientKey.put("phone", mPhoneNo);
					ClientKey = String.valueOf(jClientKey);
				}catch(Exception e){
					Log.v("GetPhoneVcodeTask", e.toString()+"json写入出错");
					return "1";
				}
				Log.v("GetPhoneVcodeTask", "content=" +ClientKey);
				String responseData = BH.userHS("Member.svc", "GetPhoneVcode", ClientKey);
				if(isCancelled()){
					return null;
				}
				if(responseData.equals("false")){
					Log.v("GetPhoneVcodeTask", "content=" +ClientKey+"BaseHttp.userH错responseData="+responseData);
					return "1";
				}
				
				try{
					JSONObject jsresult = new JSONObject(responseData);
					jsresult.getInt("State");
					return jsresult.getString("Msg");
				}catch(Exception e){
					Log.v("GetPhoneVcodeTask", e.toString()+"json解析出错");
					return "1";
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				try
				{
					return "1";
				}
				catch (NullPointerException e1)
				{
					e1.printStackTrace();
					return "1";
				}
			}
		}
	}
	
	/**
	 * Places the order: doInBackground returns "0" on State 0 after storing the O_ fields, "5" on
	 * State 5 (wrong code), "1" for every other State or failure, and null when cancelled.
	 */
	private class BuyerSureOrderTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			if(!isCancelled()){
				progressDialog.dismiss();
				// "0" opens the success screen with the server's order fields and the values from
				// this form, then closes this activity.
				if(result.equals("0")){
				
					Toast.makeText(getApplicationContext(), "已成功生成订单。", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getApplicationContext(),S_O_OKNewActivity.class);
					intent.putExtra("O_orderNo", O_orderNo);
					intent.putExtra("O_trueName", O_trueName);
					intent.putExtra("O_provider", O_provider);
					intent.putExtra("O_address", O_address);
					intent.putExtra("contact",contactEditText.getText().toString());
					intent.putExtra("workCate_name", workCate_name);
					intent.putExtra("serviceName", service_name);
					intent.putExtra("price", price);
					// mNumber goes as an int extra, while the total goes as the text currently
					// shown.
					intent.putExtra("mNumber", mNumber);
					intent.putExtra("appointmentTime", dateTextView.getText().toString());
					intent.putExtra("phoneN", mPhoneNo);
					intent.putExtra("cityName", city_name);
					intent.putExtra("areaName", area_name);
					intent.putExtra("address", address);
					intent.putExtra("remark", remarkEditText.getText().toString());
					intent.putExtra("total", totalTextView.getText().toString());
					intent.putExtra("internalId", internalId);
					intent.putExtra("pic_url", pic_url);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					
					
				}else if(result.equals("5")){
					Toast.makeText(getApplicationContext(), "验证码错误，请重新输入。", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				String ClientKey = null;
				try{
					JSONObject jClientKey = new JSONObject(); 
					jClientKey.put("id", mydata.getid());
					jClientKey.put("providerId", S_id);
					// Address, remark, contact, time, quantity and code are read from the views at
					// send time, while the phone is the value stored when the code was requested.
					jClientKey.put("address", addressEditText.getText().toString());
					jClientKey.put("postScript", remarkEditText.getText().toString());
					jClientKey.put("acceptName", contactEditText.getText().toString());
					jClientKey.put("provinceId", provinceId);
					jClientKey.put("cityId", cityId);
					jClientKey.put("areaId", areaId);
					jClientKey.put("appointTime", dateTextView.getText().toString());
					jClientKey.put("servicePrice", price);
					// The quantity is sent as the field text, not as mNumber.
					jClientKey.put("num", numberEditText.getText().toString());
					jClientKey.put("serviceId", serviceId);
					jClientKey.put("phone", mPhoneNo);
					jClientKey.put("vcode", vcodeEditText.getText().toString());
					jClientKey.put("latitude", latitude);
					jClientKey.put("longitude", longitude);
					jClientKey.put("baiduAddress", baiduAddress);
					
					ClientKey = String.valueOf(jClientKey);
				}catch(Exception e){
					Log.v("BuyerSureOrderTask", e.toString()+"json写入出错");
					return "1";
				}
				Log.v("BuyerSureOrderTask", "content=" +ClientKey);
				String responseData = BH.userHS("Member.svc", "BuyerSureOrder", ClientKey);
				if(isCancelled()){
					return null;
				}
				if(responseData.equals("false")){
					Log.v("BuyerSureOrderTask", "content=" +ClientKey+"BaseHttp.userH错responseData="+responseData);
					return "1";
				}
				
				try{
					JSONObject jsresult = new JSONObject(responseData);
					if(jsresult.getInt("State") == 0){
						String Obj = jsresult.getString("Obj");
						
						JSONObject jObj = new JSONObject(Obj.replace("\\", ""));
						O_orderNo = jObj.getString("orderNo");
						O_trueName = jObj.getString("trueName");
						O_provider = jObj.getString("provider");
						O_address=jObj.getString("address");
						//勾选默认地址时保存为用户地址
						if(addressCheckBox.isChecked()){
							// The default-address save runs on the same background thread after
							// the order has succeeded, so its outcome does not change the "0"
							// result.
							try {
								JSONObject addressjClientKey = new JSONObject();
								addressjClientKey.put("id", mydata.getid());
								addressjClientKey.put("province", provinceId);
								addressjClientKey.put("city", cityId);
								addressjClientKey.put("zone", areaId);
								addressjClientKey.put("deliveryAddress",addressEditText.getText().toString());

								String addressClientKey = String.valueOf(addressjClientKey);

								Log.v("MemberEditDeliveryAddress", "addressContent=" + addressClientKey);
								String addressreResponseData = BH.userHS("Member.svc","MemberEditDeliveryAddress", addressClientKey);
								// The order exists either way: a failed address save is only logged.
								if (addressreResponseData.equals("false")) {
									Log.v("MemberEditDeliveryAddress", "content=" + addressClientKey+ "BaseHttp.userH错responseData="+ addressreResponseData);
								}
							} catch (JSONException e) {
								// A JSON build error for the address save is printed, and the
								// order still returns "0".
								e.printStackTrace();
							}
						}
						
						return "0";
					}else if(jsresult.getInt("State") == 5){
						return "5";
					}
					return "1";
				}catch(Exception e){
					Log.v("BuyerSureOrderTask", e.toString()+"json解析出错");
					return "1";
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				try
				{
					return "1";
				}
				catch (NullPointerException e1)
				{
					e1.printStackTrace();
					return "1";
				}
			}
		}
	}
	
}
