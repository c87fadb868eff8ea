/*
 * Shows the member's settings and opens one editing screen per item, each started for a result.
 * onCreate fills nickname and phone from the Data application object, and email and sex from the
 * login JSON cached in the SP1 preferences. It also starts GetMemberAddressTask, which asks the
 * server for the saved address and turns its city and area ids into names from the local city
 * database. onActivityResult copies each edited value back into its view, and a sex change is also
 * written into the cached login JSON. Logging out clears that cache and returns to the main
 * screen.
 */
package com.mivavio.kmbb.activity.me.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Util.DBManager;
import com.mivavio.kmbb.activity.MainNewActivity;
import com.baidu.mobstat.StatService;

import org.json.JSONObject;

/**
 * 我的设置：昵称、性别、邮箱、密码、登录手机、收货地址、邀请好友、退出登录
 * 各修改界面返回的结果码：昵称1，性别2，邮箱3，密码4，手机6，地址4（请求码5）
 */
public class MeSettingActivity extends ActionBarActivity {

	private Data mydata;
	private TextView MSET_textView1, MSET_textView2, MSET_textView3,
			MSET_textView4, MSET_textView5;
	private String email = "";// 原邮箱
	/**
	 * Holds the display text from sexName, which is also what the sex screen is given.
	 */
	private String sex = "";// 原性别（男/女）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_setting);
		mydata = (Data) getApplication();

		MSET_textView1 = (TextView) findViewById(R.id.MSET_textView1);// 昵称
		MSET_textView2 = (TextView) findViewById(R.id.MSET_textView2);// 性别
		MSET_textView3 = (TextView) findViewById(R.id.MSET_textView3);// 邮箱
		MSET_textView4 = (TextView) findViewById(R.id.MSET_textView4);// 登录手机
		MSET_textView5 = (TextView) findViewById(R.id.MSET_textView5);// 收货地址

		// 邮箱和性别取缓存中的登录信息
		SharedPreferences sp = getSharedPreferences("SP1", MODE_PRIVATE);
		try {
			// SP1's Obj is a JSON string whose own Obj field holds the user record as an escaped
			// string, so backslashes are removed before that record is parsed. Any parse failure,
			// including an empty cache, leaves email and sex as "".
			JSONObject obj = new JSONObject(sp.getString("Obj", ""));
			JSONObject user = new JSONObject(obj.getString("Obj").replace("\\", ""));
			email = user.optString("email", "");
			sex = sexName(user.optString("sex", ""));
		} catch (Exception e) {
			Log.v("MeSettingActivity", e.toString() + "json解析出错");
		}
		// A stored text "null" is shown as an empty email and passed on empty to the email screen.
		if (email.equals("null")) {
			email = "";
		}
		MSET_textView1.setText(mydata.getnick_name());
		MSET_textView2.setText(sex);
		MSET_textView3.setText(email);
		MSET_textView4.setText(mydata.getlogin_phonenum());
		// The address needs a server call and database lookups, so it is loaded in the background.
		new GetMemberAddressTask().execute();
	}

	/**
	 * 收货地址取服务器保存的地址，城市和区名从城市数据库查出（同Chang_addr）
	 */
	private class GetMemberAddressTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject ClientKey = new JSONObject();
				ClientKey.put("id", mydata.getid());
				JSONObject result = new JSONObject(new BaseHttp().userHS("Member.svc",
						"GetMemberAddress", String.valueOf(ClientKey)));
				JSONObject JObj = new JSONObject(result.getString("Obj").replace("\\", ""));
				// A non-zero State or an address of "null" gives an empty line; otherwise the city
				// id is looked up with type 2 and the area id with type 3, and these are joined
				// with single spaces before the street address.
				if (result.getInt("State") != 0 || JObj.getString("address").equals("null")) {
					return "";
				}
				return localName(2, JObj.getString("cityId")) + " "
						+ localName(3, JObj.getString("areaId")) + " " + JObj.getString("address");
			} catch (Exception e) {
				// Any failure, including a missing key or no response, yields an empty string
				// rather than an error message.
				Log.v("GetMemberAddressTask", e.toString() + "json解析出错");
				return "";
			}
		}

		@Override
		protected void onPostExecute(String adress) {
			MSET_textView5.setText(adress);
		}
	}

	/**
	 * Opens kmbb.db under DBManager.DB_PATH on every call, reads city_name from the T_city row
	 * that matches both type and id, and closes the cursor and database before returning; a
	 * missing row gives "". It is called from doInBackground, so this work stays off the main
	 * thread.
	 */
	private String localName(int cityType, String id) {
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH
				+ "/" + "kmbb.db", null);
		Cursor cursor = database.rawQuery("SELECT city_name from T_city WHERE city_type = ? and id = ?",
				new String[]{cityType + "", id});
		String name = cursor.moveToFirst() ? cursor.getString(0) : "";
		cursor.close();
		database.close();
		return name;
	}

	/**
	 * 性别代码转成文字：1 男，0 女
	 */
	private String sexName(String code) {
		// Accepts both the numeric code and the text form, so a value that was already converted
		// maps to itself; anything else maps to "".
		if (code.equals("1") || code.equals("男")) {
			return "男";
		} else if (code.equals("0") || code.equals("女")) {
			return "女";
		}
		return "";
	}

	/**
	 * 性别修改成功后写回缓存中的登录信息，下次打开设置时显示新性别
	 */
	private void saveSex(String code) {
		// Reads the same cached JSON as onCreate, replaces sex in the inner user record and stores
		// the record back under Obj as a string; commit writes it synchronously. If the cache
		// cannot be parsed, nothing is saved.
		SharedPreferences sp = getSharedPreferences("SP1", MODE_PRIVATE);
		try {
			JSONObject obj = new JSONObject(sp.getString("Obj", ""));
			JSONObject user = new JSONObject(obj.getString("Obj").replace("\\", ""));
			user.put("sex", code);
			obj.put("Obj", user.toString());
			sp.edit().putString("Obj", obj.toString()).commit();
		} catch (Exception e) {
			Log.v("MeSettingActivity", e.toString() + "json写入出错");
		}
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

	public void MSET_nickName(View v) {
		if (!Baseclass.isFastDoubleClick()) {
			startActivityForResult(new Intent(this, Chang_nick_name.class), 1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	public void MSET_sex(View v) {
		if (!Baseclass.isFastDoubleClick()) {
			Intent intent = new Intent(this, Chang_sex.class);
			intent.putExtra("sex", sex);
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	public void MSET_email(View v) {
		if (!Baseclass.isFastDoubleClick()) {
			Intent intent = new Intent(this, Chang_email.class);
			intent.putExtra("email", email);
			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	public void MSET_passwd(View v) {
		if (!Baseclass.isFastDoubleClick()) {
			startActivityForResult(new Intent(this, Chang_passwd.class), 4);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	public void MSET_phone(View v) {
		if (!Baseclass.isFastDoubleClick()) {
			startActivityForResult(new Intent(this, Chang_phone.class), 6);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	public void MSET_address(View v) {
		if (!Baseclass.isFastDoubleClick()) {
			// Address editing uses request code 5, but its screen answers with result code 4,
			// which is what onActivityResult checks.
			startActivityForResult(new Intent(this, Chang_addr.class), 5);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * 邀请好友：邀请码为会员ID的后六位
	 */
	public void MSET_invite(View v) {
		if (!Baseclass.isFastDoubleClick()) {
			String id = mydata.getid();
			// Takes the last six characters: an id "12345678" gives "345678", and an id shorter
			// than six, such as "1234", is used whole because the start index is clamped at 0.
			InviteDialog dialog = new InviteDialog(this, id.substring(Math.max(0, id.length() - 6)));
			dialog.show();
		}
	}

	/**
	 * 退出登录：清除缓存中的会员ID和登录信息，回到首页
	 */
	public void MSET_button1(View v) {
		if (Baseclass.isFastDoubleClick()) {
			return;
		}
		new AlertDialog.Builder(this).setMessage("确定退出登录吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = getSharedPreferences("SP1", MODE_PRIVATE).edit();
						// Emptying Guid and Obj in SP1 removes the cached login that onCreate and
						// saveSex read; mydata.init() then resets the member data held in memory.
						editor.putString("Guid", "");
						editor.putString("Obj", "");
						editor.commit();
						mydata.init();
						Intent intent = new Intent(getApplicationContext(), MainNewActivity.class);
						// If the main screen is already in the task, the screens above it are
						// closed, and finish also closes this one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch needs both the request code and its matching result code, so leaving an
		// editing screen with back changes nothing.
		if (requestCode == 1 && resultCode == 1) {
			MSET_textView1.setText(data.getStringExtra("nick_name"));
		} else if (requestCode == 2 && resultCode == 2) {
			// The raw sex value is converted for display, while saveSex stores it unconverted.
			sex = sexName(data.getStringExtra("sex"));
			MSET_textView2.setText(sex);
			saveSex(data.getStringExtra("sex"));
		} else if (requestCode == 3 && resultCode == 3) {
			// email is updated as well, so reopening the email screen passes the new address.
			email = data.getStringExtra("email");
			MSET_textView3.setText(email);
		} else if (requestCode == 6 && resultCode == 6) {
			MSET_textView4.setText(data.getStringExtra("phone"));
		} else if (requestCode == 5 && resultCode == 4) {
			MSET_textView5.setText(data.getStringExtra("adress"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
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
