/*
 * Shows the confirmation after a service order is placed. onCreate reads the user's nickname from
 * the "Obj" JSON stored in the "SP1" preferences and takes the order number and the provider's
 * name, phone and address from the launching intent. initview then writes these into three text
 * views. The back key is swallowed, so the screen can only be left through the home button or
 * SOO_button. Both open MeActivity with fragmentFlag 1 and finish this activity. SO_LinearLayout1
 * opens the dialer with the provider's number.
 */
package com.mivavio.kmbb.activity.service.mys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.activity.me.MeActivity;
import com.baidu.mobstat.StatService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity 服务订单 OK 生成订单
 */
public class S_O_OKActivity extends ActionBarActivity {

	private String O_orderNo; // 订单号

	private String O_trueName; // 服务商的姓名

	private String O_provider; // 服务商的联系方式

	private String O_address; // 服务商的联系地址

	private String nick_name; // 昵称

	private TextView SOO_TextView1; // 昵称，订单号，姓名
	private TextView SOO_TextView2; // 联系方式
	private TextView SOO_TextView3; // 联系地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_o_ok);

		// 读取已保存的用户信息，取昵称
		SharedPreferences sp01 = this.getSharedPreferences("SP1",
				Context.MODE_PRIVATE);
		// The empty-string fallback makes new JSONObject throw; the catch then leaves nick_name
		// null.
		String Obj = sp01.getString("Obj", "");

		JSONObject jsonObjectC;
		String jsonStrC;
		try {
			jsonObjectC = new JSONObject(Obj);
			// The stored value is nested: the outer object's "Obj" field is itself a JSON string,
			// which is parsed a second time below.
			jsonStrC = jsonObjectC.getString("Obj");

			// Backslashes are stripped before the second parse, so escaped quotes such as \"
			// become plain quotes that the parser accepts.
			JSONObject jsonObjectCC = new JSONObject(jsonStrC.replace("\\", ""));
			nick_name = jsonObjectCC.getString("nick_name");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Intent i = getIntent();
		O_orderNo = i.getStringExtra("O_orderNo");
		O_trueName = i.getStringExtra("O_trueName");
		O_provider = i.getStringExtra("O_provider");
		O_address = i.getStringExtra("O_address");

		SOO_TextView1 = (TextView) findViewById(R.id.SOO_TextView1);
		SOO_TextView2 = (TextView) findViewById(R.id.SOO_TextView2);
		SOO_TextView3 = (TextView) findViewById(R.id.SOO_TextView3);

		initview();
	}

	private void initview() {
		// The provider's name appears twice in the message, and the order number sits on its own
		// line.
		SOO_TextView1.setText("尊敬的" + nick_name + "：\n你的订单已生成！\n订单号："
				+ O_orderNo + "\n请保持手机畅通， " + O_trueName
				+ " 会尽快和你联系，你也可以主动联系 " + O_trueName + " 。");

		SOO_TextView2.setText(O_provider);
		SOO_TextView3.setText(O_address);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.s_o_ok, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// 动画效果
		if (id == R.id.action_settings) {
			return true;
		} else if (id == android.R.id.home) {
			// Home goes forward to MeActivity instead of back to the order form, the same as
			// SOO_button.
			Intent i = new Intent(S_O_OKActivity.this, MeActivity.class);
			i.putExtra("fragmentFlag", 1);
			startActivity(i);
			finish();

			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// 不能返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Super is skipped for the back key, so the default back handling never starts and the
			// user cannot return to the submitted order form. Other keys go through as normal.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 拨打电话
	public void SO_LinearLayout1(View v) {
		if (!Baseclass.isFastDoubleClick()) {
			Intent intent = new Intent();
			// DIAL opens the dialer with the number filled in but does not place the call; the
			// user must confirm it.
			intent.setAction("android.intent.action.DIAL");
			intent.setData(Uri.parse("tel:" + O_provider));
			startActivity(intent);
		}
	}

	public void SOO_LinearLayout2(View v) {
		if (!Baseclass.isFastDoubleClick()) {
		}
	}

	// 知道了
	public void SOO_button(View v) {
		if (!Baseclass.isFastDoubleClick()) {
			Intent i = new Intent(S_O_OKActivity.this, MeActivity.class);
			i.putExtra("fragmentFlag", 1);
			startActivity(i);
			finish();

			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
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
