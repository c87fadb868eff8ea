/*
 * Collects a delivery address and, for users who are not yet logged in, a phone number and SMS
 * code, then asks the server to claim a share gift, optionally after sharing through a ShareSDK
 * platform. onCreate reads the share text from the intent, binds views, decides the login state
 * from the "Guid" entry in the "SP1" preferences, and fetches the saved address. For logged-in
 * users, clicks start MemberShareGiftTask, either directly or after a share callback or dialog.
 * Otherwise they start DynamicLoginTask, which logs in or registers first and then sends the same
 * gift request. The region ids, id and shareType fields are shared state that onClick must set
 * before any task reads them; any gift reply whose State is not 1 opens ShareResultActivity.
 */
package com.mivavio.kmbb.activity.share;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Util.DBManager;
import com.mivavio.kmbb.Util.TimeCountUtil;
import com.baidu.mobstat.StatService;
import com.mob.tools.utils.UIHandler;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view, as the ShareSDK PlatformActionListener for
 * share results, and as the Handler.Callback that receives those results again through UIHandler.
 */
@SuppressLint("ShowToast")
@SuppressWarnings("deprecation")
public class ShareActivity extends ActionBarActivity implements View.OnClickListener, PlatformActionListener, Handler.Callback {

	/**
	 * Stored in msg.what by all three platform callbacks, but handleMessage switches only on
	 * msg.arg1.
	 */
	private static final int MSG_ACTION_CCALLBACK = 2;

	/**
	 * Each task field keeps the latest instance so that a new request can cancel an unfinished one
	 * before a replacement is started.
	 */
	private GetMemberAddressTask mGetMemberAddressTask;
	private LinearLayout contactLayout;
	private EditText phoneEditText, vcodeEditText, addresseeEditText,
			contactPhoneEditText, addressEditText;
	
	private DynamicLoginTask mDynamicLoginTask;
	/**
	 * Shared by the SMS-code request and the login task; GetPhoneVcodeTask, DynamicLoginTask and
	 * handler all dismiss whichever dialog it holds at that moment.
	 */
	private ProgressDialog progressDialog;
	private GetPhoneVcodeTask mGetPhoneVcodeTask;
	/**
	 * Shown while MemberShareGiftTask runs and dismissed only in that task's onPostExecute.
	 */
	private ProgressDialog progressDialog2;

	private Button vcodeBtn;
	private TextView areaText;
	private CheckBox defaultAddressCheckBox;
	private LinearLayout areaLayout,checkBoxLayout;
	/**
	 * Filled from the contact picker in onActivityResult; since these are fields, a picked contact
	 * with no phone rows keeps the previous contactPhone.
	 */
	private String addressee, contactPhone;
	/**
	 * Built in initData as "width*height", for example "720*1280", and sent with both the login
	 * and the registration requests.
	 */
	private String phoneScreenSize;
	private ImageView imgHaibao;
	
	private TextView shareBtn;
	private LinearLayout wxShareLayout, qqShareLayout, qqzoneShareLayout,
			wxpShareLayout,oneLayout;
	private ProgressBar shareProgressBar1;
	private TextView oneN,twoN,thrN;
	
	private MemberShareGiftTask mMemberShareGiftTask;

	private String id;
	private boolean isGetVcode;
	private String vcode = "";
	/**
	 * The three ids come from the saved address or from ShareAddressActivity, and refresh turns
	 * the ids into the city and area names shown in areaText.
	 */
	private String city = "", area = "", address = "",
			provinceId = "", cityId = "", areaId = "", mPhoneNo = "";

	/**
	 * Application object cast to Data; it supplies the login phone, nick name and id and has
	 * init() called after each successful login or registration.
	 */
	private Data mydata;
	private BaseHttp BH = new BaseHttp();
	private Baseclass BC = new Baseclass();

	/**
	 * Recomputed from the stored Guid in initData and in every onResume, so it turns true once a
	 * login task has committed a new Guid.
	 */
	private boolean isLogin = true;
	/**
	 * Set by onClick just before a task or share starts ("1" for the share button and QQ, "2", "4"
	 * and "5" for the others) and sent as shareType; handleMessage also reads it to decide whether
	 * a share success starts the gift request.
	 */
	private String shareType = "";
	/**
	 * No shown code assigns it, so MemberShareGiftTask, its only reader, sends 0.
	 */
	private int joinType = 0;

	/**
	 * These defaults are overwritten in onCreate by getStringExtra, which yields null for any
	 * extra the caller left out.
	 */
	private String shareTitle = "珂米标题";
	private String shareContent = "测试文本";
	private String shareUrl = "www.gift.example";
	private String shareImgUrl = "/sdcard/test.jpg";

	/**
	 * Opened and closed within each refresh call.
	 */
	private SQLiteDatabase database;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		setTitle("天天送礼");
		mydata = (Data) ShareActivity.this.getApplication();
		// ShareSDK has to be initialised before onClick asks it for a Platform.
		ShareSDK.initSDK(this);
		Intent intent = getIntent();
		shareTitle = intent.getStringExtra("shareTitle");
		shareContent = intent.getStringExtra("shareContent");
		shareUrl = intent.getStringExtra("shareUrl");
		shareImgUrl = intent.getStringExtra("shareImg");
		initView();
		initData();
		initGetMemberAddress();
		callback = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences setting = getSharedPreferences("SP1",
				Context.MODE_PRIVATE);
		id = setting.getString("Guid", "");
		if (id.equals("")) {
			isLogin = false;
		} else {
			isLogin = true;
		}
		// Paired with StatService.onPause in onPause for page statistics.
		StatService.onResume(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.find1, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		}
		return true;
	}

	/**
	 * A user without a Guid sees three numbered steps; a logged-in user skips the phone and code
	 * step, so the remaining two labels are renumbered 1 and 2 and the contact phone is prefilled
	 * with the login phone.
	 */
	private void initData() {
		SharedPreferences setting = getSharedPreferences("SP1",
				Context.MODE_PRIVATE);
		id = setting.getString("Guid", "");
		if (id.equals(null) || id.equals("")) {
			isLogin = false;
			oneN.setText("1");
			twoN.setText("2");
			thrN.setText("3");
		} else {
			twoN.setText("1");
			thrN.setText("2");
			contactPhoneEditText.setText(mydata.getlogin_phonenum());
		}
		phoneScreenSize = getWindowManager().getDefaultDisplay().getWidth()
				+ "*" + getWindowManager().getDefaultDisplay().getHeight();
	}

	/**
	 * Logged-in users get the nick name as the default addressee and a server fetch of the saved
	 * address, and the spinner stays until that task finishes. Guests instead see the phone and
	 * code step at once.
	 */
	private void initGetMemberAddress() {
		shareProgressBar1 = (ProgressBar) findViewById(R.id.share_progressBar1);
		shareProgressBar1.setVisibility(View.VISIBLE);
		if (isLogin) {
			addresseeEditText.setText(mydata.getnick_name());
			// Cancelling an unfinished earlier fetch keeps two replies from both writing the
			// region fields.
			if (mGetMemberAddressTask != null
					&& mGetMemberAddressTask.getStatus() != Status.FINISHED) {
				mGetMemberAddressTask.cancel(true);
			}
			mGetMemberAddressTask = new GetMemberAddressTask();
			mGetMemberAddressTask.execute();
		} else {
			oneLayout.setVisibility(View.VISIBLE);
			shareProgressBar1.setVisibility(View.GONE);
		}
	}

	private void initView() {
		shareBtn = (TextView) findViewById(R.id.share_activity_sharebtn);
		shareBtn.setOnClickListener(this);
		oneLayout = (LinearLayout) findViewById(R.id.activity_share_layout_one);
		contactLayout = (LinearLayout) findViewById(R.id.share_activity_contact);
		contactLayout.setOnClickListener(this);
		phoneEditText = (EditText) findViewById(R.id.share_avtivity_one_phone);
		vcodeEditText = (EditText) findViewById(R.id.share_avtivity_one_vcode);
		vcodeBtn = (Button) findViewById(R.id.share_avtivity_one_vcode_btn);
		vcodeBtn.setOnClickListener(this);
		addresseeEditText = (EditText) findViewById(R.id.share_avtivity_two_addressee);
		contactPhoneEditText = (EditText) findViewById(R.id.share_avtivity_two_phone);
		areaLayout = (LinearLayout) findViewById(R.id.share_activity_two_area);
		areaLayout.setOnClickListener(this);
		addressEditText = (EditText) findViewById(R.id.share_activity_two_address);
		defaultAddressCheckBox = (CheckBox) findViewById(R.id.share_activity_two_default_address);
		checkBoxLayout = (LinearLayout) findViewById(R.id.share_activity_two_checkbox_layout);
		checkBoxLayout.setOnClickListener(this);
		qqShareLayout = (LinearLayout) findViewById(R.id.share_activity_layout_three_qq);
		wxShareLayout = (LinearLayout) findViewById(R.id.share_activity_layout_three_wx);
		qqzoneShareLayout = (LinearLayout) findViewById(R.id.share_activity_layout_three_qqzone);
		wxpShareLayout = (LinearLayout) findViewById(R.id.share_activity_layout_three_wxp);
		areaText = (TextView) findViewById(R.id.share_activity_two_area_text);
		imgHaibao = (ImageView) findViewById(R.id.activity_share_layout_top);
		Picasso.with(this).load(R.drawable.share_haibao).into(imgHaibao);
		qqShareLayout.setOnClickListener(this);
		wxShareLayout.setOnClickListener(this);
		qqzoneShareLayout.setOnClickListener(this);
		wxpShareLayout.setOnClickListener(this);
		oneN = (TextView) findViewById(R.id.share_activity_numb_one);
		twoN = (TextView) findViewById(R.id.share_activity_numb_two);
		thrN = (TextView) findViewById(R.id.share_activity_numb_three);
	}

	/**
	 * The address service returns only ids, so this method looks up names in the local kmbb.db
	 * table T_city. city_type 2 with cityId gives the city name and its parent_id as provinceId;
	 * city_type 3 with areaId gives the area name. When a query finds no row, the earlier values
	 * stay. It runs on the main thread from GetMemberAddressTask.onPostExecute.
	 */
	private void refresh() {
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
				+ "kmbb.db", null);
		String sql = "SELECT city_name,parent_id from T_city WHERE city_type = 2 and id = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { cityId });
		if (cursor.moveToFirst()) {
			city = cursor.getString(cursor.getColumnIndex("city_name"));
			provinceId = cursor.getString(cursor.getColumnIndex("parent_id"));
		}

		sql = "SELECT city_name from T_city WHERE city_type = 3 and id = ?";
		cursor = database.rawQuery(sql, new String[] { areaId });
		if (cursor.moveToFirst()) {
			area = cursor.getString(cursor.getColumnIndex("city_name"));
		}
		database.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode 0 is the contact picker started in onClick. requestCode 1 is
		// ShareAddressActivity, which reports the chosen place with resultCode 4.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri result = data.getData();// 得到联系人uri
					ContentResolver cr = getContentResolver();
					Cursor cursor = cr
							.query(result, null, null, null, null);
					// For each picked contact row, the name is taken and every phone row of that
					// contact is read; the loop keeps only the last number, so a contact with two
					// numbers ends up with the second.
					while (cursor.moveToNext()) {
						StringBuilder sb = new StringBuilder();// 以下，从一个联系人界面cursor里获得联系人ID和姓名。
						String contactId = cursor.getString(cursor
								.getColumnIndex(ContactsContract.Contacts._ID));
						addressee = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						sb.append("contactId=").append(contactId)
								.append(",Name=").append(addressee);
						// 查询该联系人的所有电话号码
						Cursor phones = cr
								.query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										"contact_id = ?",
										new String[] { contactId }, null);
						while (phones.moveToNext()) {
							contactPhone = phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							sb.append(",Phone=").append(contactPhone);// 打印联系人所有信息，包括姓名号码。
						}
						phones.close();
						addresseeEditText.setText(addressee);
						// Dashes and spaces are removed so the field holds digits only, for
						// example "138-1234 5678" becomes "13812345678".
						if (contactPhone != null) {
							contactPhone = contactPhone.replace("-", "");
							contactPhone = contactPhone.replace(" ", "");
						}
						contactPhoneEditText.setText(contactPhone);
						Log.i("Share", sb.toString());
					}
					cursor.close();
				}
			}
		} else if (requestCode == 1) {
			// Both the display names and the ids are taken from the extras, so no database lookup
			// is needed for a region picked here.
			if (resultCode == 4) {
				city = data.getExtras().getString("local_city");
				area = data.getExtras().getString("local_district");
				provinceId = data.getExtras().getString("provinceId");
				cityId = data.getExtras().getString("cityId");
				areaId = data.getExtras().getString("areaId");
				areaText.setText(city + " " + area);
			}
		}
	}

	/**
	 * Checks fields in order and toasts only the first problem: phone and code, for guests only,
	 * then addressee, contact phone, detailed address, and finally a cityId that must equal "76".
	 * An empty cityId, when no region was loaded or picked, therefore fails the last check.
	 */
	public boolean isComplete(boolean isLogin) {
		boolean isComplete = false;
		if (!isLogin) {
			if (phoneEditText.getText().toString().equals("")) {
				Toast.makeText(this, "手机号码不能为空。", Toast.LENGTH_SHORT).show();
				return isComplete;
			} else if (vcodeEditText.getText().toString().equals("")) {
				Toast.makeText(this, "验证码不能为空。", Toast.LENGTH_SHORT).show();
				return isComplete;
			}
		}
		if (addresseeEditText.getText().toString().equals("")) {
			Toast.makeText(this, "收件人不能为空。", Toast.LENGTH_SHORT).show();
		} else if (contactPhoneEditText.getText().toString().equals("")) {
			Toast.makeText(this, "联系方式不能为空。", Toast.LENGTH_SHORT).show();
		} else if (addressEditText.getText().toString().equals("")) {
			Toast.makeText(this, "详细地址不能为空。", Toast.LENGTH_SHORT).show();
		} else if (!cityId.equals("76")) {
			Toast.makeText(this, "活动地区仅限广州。", Toast.LENGTH_SHORT).show();
		} else {
			isComplete = true;
		}
		return isComplete;
	}

	/**
	 * Set to this activity in onCreate and attached to each platform before share is called.
	 */
	private PlatformActionListener callback;

	// 设置分享参数
	private SinaWeibo.ShareParams onShare() {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setTitle(shareTitle);
		sp.setTitleUrl(shareUrl);
		sp.setText(shareContent);
		sp.setImageUrl(shareImgUrl);
		sp.setUrl(shareUrl);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		return sp;
	}

	/**
	 * Runs the guest path in the background: it logs in with phone and SMS code, or registers when
	 * the server replies State 7, then saves the default address if ticked and sends the gift
	 * request. It returns the server's Msg, or "-1" or "1" when a step failed.
	 */
	private class DynamicLoginTask extends AsyncTask<String, String, String> {
		final String LogTAG = "DynamicLoginTask";

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			// 根据返回的state做相应的处理。将返回相应的错误信息
			if (!result.equals("-1") && !result.equals("1")) {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						("网络不给力啊，请再试试。。。"), Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String content = null;
			String Scontent = null;
			String responseData = null;
			try {
				JSONObject ClientKey;
				try {// 把参数转换成json字符串
					// mPhoneNo is refreshed here from the phone field, because the registration
					// request below reads it again.
					mPhoneNo = phoneEditText.getText().toString();
					vcode = vcodeEditText.getText().toString();
					ClientKey = new JSONObject();
					ClientKey.put("phone", mPhoneNo);
					ClientKey.put("vcode", vcode);
					ClientKey.put("phoneScreenSize", phoneScreenSize);
					ClientKey.put("version", Build.VERSION.SDK + "_"
							+ Build.VERSION.RELEASE);
					ClientKey.put("phoneModel", Build.MODEL);
					content = ClientKey.toString();
				} catch (Exception e) {
					Log.v(LogTAG, e.toString() + "json" + "写入出错");
					return "-1";
				}
				// userHS returning the text "false" is treated as an unreachable server; a null
				// reply instead raises NullPointerException, which the outermost catch turns into
				// "-1".
				responseData = BH.userHS("Member.svc", "DynamicLogin", content);// 调用服务器接口
				Log.v(LogTAG, "responseData=" + responseData);
				if (responseData.equals("false")) {
					Log.v(LogTAG, "BaseHttp.userH错"
							+ "responseData=" + responseData);
					// 服务器无法访问
					return "-1";
				}
				try {
					JSONObject result = new JSONObject(responseData);
					// State 0 is a successful login: the Guid is stored as both "Guid" and
					// "Oldid", and the notification and header settings are reset to their
					// starting values.
					if (result.getInt("State") == 0) {
						Log.i("登录成功时返回的结果", "result=" + result);
						SharedPreferences users = getSharedPreferences("SP1",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = users.edit();
						id = result.getString("Guid").toString();
						editor.putString("Guid", id);
						editor.putString("Oldid", result.getString("Guid")
								.toString());
						editor.putString("ImageHeader", "0");
						editor.putString("ImageHeaderS", "0");
						editor.putString("GetOrder", "true");
						editor.putString("sound", "true");
						editor.putString("vibrate", "true");
						// The "Obj" stored in preferences is rewritten to hold only the user part.
						// Any parse failure here is printed and skipped, so the Guid is still
						// committed below.
						try {
							String Obj = result.getString("Obj");
							JSONObject ObjJson = new JSONObject(Obj);
							result.put("Obj", ObjJson.getString("user"));
							editor.putString("Obj", result.toString());
							JSONObject JObj = new JSONObject(ObjJson.getString("user")
									.replace("\\", ""));
							// For a service provider, the provider's true_name is also saved.
							if (JObj.getBoolean("is_service_provider")) {
								JObj = new JSONObject(ObjJson.getString("provider")
										.replace("\\", ""));
								editor.putString("true_name",
										JObj.getString("true_name"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						editor.commit();
						mydata.init();

						// The gift request uses the Guid just returned by the server, together
						// with the address fields as they stand in the form.
						try {
							// 把参数转换成json字符串
							Log.v("分享", id);
							vcode = vcodeEditText.getText().toString();
							ClientKey = new JSONObject();
							ClientKey.put("id", id);
							ClientKey.put("acceptName", addresseeEditText
									.getText().toString());
							ClientKey.put("provinceId", provinceId);
							ClientKey.put("cityId", cityId);
							ClientKey.put("areaId", areaId);
							ClientKey.put("address", addressEditText.getText()
									.toString());
							ClientKey.put("phone", contactPhoneEditText
									.getText().toString());
							ClientKey.put("shareType", shareType);
							Scontent = ClientKey.toString();
						} catch (Exception e) {
							Log.v(LogTAG, e.toString() + "json" + "写入出错");
							return "1";
						}
						Log.v(LogTAG, "content=" + Scontent);
						// 判断是否勾选默认地址
						if (defaultAddressCheckBox.isChecked()) {
							try {
								// 先创建默认地址对象
								JSONObject addressClientKey;
								String addressContent = null;
								String addressResponseData = null;
								// 把参数转换成json字符串
								addressClientKey = new JSONObject();
								addressClientKey.put("id", id);
								addressClientKey.put("province", provinceId);
								addressClientKey.put("city", cityId);
								addressClientKey.put("zone", areaId);
								addressClientKey.put("deliveryAddress",
										addressEditText.getText().toString());
								addressContent = addressClientKey.toString();
								Log.v("MemberEditDeliveryAddress",
										"addressContent=" + addressContent);
								addressResponseData = BH.userHS("Member.svc",
										"MemberEditDeliveryAddress",
										addressContent);
								if (addressResponseData.equals("false")) {
									Log.v("MemberEditDeliveryAddress",
											"content=" + addressContent
													+ "BaseHttp.userH错"
													+ "responseData="
													+ addressResponseData);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						responseData = BH.userHS("Member.svc", "MemberShareGift", Scontent);
						Log.v(LogTAG, "content=" + Scontent + "responseData="
								+ responseData);
						// A "false" reply returns "1", so onPostExecute shows the network toast.
						if (responseData.equals("false")) {
							Log.v(LogTAG, "content=" + Scontent + "BaseHttp.userH错"
									+ "responseData=" + responseData);
							// 服务器无法访问
							return "1";
						}
						try {
							result = new JSONObject(responseData);
							// Every State except 1 opens ShareResultActivity with the state and
							// the share content. State 0 adds get_no and surplus_no from Obj, and
							// 802 adds max_total_no. The server Msg is returned in every case.
							if (result.getInt("State") != 1) {
								Intent intent = new Intent(ShareActivity.this,ShareResultActivity.class);
								intent.putExtra("shareResult",result.getInt("State"));
								intent.putExtra("shareImg",shareImgUrl);
								intent.putExtra("shareContent",shareContent);
								intent.putExtra("shareTitle",shareTitle);
								intent.putExtra("shareUrl",shareUrl);
								if (result.getInt("State") == 0) {
									JSONObject JsonObj = new JSONObject(result.getString("Obj"));
									intent.putExtra("getNo",JsonObj.getString("get_no"));
									intent.putExtra("surplusNo",JsonObj.getString("surplus_no"));
								}else if(result.getInt("State") == 802){
									JSONObject JsonObj = new JSONObject(result.getString("Obj"));
									intent.putExtra("maxNo",JsonObj.getString("max_total_no"));
								}
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}
							return result.getString("Msg");
						} catch (Exception e) {
							Log.v(LogTAG, e.toString() + "json" + "解析出错");
							return "1";
						}
					} else if (result.getInt("State") == 1) {
						return result.getString("Msg");
					} else if (result.getInt("State") == 7) {
						try {
							JSONObject ClientKey1;
							String Vcontent = "";
							String VresponseData = "";
							String Rcontent = "";
							String RresponseData = "";
							// 把参数转换成json字符串
							try {
								ClientKey1 = new JSONObject();
								ClientKey1.put("phone", phoneEditText.getText()
										.toString());
								ClientKey1.put("mac", "");
								ClientKey1.put("vcode", vcodeEditText.getText()
										.toString());
								Vcontent = ClientKey1.toString();
							} catch (Exception e) {
								Log.v("ValidatatorRegisterVcode",
										e.toString() + "json" + "写入出错");
							}
							VresponseData = BH.userHS("Member.svc",
									"ValidatatorRegisterVcode", Vcontent);
							Log.v("ValidatatorRegisterVcode", "VresponseData="
									+ VresponseData);
							JSONObject Vresult = new JSONObject(VresponseData);
							if (Vresult.getInt("State") == 0) {
								// 把参数转换成json字符串
								try {
									ClientKey1 = new JSONObject();
									ClientKey1.put("phone", mPhoneNo);
									ClientKey1.put("nickName", addresseeEditText.getText().toString());
									ClientKey1.put("email", "");
									ClientKey1.put("pwd", BaseHttp
											.stringToMD5(vcodeEditText.getText()
													.toString()));
									ClientKey1.put("sex", 1);
									ClientKey1.put("phoneModel", Build.MODEL);
									ClientKey1.put("version",
											Build.VERSION.SDK + "_"
													+ Build.VERSION.RELEASE);
									ClientKey1.put("phoneScreenSize",
											phoneScreenSize);
									ClientKey1.put("isDynamicReg", 1);
									ClientKey1.put("vcode", vcodeEditText
											.getText().toString());
									Rcontent = ClientKey1.toString();
								} catch (Exception e) {
									Log.v("PersonMemberRegister", e.toString()
											+ "json" + "写入出错");
								}
								RresponseData = BH.userHS("Member.svc",
										"PersonMemberRegister", Rcontent);
								// A "false" reply sends message 0 to handler, which dismisses the
								// login dialog. Parsing "false" on the next line then throws, the
								// catch below logs it, and "-1" is returned.
								if ("false".equals(RresponseData)) {
									// 服务器无法访问
									Log.v("PersonMemberRegister", "BaseHttp.userH错");
									handler.sendEmptyMessage(0);
								}
								JSONObject Rresult = new JSONObject(
										RresponseData);
								if (Rresult.getInt("State") == 0) {
									SharedPreferences users = getSharedPreferences(
											"SP1", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = users
											.edit();
									String Obj = Rresult.getString("Obj");
									JSONObject JObj = new JSONObject(Obj
											.replace("\\", ""));
									// The new member id is read from the registration Obj and
									// stored as Guid, and the whole registration reply is kept as
									// "Obj".
									id = JObj.getString("id");
									editor.putString("Guid", id);
									editor.putString("Obj", RresponseData);
									id = JObj.getString("id");
									editor.commit();
									mydata.init();
									try {
										// 把参数转换成json字符串
										Log.v("分享", id);
										vcode = vcodeEditText.getText()
												.toString();
										ClientKey = new JSONObject();
										ClientKey.put("id", id);
										ClientKey
												.put("acceptName",
														addresseeEditText
																.getText()
																.toString());
										ClientKey.put("provinceId", provinceId);
										ClientKey.put("cityId", cityId);
										ClientKey.put("areaId", areaId);
										// Unlike the login branch, this address joins the area
										// text with the detailed address, for example "CityName
										// AreaName Street 1".
										ClientKey
												.put("address",
														areaText.getText()
																.toString()
																+ " "
																+ addressEditText
																		.getText()
																		.toString());
										ClientKey
												.put("phone",
														contactPhoneEditText
																.getText()
																.toString());
										ClientKey.put("shareType", shareType);
										Scontent = ClientKey.toString();
									} catch (Exception e) {
										Log.v(LogTAG, e.toString() + "json"
												+ "写入出错");
										return "1";
									}
									Log.v(LogTAG, "content=" + Scontent);
									if (defaultAddressCheckBox.isChecked()) {
										try {
											// 先创建默认地址对象
											JSONObject addressClientKey;
											String addressContent = null;
											String addressResponseData = null;
											// 把参数转换成json字符串
											addressClientKey = new JSONObject();
											addressClientKey.put("id", id);
											addressClientKey.put("province",
													provinceId);
											addressClientKey.put("city", cityId);
											addressClientKey.put("zone", areaId);
											addressClientKey
													.put("deliveryAddress",
															addressEditText
																	.getText()
																	.toString());
											addressContent = addressClientKey
													.toString();
											Log.v("MemberEditDeliveryAddress",
													"addressContent="
															+ addressContent);
											addressResponseData = BH
													.userHS("Member.svc",
															"MemberEditDeliveryAddress",
															addressContent);
											if (addressResponseData
													.equals("false")) {
												Log.v("MemberEditDeliveryAddress",
														"content="
																+ addressContent
																+ "BaseHttp.userH错"
																+ "responseData="
																+ addressResponseData);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									responseData = BH.userHS("Member.svc",
											"MemberShareGift", Scontent);
									Log.v(LogTAG, "content=" + Scontent
											+ "responseData=" + responseData);
									if (responseData.equals("false")) {
										Log.v(LogTAG, "content=" + Scontent
												+ "BaseHttp.userH错"
												+ "responseData="
												+ responseData);
										// 服务器无法访问
										return "1";
									}
									try {
										result = new JSONObject(responseData);
										if (result.getInt("State") != 1) {
											Intent intent = new Intent(ShareActivity.this,ShareResultActivity.class);
											intent.putExtra("shareResult",result.getInt("State"));
											intent.putExtra("shareImg",shareImgUrl);
											intent.putExtra("shareContent",shareContent);
											intent.putExtra("shareTitle",shareTitle);
											intent.putExtra("shareUrl",shareUrl);
											if (result.getInt("State") == 0) {
												JSONObject JsonObj = new JSONObject(result.getString("Obj"));
												intent.putExtra("getNo",JsonObj.getString("get_no"));
												intent.putExtra("surplusNo",JsonObj.getString("surplus_no"));
											}else if(result.getInt("State") == 802){
												JSONObject JsonObj = new JSONObject(result.getString("Obj"));
												intent.putExtra("maxNo",JsonObj.getString("max_total_no"));
											}
											startActivity(intent);
											overridePendingTransition(R.anim.push_left_in,
													R.anim.push_left_out);
										}
										return result.getString("Msg");
									} catch (Exception e) {
										Log.v(LogTAG, e.toString() + "json"
												+ "解析出错");
										return "1";
									}
								} else if (Rresult.getInt("State") == 1) {
									return Rresult.getString("Msg");
								}
							}
						} catch (Exception e) {
							Log.v(LogTAG, e.toString() + "json" + "解析出错");
						}
						return "-1";
					} else {
						// A login State other than 0, 1 or 7 also gives "-1", and onPostExecute
						// shows it as a network failure.
						return "-1";
					}
				} catch (Exception e) {
					Log.v(LogTAG, e.toString() + "json" + "解析出错");
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				// 服务器无法访问
			}
			return "-1";
		}
	}

	/**
	 * Fetches the member's saved delivery address for the id held in mydata and copies the region
	 * ids and address into the shared fields; onPostExecute then resolves names and fills the
	 * form.
	 */
	private class GetMemberAddressTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String content = null;
			String responseData = null;
			try {
				JSONObject ClientKey;
				try {// 把参数转换成json字符串
					ClientKey = new JSONObject();
					ClientKey.put("id", mydata.getid());
					content = ClientKey.toString();
				} catch (Exception e) {
					Log.v("GetMemberAddressTask",
							e.toString() + "json" + "写入出错");
					return "1";
				}
				Log.v("GetMemberAddressTask", "content=" + content);
				responseData = BH.userHS("Member.svc", "GetMemberAddress",
						content);
				// A cancelled task returns null, and AsyncTask calls onCancelled rather than
				// onPostExecute for it, so no later step compares null.
				if (isCancelled()) {
					return null;
				} else if (responseData.equals("false")) {
					Log.v("GetMemberAddressTask", "content=" + content
							+ "BaseHttp.userH错" + "responseData=" + responseData);
					// 服务器无法访问
					return "1";
				}
				try {
					JSONObject result = new JSONObject(responseData);
					if (result.getInt("State") == 0) {
						String Obj = result.getString("Obj");
						JSONObject JObj = new JSONObject(Obj.replace("\\", ""));
						provinceId = JObj.getString("provinceId");
						cityId = JObj.getString("cityId");
						areaId = JObj.getString("areaId");
						// The service can send the text "null" for a missing address; it is stored
						// as "", so the field shows nothing rather than that word.
						address = JObj.getString("address").equals("null") ? ""
								: JObj.getString("address");
					} else if (result.getInt("State") == 3) {
						return "3";
					}
					return result.getString("Msg");
				} catch (Exception e) {
					Log.v("GetMemberAddressTask",
							e.toString() + "json" + "解析出错");
					return "1";
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				// 服务器无法访问
				return "1";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isCancelled()) {
				// For any server message other than "3" or "1", the message is toasted and refresh
				// turns the new ids into names before they are shown.
				if (result.equals("3")) {
					oneLayout.setVisibility(View.VISIBLE);
				} else if (!result.equals("1")) {
					Toast.makeText(getApplicationContext(), result,
							Toast.LENGTH_SHORT).show();
					refresh();
				} else {
					Toast.makeText(getApplicationContext(),
							("网络不给力啊，请再试试。。。"), Toast.LENGTH_SHORT)
							.show();
				}
				shareProgressBar1.setVisibility(View.GONE);
				// Only the first null field is replaced, and then nothing is shown. For example,
				// if city is null it becomes "" and areaText and the address stay unchanged on
				// this pass; they are filled only when all three are non-null.
				if (city == null) {
					city = "";
				} else if (area == null) {
					area = "";
				} else if (address == null) {
					address = "";
				} else {
					areaText.setText(city + " " + area);
					addressEditText.setText(address);
				}
			}
		}
	}

	/**
	 * Requests an SMS code for mPhoneNo, which onClick sets from the phone field just before
	 * starting the task.
	 */
	private class GetPhoneVcodeTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String content = null;
			String responseData = null;
			try {
				JSONObject ClientKey;
				try {// 把参数转换成json字符串
					ClientKey = new JSONObject();
					ClientKey.put("phone", mPhoneNo);
					content = ClientKey.toString();
				} catch (Exception e) {
					Log.v("GetPhoneVcodeTask", e.toString() + "json" + "写入出错");
					return "1";
				}
				Log.v("GetPhoneVcodeTask", "content=" + content);
				responseData = BH.userHS("Member.svc", "GetPhoneVcode", content);
				if (isCancelled()) {
					return null;
				} else if (responseData.equals("false")) {
					Log.v("GetPhoneVcodeTask", "content=" + content
							+ "BaseHttp.userH错" + "responseData=" + responseData);
					// 服务器无法访问
					return "1";
				}
				try {
					JSONObject result = new JSONObject(responseData);
					// The State is read only so that a reply without it fails parsing and returns
					// "1"; the Msg is returned for any state.
					result.getInt("State");
					return result.getString("Msg");
				} catch (Exception e) {
					Log.v("GetPhoneVcodeTask", e.toString() + "json" + "解析出错");
					return "1";
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				// 服务器无法访问
				return "1";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isCancelled()) {
				progressDialog.dismiss();
				// Any reply that is not "1", refusals included, starts a countdown on vcodeBtn
				// with 60000 ms in 1000 ms ticks and toasts the server message.
				if (!result.equals("1")) {
					// 改变textview按钮的状态及显示间隔时间
					TimeCountUtil timeCountUtil = new TimeCountUtil(
							ShareActivity.this, 60000L, 1000L, vcodeBtn);
					timeCountUtil.start();
					Toast.makeText(getApplicationContext(), result,
							Toast.LENGTH_SHORT).show();
					isGetVcode = true;
				} else {
					Toast.makeText(getApplicationContext(),
							("网络不给力啊，请再试试。。。"), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * Sends the gift claim for a user who is already logged in, with the stored Guid and the
	 * current form, and, unlike DynamicLoginTask, also sends joinType.
	 */
	private class MemberShareGiftTask extends
			AsyncTask<String, String, String> {
		final String LogTAG = "MemberShareGiftTask";

		@Override
		protected void onPostExecute(String result) {
			progressDialog2.dismiss();
			// As in DynamicLoginTask: the server's Msg, or the network error for "1".
			if (!result.equals("1")) {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						("网络不给力啊，请再试试。。。"), Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String content = null;
			String responseData = null;
			try {
				try {
					// 把参数转换成json字符串
					Log.v("分享", id);
					vcode = vcodeEditText.getText().toString();
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("id", id);
					ClientKey.put("acceptName", addresseeEditText.getText()
							.toString());
					ClientKey.put("provinceId", provinceId);
					ClientKey.put("cityId", cityId);
					ClientKey.put("areaId", areaId);
					ClientKey.put("address", addressEditText.getText()
							.toString());
					ClientKey.put("phone", contactPhoneEditText.getText()
							.toString());
					ClientKey.put("shareType", shareType);
					ClientKey.put("joinType", joinType);
					content = ClientKey.toString();
				} catch (Exception e) {
					Log.v(LogTAG, e.toString() + "json" + "写入出错");
					return "1";
				}
				Log.v(LogTAG, "content=" + content);
				// Saving the default address comes before the claim, and its failure is only
				// logged.
				if (defaultAddressCheckBox.isChecked()) {
					try {
						// 先创建默认地址对象
						JSONObject addressClientKey;
						String addressContent = null;
						String addressResponseData = null;
						// 把参数转换成json字符串
						addressClientKey = new JSONObject();
						addressClientKey.put("id", id);
						addressClientKey.put("province", provinceId);
						addressClientKey.put("city", cityId);
						addressClientKey.put("zone", areaId);
						addressClientKey.put("deliveryAddress", addressEditText
								.getText().toString());
						addressContent = addressClientKey.toString();
						Log.v("MemberEditDeliveryAddress", "addressContent="
								+ addressContent);
						addressResponseData = BH.userHS("Member.svc",
								"MemberEditDeliveryAddress", addressContent);
						if (addressResponseData.equals("false")) {
							Log.v("MemberEditDeliveryAddress", "content="
									+ addressContent + "BaseHttp.userH错"
									+ "responseData=" + addressResponseData);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				responseData = BH.userHS("Member.svc", "MemberShareGift",
						content);
				Log.v(LogTAG, "content=" + content + "responseData="
						+ responseData);
				if (responseData.equals("false")) {
					Log.v(LogTAG, "content=" + content + "BaseHttp.userH错"
							+ "responseData=" + responseData);
					// 服务器无法访问
					return "1";
				}
				try {
					JSONObject result = new JSONObject(responseData);
					// The result screen is opened for every State except 1, with the same extras
					// as in DynamicLoginTask: get_no and surplus_no for 0, and max_total_no for
					// 802.
					if (result.getInt("State") != 1) {
						Intent intent = new Intent(ShareActivity.this,ShareResultActivity.class);
						intent.putExtra("shareResult",result.getInt("State"));
						intent.putExtra("shareImg",shareImgUrl);
						intent.putExtra("shareContent",shareContent);
						intent.putExtra("shareTitle",shareTitle);
						intent.putExtra("shareUrl",shareUrl);
						if (result.getInt("State") == 0) {
							JSONObject JsonObj = new JSONObject(result.getString("Obj"));
							intent.putExtra("getNo",JsonObj.getString("get_no"));
							intent.putExtra("surplusNo",JsonObj.getString("surplus_no"));
						}else if(result.getInt("State") == 802){
							JSONObject JsonObj = new JSONObject(result.getString("Obj"));
							intent.putExtra("maxNo",JsonObj.getString("max_total_no"));
						}
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
					return result.getString("Msg");
				} catch (Exception e) {
					Log.v(LogTAG, e.toString() + "json" + "解析出错");
					return "1";
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				// 服务器无法访问
				return "1";
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.share_avtivity_one_vcode_btn:
			// 获取手机号码
			mPhoneNo = phoneEditText.getText().toString();
			// An invalid number shows a toast and sends no request.
			if (!BC.isMobileNum(mPhoneNo)) {
				BC.showToast(this, "请输入正确手机号码！");
			} else {
				progressDialog = new ProgressDialog(this, R.style.dialog);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("获取验证码");
				progressDialog.setCancelable(false);
				progressDialog.show();
				if (mGetPhoneVcodeTask != null
						&& mGetPhoneVcodeTask.getStatus() != Status.FINISHED) {
					mGetPhoneVcodeTask.cancel(true);
				}
				mGetPhoneVcodeTask = new GetPhoneVcodeTask();
				mGetPhoneVcodeTask.execute();
			}
			break;
		case R.id.share_activity_contact:
			// isFastDoubleClick guards the picker against a second tap starting it twice.
			if (!Baseclass.isFastDoubleClick()) {
				intent.setAction(Intent.ACTION_PICK);// 到达联系人列表的activity界面
				intent.setData(ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.share_activity_two_area:
			Intent intent1 = new Intent(this,ShareAddressActivity.class);
			startActivityForResult(intent1, 1);
			break;
		case R.id.share_activity_two_checkbox_layout:
			// Tapping anywhere on the row flips the checkbox.
			if (defaultAddressCheckBox.isChecked()) {
				defaultAddressCheckBox.setChecked(false);
			}else{
				defaultAddressCheckBox.setChecked(true);
			}
			break;
		// The plain share button uses type "1", the same as QQ, and claims without any platform
		// share.
		case R.id.share_activity_sharebtn:
			if (isComplete(isLogin)) {
				shareType = "1";
				ShareBtn();
			}
			break;
		// WechatMoments (type "4") and QZone (type "5") start the claim only from handleMessage
		// once the platform reports success.
		case R.id.share_activity_layout_three_wxp://分享朋友圈
			if (isComplete(isLogin)) {
				shareType = "4";
				if (!isLogin) {
					DynamicLogin();
				} else {
					Platform wxp = ShareSDK.getPlatform(WechatMoments.NAME);
					wxp.setPlatformActionListener(callback);
					wxp.share(onShare());
				}
			}
			break;
		case R.id.share_activity_layout_three_qqzone://分享QQ空间
			if (isComplete(isLogin)) {
				shareType = "5";
				if (!isLogin) {
					DynamicLogin();
				} else {
					Platform qqzone = ShareSDK.getPlatform(QZone.NAME);
					qqzone.setPlatformActionListener(callback);
					qqzone.share(onShare());
				}
			}
			break;
		// Wechat (type "2") and QQ (type "1") shares are followed at once by a thanks dialog; the
		// claim starts when its button is pressed, not on the share callback, which is why
		// handleMessage skips these two types.
		case R.id.share_activity_layout_three_wx://分享给微信好友
			if (isComplete(isLogin)) {
				shareType = "2";
				if (!isLogin) {
					DynamicLogin();
				} else {
					Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
					weixin.setPlatformActionListener(callback);
					weixin.share(onShare());
					AlertDialog.Builder alert = new AlertDialog.Builder(ShareActivity.this);
					alert.setTitle("分享有礼").setMessage("感谢您的分享")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									progressDialog2 = new ProgressDialog(ShareActivity.this, R.style.dialog);
									progressDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
									progressDialog2.setCanceledOnTouchOutside(false);
									progressDialog2.setMessage("请求中...");
									progressDialog2.setCancelable(false);
									progressDialog2.show();
									if (mMemberShareGiftTask != null && mMemberShareGiftTask.getStatus() != Status.FINISHED) {
										mMemberShareGiftTask.cancel(true);
									}
									mMemberShareGiftTask = new MemberShareGiftTask();
									mMemberShareGiftTask.execute();
								}
							});
					alert.create().show();
				}
			}
			break;
		case R.id.share_activity_layout_three_qq://分享给QQ好友
			if (isComplete(isLogin)) {
				shareType = "1";
				if (!isLogin) {
					DynamicLogin();
				} else {
					Platform qq = ShareSDK.getPlatform(QQ.NAME);
					qq.setPlatformActionListener(callback);
					qq.share(onShare());
					AlertDialog.Builder alert = new AlertDialog.Builder(ShareActivity.this);
					alert.setTitle("分享有礼").setMessage("感谢您的分享")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									progressDialog2 = new ProgressDialog(ShareActivity.this, R.style.dialog);
									progressDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
									progressDialog2.setCanceledOnTouchOutside(false);
									progressDialog2.setMessage("请求中...");
									progressDialog2.setCancelable(false);
									progressDialog2.show();
									if (mMemberShareGiftTask != null && mMemberShareGiftTask.getStatus() != Status.FINISHED) {
										mMemberShareGiftTask.cancel(true);
									}
									mMemberShareGiftTask = new MemberShareGiftTask();
									mMemberShareGiftTask.execute();
								}
							});
					alert.create().show();
				}
			}
			break;
		}
	}

	/**
	 * Guests go through the login task, which claims the gift itself once login or registration
	 * succeeds; logged-in users claim directly.
	 */
	private void ShareBtn() {
		if (!isLogin) {
			DynamicLogin();
		} else {
			progressDialog2 = new ProgressDialog(this, R.style.dialog);
			progressDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog2.setCanceledOnTouchOutside(false);
			progressDialog2.setMessage("请求中...");
			progressDialog2.setCancelable(false);
			progressDialog2.show();
			if (mMemberShareGiftTask != null && mMemberShareGiftTask.getStatus() != Status.FINISHED) {
				mMemberShareGiftTask.cancel(true);
			}
			mMemberShareGiftTask = new MemberShareGiftTask();
			mMemberShareGiftTask.execute();
		}
	}

	/**
	 * progressDialog is replaced each time, so later dismiss calls act on this newest dialog.
	 */
	private void DynamicLogin() {
		progressDialog = new ProgressDialog(this, R.style.dialog);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("登录中……");
		progressDialog.setCancelable(false);
		progressDialog.show();
		if (mDynamicLoginTask != null
				&& mDynamicLoginTask.getStatus() != Status.FINISHED) {
			mDynamicLoginTask.cancel(true);
		}
		mDynamicLoginTask = new DynamicLoginTask();
		mDynamicLoginTask.execute();
	}

	@Override
	public void onCancel(Platform plat, int type) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 3;
		msg.arg2 = type;
		msg.obj = plat;
		Log.v("ShareonCancel", msg.toString());
		UIHandler.sendMessage(msg, this);// 发送消息
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		Log.v("ShareonComplete", msg.toString());
		UIHandler.sendMessage(msg, this);// 发送消息
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		// 发送消息
		UIHandler.sendMessage(msg, this);
		Log.v("ShareonError", msg.toString());
		// 分享失败的统计
		ShareSDK.logDemoEvent(4, plat);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case 1: {
			// 微信好友和QQ好友在分享后由确认对话框发起领取请求
			if (!shareType.equals("1") && !shareType.equals("2")) {
				progressDialog2 = new ProgressDialog(this, R.style.dialog);
				progressDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog2.setCanceledOnTouchOutside(false);
				progressDialog2.setMessage("请求中...");
				progressDialog2.setCancelable(false);
				progressDialog2.show();
				if (mMemberShareGiftTask != null && mMemberShareGiftTask.getStatus() != Status.FINISHED) {
					mMemberShareGiftTask.cancel(true);
				}
				mMemberShareGiftTask = new MemberShareGiftTask();
				mMemberShareGiftTask.execute();
			}
			Toast.makeText(this, ("分享成功"), 10000).show();
			System.out.println("分享回调成功------------");
		}
			break;
		case 2:
			Toast.makeText(this, ("分享失败"), 10000).show();
			break;
		case 3:
			Toast.makeText(this, ("分享取消"), 10000).show();
			break;
		}
		return false;
	}
	/**
	 * Any message dismisses progressDialog; the only sender shown is the registration path when
	 * the server cannot be reached.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void showNotification(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
