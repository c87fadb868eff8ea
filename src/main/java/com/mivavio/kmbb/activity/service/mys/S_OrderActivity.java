/*
 * Runs the order screen for one service: it takes the service name, price, id, provider id and
 * unit from the launching intent, fills the buyer's phone number from the SIM when it is allowed,
 * and loads the member's saved address from the server in the background. Child screens edit the
 * name, address and note and report back through onActivityResult, while the quantity buttons and
 * field keep mNumber and the total in step. Confirming needs an SMS code first: GetPhoneVcodeTask
 * sets isGetVcode, and only then does SO_button start BuyerSureOrderTask. On success that task
 * opens the confirmation screen with the order fields it parsed.
 */
package com.mivavio.kmbb.activity.service.mys;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.baidu.mobstat.StatService;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * All three child editors are started with request code 1 and answer with their own result code: 1
 * for the name, 2 for the note and 4 for the address. A cancelled child gives RESULT_CANCELED (0),
 * which matches none of them.
 */
@SuppressWarnings("unused")
public class S_OrderActivity extends ActionBarActivity {
	private TextView SO_TextView1,SO_TextView2,SO_TextView3,SO_TextView4,SO_TextView5,SO_TextView6,orderUnit;
	private String service_name,price,serviceId,unit;
	private double latitude,longitude;//收货人地址经纬度
	private String baiduAddress;//百度地图标注地址
	private EditText SO_editText2,SO_editText3,SO_editView7;
	private GetMemberAddressTask mGetMemberAddressTask;
	private BuyerSureOrderTask mBuyerSureOrderTask;
	private GetPhoneVcodeTask mGetPhoneVcodeTask;
	/**
	 * Order quantity, kept equal to the number in SO_editView7 by the buttons and
	 * TextWatcher_Enum; it is also the factor in every total shown in SO_TextView6.
	 */
	private int mNumber;
	private ProgressBar SO_progressBar1;
	private Calendar thisTime;
	private BaseHttp BH = new BaseHttp();
	private Baseclass BC = new Baseclass();
	private Data mydata;
	private String mPhoneNo,city_name,area_name,address;//购买人手机
	/**
	 * One dialog shared by the code request and the order submission; each task's onPostExecute
	 * dismisses whichever dialog is current.
	 */
	private ProgressDialog progressDialog;//等待数据扭
	/**
	 * Region ids come from the server address reply, from the local city table (provinceId) or
	 * from the address editor's result, and are sent as they are with the order.
	 */
	private String provinceId,cityId,areaId,S_id;
	/**
	 * Set only by GetPhoneVcodeTask after a parsed reply, and never reset afterwards.
	 */
	private boolean isGetVcode;//是否获取过验证码
	private MyTimePicker mTimePicker;
	private String O_orderNo,O_trueName,O_provider,O_address;//订单号,联系人,商品名,商品详细信息
	private SQLiteDatabase database;
	private static int DATELENGHT=7;//预定时间可选天数.
	private int year,month,day,hour,minute;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The intent extras must be read before initview, which uses service_name, price and unit.
		// initGetMemberAddress must also run after initview so the views it fills are bound.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_order);
		latitude=longitude=0.0;
		baiduAddress="";
		mNumber=1;//默认数量为1
		unit="";
		mydata = ((Data) getApplication());
		mTimePicker=new MyTimePicker();
		mTimePicker.initContent(DATELENGHT);
		//接收传来的值
		Intent intent=getIntent();
		service_name=intent.getStringExtra("service_name");
		price=intent.getStringExtra("price");
		serviceId=intent.getStringExtra("serviceId");
		Log.v("S_Order", serviceId);
		S_id=intent.getStringExtra("S_id");
		unit=intent.getStringExtra("unit");
		if(unit==null){
			unit="";
		}
		isGetVcode=false;//未获取验证码
		initview();
		initGetMemberAddress();
		initGetmPhone();
	}
	/**
	 * 初始化手机号
	 */
	private void initGetmPhone() {
		// The permission is checked against the package name given here. Without it, mPhoneNo
		// stays null and the phone field is left empty.
		if (getPackageManager().checkPermission(
				Manifest.permission.READ_PHONE_STATE, "com.mivavio.kmbb") == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			mPhoneNo = tManager.getLine1Number();
		}
		if (mPhoneNo != null && !mPhoneNo.equals("")) {
			//只显示后11位
			String str=mPhoneNo;
			// Keeps only the last 11 characters, so a number with a country prefix such as +86
			// shows just its 11 trailing digits; a shorter number is shown whole.
			str=str.substring(Math.max(0, str.length()-11),str.length());
			SO_editText2.setText(str);
		}
	}


	public void SO_btn_getyzm(View v){
		// The number is stored here, and BuyerSureOrderTask sends mPhoneNo. As a result, the order
		// carries the number from the last code request, not any later edit to the field.
		mPhoneNo=SO_editText2.getText().toString();
		if (!BC.isMobileNum(mPhoneNo)) {
			BC.showToast(S_OrderActivity.this, "请输入正确手机号码！");
		}else {
			progressDialog = new ProgressDialog(S_OrderActivity.this,R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			progressDialog.setCanceledOnTouchOutside(false);//设置点击进度对话框外的区域对话框不消失
			progressDialog.setMessage("获取验证码");
			progressDialog.setCancelable(false);//设置进度条是否可以按退回键取消
			progressDialog.show();
			// Any earlier request still running is cancelled, so only the newest task can dismiss
			// the dialog and set isGetVcode.
			if (mGetPhoneVcodeTask != null && mGetPhoneVcodeTask.getStatus() != Status.FINISHED) {
				mGetPhoneVcodeTask.cancel(true);
			}
			mGetPhoneVcodeTask = new GetPhoneVcodeTask();
			mGetPhoneVcodeTask.execute();		
		}		
	}
	
	private Button vcodeBtn;
	private void initview() {
		SO_TextView1=(TextView) findViewById(R.id.SO_TextView1);
		SO_TextView2=(TextView) findViewById(R.id.SO_TextView2);
		SO_TextView3=(TextView) findViewById(R.id.SO_TextView3);
		SO_TextView4=(TextView) findViewById(R.id.SO_TextView4);
		SO_editText2=(EditText) findViewById(R.id.SO_editText2);
		SO_editText3=(EditText) findViewById(R.id.SO_editText3);
		SO_TextView5=(TextView) findViewById(R.id.SO_TextView5);
		SO_TextView6=(TextView) findViewById(R.id.SO_TextView6);
		SO_editView7=(EditText) findViewById(R.id.SO_TextView7);
		orderUnit=(TextView) findViewById(R.id.order_unit);
		vcodeBtn=(Button) findViewById(R.id.SO_get_yzm);
		// initview is called after the extras are read. price must parse as a double and
		// service_name must be non-null, or the lines below throw.
		orderUnit.setText(" "+unit);
		SO_TextView1.setText(service_name);
		SO_editView7.setText(mNumber+"");
		// The watcher is added after the field is set to "1", so the first text does not trigger
		// it; the starting total is worked out just below.
		SO_editView7.addTextChangedListener(new TextWatcher_Enum());
		// For this one service name, the total is price × quantity × 2.3, rounded half-up to a
		// whole number. For example, price "12.5" and quantity 1 give 28.75, shown as "29". Every
		// other service shows the plain double product, such as "30.0" for price "10" and quantity
		// 3.
		if (service_name.equals("新居保洁")) {//面积单位要算
			SO_TextView6.setText(""+BigDecimal.valueOf(Double.parseDouble(price)*mNumber).multiply(new BigDecimal("2.3")).setScale(0, BigDecimal.ROUND_HALF_UP));
		}else {
			SO_TextView6.setText((Double.parseDouble(price)*mNumber)+"");
		}
		SO_TextView2.setText(mydata.getnick_name());
	}
	private class GetMemberAddressTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(final String result) {
			// A cancelled task's onPostExecute is not run by AsyncTask, and this check is a second
			// guard against using views after onDestroy.
			if (isCancelled()) {
				return;
			}		
			// "3" means the session was rejected, so the screen is swapped for login. "1" means a
			// local or network failure. Any other string is the server's Msg.
			if (result.equals("3")) {
				Toast.makeText(getApplicationContext(), "请重新登录！", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(getApplicationContext(),
						LoginAndRegditActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else if (!result.equals("1")) {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
				// refresh runs on the UI thread here and turns cityId and areaId into names from
				// the local database; a reply other than State 0 loaded no ids to turn.
				if (cityId != null) {
					refresh();//刷新地址
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
			}
			SO_progressBar1.setVisibility(View.GONE);
			//默认获取到详细地址
			if (city_name==null) {
				city_name="";
			}else if (area_name==null) {
				area_name="";
			}else if (address==null) {
				address="";
			}else {
				SO_TextView3.setText(city_name+" "+area_name+" "+address);
			}
			
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String content;
				try {
					JSONObject ClientKey = new JSONObject();
					// The request body is {"id": member id}. BH.userHS answers "false" on a failed
					// call, and a null answer is caught by the outer NullPointerException handler.
					ClientKey.put("id", mydata.getid());
					content = String.valueOf(ClientKey);
				} catch (Exception e) {
					Log.v("GetMemberAddressTask",e.toString()+"json写入出错");
					return "1";
				}
				Log.v("GetMemberAddressTask", "content="+content);
				String responseData = BH.userHS("Member.svc", "GetMemberAddress", content);
				if (isCancelled()) {
					return null;
				}
				if (responseData.equals("false")) {
					Log.v("GetMemberAddressTask", "content="+content+"BaseHttp.userH错responseData="+responseData);
					return "1";
				} else {
					try {
						JSONObject result = new JSONObject(responseData);
						if (result.getInt("State") == 0) {
							String Obj = result.getString("Obj");
							// Backslashes are removed before the nested Obj text is parsed again
							// as JSON.
							JSONObject JObj = new JSONObject(Obj.replace("\\", ""));								
							provinceId=JObj.getString("provinceId");
							cityId=JObj.getString("cityId");
							areaId=JObj.getString("areaId");
							// The literal text "null" from the server is stored as an empty
							// address, so SO_button's empty check still catches it.
							address=JObj.getString("address").equals("null")?"":JObj.getString("address");
						} else if (result.getInt("State") == 3) {
							return "3";
						}
						// State 0 and any State other than 3 both return Msg, so onPostExecute
						// shows the server text and tries refresh.
						return result.getString("Msg");
					} catch (Exception e) {
						Log.v("GetMemberAddressTask",e.toString()+"json解析出错");
						return "1";
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return "1";
		}
	}
	private void initGetMemberAddress() {
			// The progress bar is bound here rather than in initview, so this must run before the
			// task's onPostExecute hides it.
			SO_progressBar1=(ProgressBar) findViewById(R.id.SO_progressBar1);
			SO_progressBar1.setVisibility(View.VISIBLE);
			if (mGetMemberAddressTask != null 
					&& mGetMemberAddressTask.getStatus() != Status.FINISHED) {
				mGetMemberAddressTask.cancel(true);
			}

			mGetMemberAddressTask = new GetMemberAddressTask();
			mGetMemberAddressTask.execute();
	}
	private void refresh() {//查市区
		String sql="";	
		// The local database is opened and closed on each call. A city or area id with no matching
		// row leaves the earlier name in place.
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/" 
				+ "kmbb.db", null);
		//查询市
		sql="SELECT city_name,parent_id from T_city WHERE city_type = 2 and id = ?";
		Cursor cursor = database.rawQuery(sql, new String[]{cityId});
		if (cursor.moveToFirst()) {
			city_name=cursor.getString(cursor.getColumnIndex("city_name"));
			// A found city also replaces provinceId with its parent_id from the local table.
			provinceId=cursor.getString(cursor.getColumnIndex("parent_id"));
		}
		//查询区
		sql="SELECT city_name from T_city WHERE city_type = 3 and id = ?";
	    cursor = database.rawQuery(sql, new String[]{areaId});		
		if (cursor.moveToFirst()) {
			area_name=cursor.getString(cursor.getColumnIndex("city_name"));
		}	
		database.close();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.s_order, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		else if (id== android.R.id.home) {
			// The Up button closes the screen with the slide-right pair of animations, the same
			// pair used after a successful order.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/*
	 * 更改姓名
	 */	
	public void SO_LinearLayout1(View v){	
		// isFastDoubleClick blocks repeated taps from opening the editor twice. The same guard is
		// used on every launcher and on the confirm button.
		if (!Baseclass.isFastDoubleClick()) {
		Intent intent = new Intent(S_OrderActivity.this, S_O_ChangNameActivity.class);
		intent.putExtra("SO_name", SO_TextView2.getText().toString());
		intent.putExtra("service_name", service_name);
		intent.putExtra("price", price);
		intent.putExtra("serviceId", serviceId);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
		
	/*更改地址*/
	public void SO_LinearLayout2(View v) {
		if (!Baseclass.isFastDoubleClick()) {
		Intent intent=new Intent(S_OrderActivity.this, S_O_ChangAddActivity.class);	
		intent.putExtra("address", address);
		intent.putExtra("city_name", city_name);
		intent.putExtra("area_name", area_name);		
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	/*
	 * 预约时间
	 */	
	public void SO_TextView5(View v){
		if (!Baseclass.isFastDoubleClick()) {
			// The picker writes the chosen text into SO_TextView5 and keeps the Calendar that
			// SO_button later reads with getThisTime.
			mTimePicker.ShowTimePicker(S_OrderActivity.this, SO_TextView5);
		}
	}
	
	/**
	 * 判断日期是否有效,包括闰年的情况
	 */
	public boolean CheckDate(String year, String month, String day) {

		// parseInt throws NumberFormatException for any part that is not an integer.
		int nMonth = Integer.parseInt(month);
		int nYear = Integer.parseInt(year);
		int nDay = Integer.parseInt(day);

		if (nMonth == 2) {
			// A year is a leap year when it divides by 4 but not by 100, or when it divides by
			// 400. So 2000 allows 29 February, while 1900 stops at 28.
			if ((nYear % 100 != 0 && nYear % 4 == 0) || nYear % 400 == 0) {
				if (nDay > 29) {
					return false;
				}
			} else {
				if (nDay > 28) {
					return false;
				}
			}
		}else {
			// Only February and months 4, 6, 9 and 11 have an upper day limit checked; any other
			// month returns true.
			if (nMonth == 4 || nMonth == 6 || nMonth == 9 || nMonth == 11) {
				if (nDay == 31) {
					return false;
				}
			}
		}
		return true;
	}
	
	/*
	 * 更改留言
	 */
	public void SO_LinearLayout4(View v){
		if (!Baseclass.isFastDoubleClick()) {
		Intent intent=new Intent(S_OrderActivity.this,S_O_ChangPostScriptActivity.class);
		intent.putExtra("postScript", SO_TextView4.getText().toString());
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
	}
	/*
	 * 数量减
	 */
	public void SO_imageView1(View v){
		// Quantity cannot drop below 1 through this button. The pre-decrement runs before setText,
		// so the watcher it triggers parses the same value.
		if (mNumber>1) {
			SO_editView7.setText((--mNumber)+"");
			if (service_name.equals("新居保洁")) {//面积单位要算
				SO_TextView6.setText(""+BigDecimal.valueOf(Double.parseDouble(price)*mNumber).multiply(new BigDecimal("2.3")).setScale(0, BigDecimal.ROUND_HALF_UP));
			}else {
				SO_TextView6.setText((Double.parseDouble(price)*mNumber)+"");
			}
		}		
	}
	/*
	 * 数量加
	 */
	public void SO_imageView2(View v){
		// There is no upper limit. For example, quantity 3 becomes 4, and at price "10" the total
		// becomes "40.0".
		SO_editView7.setText((++mNumber)+"");
		if (service_name.equals("新居保洁")) {//面积单位要算
			SO_TextView6.setText(""+BigDecimal.valueOf(Double.parseDouble(price)*mNumber).multiply(new BigDecimal("2.3")).setScale(0, BigDecimal.ROUND_HALF_UP));
		}else {
			SO_TextView6.setText((Double.parseDouble(price)*mNumber)+"");
		}
	}
	/*接收Activity返回来的值*/
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// data.getExtras() is read only for the three custom result codes, which this screen's
		// children send.
		if(1 == requestCode && 1 == resultCode){
			SO_TextView2.setText(data.getExtras().getString("SO_name"));
		}
		if (1 == requestCode && 2 == resultCode) {
			SO_TextView4.setText(data.getExtras().getString("postScript"));
		}
		if (1 == requestCode && 4 == resultCode) {
			SO_TextView3.setText(data.getExtras().getString("city_name")+" "+data.getExtras().getString("area_name")
					+" "+data.getExtras().getString("address"));
			city_name=data.getExtras().getString("city_name");
			area_name=data.getExtras().getString("area_name");
			address=data.getExtras().getString("address");
			cityId=data.getExtras().getString("cityId");
			areaId=data.getExtras().getString("areaId");
			provinceId=data.getExtras().getString("provinceId");
			// A missing latitude or longitude falls back to 0.0, the same value onCreate starts
			// with.
			latitude=data.getExtras().getDouble("latitude", 0.0);
			longitude=data.getExtras().getDouble("longitude", 0.0);
			baiduAddress=data.getExtras().getString("baiduAddress");
			Log.v("经纬度",latitude+"   "+longitude);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/* 
	 *确认购买按钮 
	 */	
	public void SO_button(View v){
		if (!Baseclass.isFastDoubleClick()) {
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date(); // 获取当前日期Date对象
		mycalendar.setTime(mydate);
		// Checks run in a fixed order (address, quantity, time chosen, time not in the past, code
		// requested, code entered), and only the first failing one shows its message.
		if (city_name==null||area_name==null||address==null||city_name.equals("")
				||area_name.equals("")||address.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入您的详细住址。",
					Toast.LENGTH_SHORT).show();
		}else if (SO_editView7.getText().toString().equals("")||SO_editView7.getText().toString().equals("0")) {
			Toast.makeText(getApplicationContext(), "数量不能为空或者0",
					Toast.LENGTH_SHORT).show();
			
		}else if (SO_TextView5.getText().toString().equalsIgnoreCase("请选择服务时间")) {
			Toast.makeText(getApplicationContext(), "请填写预约时间，若欲预约此刻，请将当前时间调后5分钟",
					Toast.LENGTH_SHORT).show();
		}else if (mTimePicker.getThisTime().compareTo(mycalendar)==-1) {
			Toast.makeText(getApplicationContext(), "请填写预约时间，若欲预约此刻，请将当前时间调后5分钟",
					Toast.LENGTH_SHORT).show();
		}else if (!isGetVcode) {
			Log.v("this", mTimePicker.getThisTime()+"    "+mycalendar);
			Toast.makeText(getApplicationContext(), "请先获取验证码。",
					Toast.LENGTH_SHORT).show();
		}else if (SO_editText3.getText().toString().equals("")||
				SO_editText3.getText().toString()==null) {
			Toast.makeText(getApplicationContext(), "验证码不能空！",
					Toast.LENGTH_SHORT).show();
		}else{
			progressDialog = new ProgressDialog(S_OrderActivity.this,R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			progressDialog.setCanceledOnTouchOutside(false);//设置点击进度对话框外的区域对话框不消失
			progressDialog.setMessage("提交订单");
			progressDialog.setCancelable(false);//设置进度条是否可以按退回键取消
			progressDialog.show();
		// Any submission still running is cancelled, so only the newest task's result opens the
		// confirmation screen.
		if (mBuyerSureOrderTask != null && mBuyerSureOrderTask.getStatus() != Status.FINISHED) {
			mBuyerSureOrderTask.cancel(true);
		}
		mBuyerSureOrderTask = new BuyerSureOrderTask();
		mBuyerSureOrderTask.execute();
		}
	}
	}
	
	private class BuyerSureOrderTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(final String result) {
			if (isCancelled()) {
				return;
			}
			progressDialog.dismiss();//取消刷新数据条
			// "0" is success; the four O_ fields were set in doInBackground before it returned.
			// "5" means the server rejected the SMS code, and every other result gets the generic
			// network message.
			if (result.equals("0")) {
				Toast.makeText(getApplicationContext(), "已成功生成订单。",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getApplicationContext(),
						S_O_OKActivity.class);//前往订单预览		
				intent.putExtra("O_orderNo", O_orderNo);
				intent.putExtra("O_trueName", O_trueName);
				intent.putExtra("O_provider", O_provider);
				intent.putExtra("O_address", O_address);
				startActivity(intent);
				S_OrderActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else if (result.equals("5")) {
				Toast.makeText(getApplicationContext(), "验证码错误，请重新输入。",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						"网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
			}
			
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String content;
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("id", mydata.getid());
					ClientKey.put("providerId", S_id);
					// The address sent is the combined text shown in SO_TextView3, not the
					// separate parts.
					ClientKey.put("address", SO_TextView3.getText().toString());//地址
					// The note field's placeholder text is sent as an empty postScript.
					ClientKey.put("postScript",SO_TextView4.getText().toString().equals("有什么要对店家说吗？")?
							"":SO_TextView4.getText().toString());//留言
					ClientKey.put("acceptName", SO_TextView2.getText().toString());//名字
					ClientKey.put("provinceId", provinceId);//省
					ClientKey.put("cityId", cityId);//市
					ClientKey.put("areaId", areaId);//区
					ClientKey.put("appointTime", SO_TextView5.getText().toString());//预约时间
					ClientKey.put("servicePrice", price);//单价
					ClientKey.put("num", SO_editView7.getText().toString());//数量	
					ClientKey.put("serviceId", serviceId);//购买项目的ID
					ClientKey.put("phone", mPhoneNo);//购买人手机
					ClientKey.put("vcode", SO_editText3.getText().toString());//验证码
					ClientKey.put("latitude", latitude);//经纬度
					ClientKey.put("longitude", longitude);//经纬度
					ClientKey.put("baiduAddress", baiduAddress);//百度地图标注地址
					content = String.valueOf(ClientKey);
				} catch (Exception e) {
					Log.v("BuyerSureOrderTask",e.toString()+"json写入出错");
					return "1";
				}
				//请求内容含验证码,不写入日志
				String responseData = BH.userHS("Member.svc", "BuyerSureOrder", content);
				if (isCancelled()) {
					return null;
				}
				if (responseData.equals("false")) {
					Log.v("BuyerSureOrderTask", "BaseHttp.userH错responseData="+responseData);
					return "1";
				} else {
					try {
						JSONObject result = new JSONObject(responseData);
						// Only State 0 and State 5 are mapped; any other State falls through to
						// the final "1".
						if (result.getInt("State") == 0) {
							String Obj = result.getString("Obj");
							JSONObject JObj = new JSONObject(Obj.replace("\\", ""));								
							O_orderNo=JObj.getString("orderNo");
							O_trueName=JObj.getString("trueName");
							O_provider=JObj.getString("provider");
							O_address=JObj.getString("address");
							return "0";
						} else if (result.getInt("State") == 5) {
							return "5";
						}
					} catch (Exception e) {
						Log.v("BuyerSureOrderTask",e.toString()+"json解析出错");
						return "1";
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return "1";
		}
	}
	
	private class GetPhoneVcodeTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(final String result) {
			if (isCancelled()) {
				return;
			}
			progressDialog.dismiss();//取消刷新数据条
			// Any result except "1" counts as a sent code: the button starts a 60-second countdown
			// with 1-second ticks, and the server's Msg is shown.
			if (!result.equals("1")) {
				TimeCountUtil timeCountUtil=new TimeCountUtil(S_OrderActivity.this, 
						60000L, 1000L,vcodeBtn);
				timeCountUtil.start();
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
				isGetVcode=true;
			} else {
				Toast.makeText(getApplicationContext(),
						"网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String content;
				try {
					JSONObject ClientKey = new JSONObject();
					// The body holds only the phone number stored by SO_btn_getyzm.
					ClientKey.put("phone", mPhoneNo);
					content = String.valueOf(ClientKey);
				} catch (Exception e) {
					Log.v("GetPhoneVcodeTask",e.toString()+"json写入出错");
					return "1";
				}
				Log.v("GetPhoneVcodeTask", "content="+content);
				String responseData = BH.userHS("Member.svc", "GetPhoneVcode", content);
				if (isCancelled()) {
					return null;
				}
				if (responseData.equals("false")) {
					Log.v("GetPhoneVcodeTask", "content="+content+"BaseHttp.userH错responseData="+responseData);
					return "1";
				} else {
					try {
						JSONObject result = new JSONObject(responseData);
						//缺少State时按解析出错处理
						result.getInt("State");
						// The value of State is not checked, so any reply that has both State and
						// Msg sets isGetVcode.
						return result.getString("Msg");
					} catch (Exception e) {
						Log.v("GetPhoneVcodeTask",e.toString()+"json解析出错");
						return "1";
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return "1";
		}
	}

	/**
	 * Keeps mNumber and the total in step with typing in the quantity field, including the changes
	 * made by the plus and minus buttons.
	 */
	class TextWatcher_Enum implements TextWatcher {//文本框监听事件
		String num;

		@Override
		public void beforeTextChanged(CharSequence s, int start,
		                              int count, int after) {
			//输入前
		}
		@Override
		public void onTextChanged(CharSequence s, int start,
		                          int before, int count) {	
			//输入中
			num=SO_editView7.getText().toString();
			// Empty text leaves mNumber at its last value. So after clearing the field at 3,
			// pressing plus shows 4.
			if (!num.equals("")) {
				mNumber=Integer.parseInt(num);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			//输入后
			if (num.equalsIgnoreCase("")) {
				// An empty quantity clears the total instead of showing a value for zero.
				SO_TextView6.setText("");
			}else {
				if (service_name.equals("新居保洁")) {//面积单位要算
					SO_TextView6.setText(""+BigDecimal.valueOf(Double.parseDouble(price)*mNumber).multiply(new BigDecimal("2.3")).setScale(0, BigDecimal.ROUND_HALF_UP));
				}else {
					SO_TextView6.setText((Double.parseDouble(price)*mNumber)+"");
				}
			}			
		}
	}
	
	@Override
	protected void onDestroy() {
		// All three tasks are cancelled here so that no onPostExecute touches this finished
		// screen.
		if (mBuyerSureOrderTask != null && mBuyerSureOrderTask.getStatus() != Status.FINISHED) {
			mBuyerSureOrderTask.cancel(true);
		}
		if (mGetMemberAddressTask != null && mGetMemberAddressTask.getStatus() != Status.FINISHED) {
			mGetMemberAddressTask.cancel(true);
		}
		if (mGetPhoneVcodeTask != null && mGetPhoneVcodeTask.getStatus() != Status.FINISHED) {
			mGetPhoneVcodeTask.cancel(true);
		}
		super.onDestroy();
	}
	@Override  
	protected void onPause() { 
		super.onPause();  
		// StatService page tracking is paired: onPause here and onResume below.
		StatService.onPause(this); 
	}
	@Override  
	protected void onResume() { 
		super.onResume();  
		StatService.onResume(this); 
	}	
}
