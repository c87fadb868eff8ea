package com.mivavio.kmbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Service.GetOrderService;
import com.mivavio.kmbb.Util.DBManager;

/**
 * 启动页(launcher). Shows the splash, starts push, installs the city database, starts the order
 * polling for a signed-in provider who takes orders, then opens the home screen.
 */
public class LoadingActivity extends Activity {
	private Data mydata;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loading);
		mydata = (Data) getApplication();

		JPushInterface.init(getApplicationContext());

		// 城市数据库: copied to DBManager.DB_PATH on first start
		DBManager dbManager = new DBManager(this);
		dbManager.openDatabase();
		dbManager.closeDatabase();

		// 已登录的服务商并开启接单时启动订单轮询服务
		if (mydata.getisLogin() && mydata.getGetOrder()
				&& mydata.getis_service_provider()) {
			getApplicationContext().startService(
					new Intent(getApplicationContext(), GetOrderService.class));
		}

		handler.postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(LoadingActivity.this,
						MainNewActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}, 1500);
	}
}
