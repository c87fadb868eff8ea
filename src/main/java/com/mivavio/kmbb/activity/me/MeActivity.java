/*
 * Builds the user's "me" screen: a round avatar, an upgrade button, a sign-in button, and a lower
 * tab bar whose first tab carries a row of three sub-tabs. All tabs share one container,
 * ME1_frameLayout. The avatar is read from local storage on create and on resume. If it is
 * missing, GetUserHeadIocTask asks the server for its URL, shows it with Picasso and saves a copy
 * in the background. Tab handlers lazily create the five fragment fields and then reuse them: each
 * switch hides every existing fragment in the same transaction before adding or showing the chosen
 * one. The user id and the first-load and lottery flags come from the Data application object,
 * which must be set before init() runs.
 */
package com.mivavio.kmbb.activity.me;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Util.CircleTransform;
import com.mivavio.kmbb.activity.MainNewActivity;
import com.mivavio.kmbb.activity.UpgradeActivity;
import com.mivavio.kmbb.activity.me.setting.MeSettingActivity;
import com.mivavio.kmbb.activity.more.More;
import com.mivavio.kmbb.fragment.me.ActivityFragment;
import com.mivavio.kmbb.fragment.me.Me11Fragment;
import com.mivavio.kmbb.fragment.me.Me12Fragment;
import com.mivavio.kmbb.fragment.me.Me13Fragment;
import com.mivavio.kmbb.fragment.me.MeTokenMoneyFragment;
import com.baidu.mobstat.StatService;
import com.readystatesoftware.viewbadger.BadgeView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the three lower tab layouts wired in init(); the other
 * public View handlers are separate methods.
 */
public class MeActivity extends ActionBarActivity implements View.OnClickListener {

	private BaseHttp BH = new BaseHttp();
	private Baseclass BC = new Baseclass();
	/**
	 * Overwritten by each lookup in onCreate and onResume; a null value is what triggers the
	 * server fetch of the avatar URL.
	 */
	private Bitmap bitmap = null;
	private MemberSignInTask mMemberSignInTask;
	private String mParentActivity;
	private ImageView mImageHeader;
	/**
	 * At most one instance is kept: any unfinished previous task is cancelled before a new one
	 * starts, and onDestroy cancels it too.
	 */
	private GetUserHeadIocTask mGetUserHeadIocTask;// 获取服务器用户的头像路径

	private Data mydata;
	/**
	 * Stays "false" whenever the cached JSON is missing or cannot be parsed, which leaves the
	 * upgrade button visible.
	 */
	private String is_service_provider = "false";// 本地保存服务商是否是服务商
	/**
	 * onStop writes the avatar to storage only while this is true, and resets it first so each set
	 * produces one save.
	 */
	private boolean saveImage = false;// 保存图片到本地标记，默认值为false，在onStop中执行
	/**
	 * Read from the "fragmentFlag" extra: 0 starts on Me11Fragment, 1 on Me12Fragment, 2 on
	 * Me13Fragment; any other value leaves the container empty.
	 */
	private int fragmentFlag = 0;

	/**
	 * The row holding the three ME1_TextView sub-tabs; onClick shows it only for the order tab and
	 * hides it for the other two lower tabs.
	 */
	private LinearLayout mME1linearLayout1;
	// fragment
	private Me11Fragment mMe11Fragment;
	private Me12Fragment mMe12Fragment;
	private Me13Fragment mMe13Fragment;
	/**
	 * These two belong to the second and third lower tabs; they share ME1_frameLayout with the
	 * three sub-tab fragments, so hideFragments must know all five.
	 */
	private MeTokenMoneyFragment meTokenMoneyFragment;
	private ActivityFragment mActivityFragment;
	private TextView ME_myOrder_textView;
	private ImageView ME_myOrder_image;
	private TextView ME_textView2;
	private ImageView ME_textView2_image;
	private TextView ME_textView3;
	private ImageView ME_textView3_image;
	private LinearLayout ME_myOrder_layout;
	private LinearLayout ME_textView2_layout;
	private LinearLayout ME_textView3_layout;
	/**
	 * Underline indicators under the three lower tabs; setbuttom_h hides all of them and onClick
	 * then shows the selected one.
	 */
	private TextView red_Line1;
	private TextView red_Line2;
	private TextView red_Line3;
	/**
	 * badgeView is the dot on the third lower tab; badge sits on the avatar and stays null unless
	 * this is the first load.
	 */
	private BadgeView badgeView;
	private BadgeView badge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		Log.i("MeActivity===", "调用了onCreate()方法");

		// The cast requires the application class to be Data; init() reads its lottery flag, so
		// this line must come before init().
		mydata = (Data) this.getApplication();

		Intent intent = this.getIntent();
		// Kept for getSupportParentActivityIntent; it is expected to be a fully qualified activity
		// class name in this package.
		mParentActivity = intent.getStringExtra("mParentActivity");
		fragmentFlag = intent.getIntExtra("fragmentFlag", 0);

		init();

		// Marks the third bottom navigation button as the current page.
		ImageButton B_ImageButtond3 = (ImageButton) findViewById(R.id.B_ImageButtond3);
		B_ImageButtond3.setImageDrawable(getResources().getDrawable(
				R.drawable.bu3_));

		// 是否是服务商
		SharedPreferences sharedPreferences = getSharedPreferences("SP1", MODE_PRIVATE);

		// 显示头像
		mImageHeader = (ImageView) findViewById(R.id.ME_imageButton1);
		// 取SD卡中的头像头像
		bitmap = BC.getBitmap("/KMBB/images/",
				"ImageHeader" + mydata.getid());
		Log.i("info ---MeAetting", "头像名====ImageHeader" + mydata.getid());
		// A stored avatar file is shown immediately; otherwise the URL is fetched. onResume
		// repeats the same lookup right after onCreate, so on a first launch without a file the
		// task started here is cancelled and restarted there if it is still running.
		if (bitmap == null) {// 本地没有头像，从服务端取
			Log.i("我的店-----", "头像从服务端取");

			// 执行取用户头像路径的任务----------------
			if (mGetUserHeadIocTask != null) {// 如果正在执行，就把它取消
				if (mGetUserHeadIocTask.getStatus() != AsyncTask.Status.FINISHED) {
					mGetUserHeadIocTask.cancel(true);
				}
			}
			mGetUserHeadIocTask = new GetUserHeadIocTask();
			mGetUserHeadIocTask.execute();

		} else {// 本地有名字为ImageHeader的头像
			Log.i("我的店-----", "头像从手机取");
			mImageHeader.setImageBitmap(BC.toRoundBitmap(bitmap));
		}

		// 取缓存中的这个服务商的所有信息
		String StrObj = sharedPreferences.getString("Obj", "");

		try {
			// 转成json对象
			JSONObject obj = new JSONObject(StrObj);
			// The value stored under "Obj" is itself JSON text; it is parsed a second time after
			// every backslash is stripped from it.
			String Obj = obj.getString("Obj");
			Obj = Obj.replace("\\", "");
			JSONObject objV2 = new JSONObject(Obj);
			// 取出是否是服务商
			is_service_provider = objV2.getString("is_service_provider");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Service providers get no upgrade button; ME_button1 opens UpgradeActivity.
		if (is_service_provider.equals("true")) {
			Button button1 = (Button) findViewById(R.id.ME_button1);
			button1.setVisibility(View.GONE);
		}
		
		// 调用不同界面
		setDefaultFragment(fragmentFlag);
		// 初始化界面
		initView();

	}

	/*
	 * 初始化标签栏和徽章
	 */
	private void init() {
		mME1linearLayout1 = (LinearLayout) findViewById(R.id.ME1linearLayout1);
		ME_myOrder_textView = (TextView) findViewById(R.id.ME_myOrder_textView);
		ME_textView2 = (TextView) findViewById(R.id.ME_textView2);
		ME_textView3 = (TextView) findViewById(R.id.ME_textView3);
		ME_myOrder_layout = (LinearLayout) findViewById(R.id.ME_myOrder_layout);
		ME_textView2_layout = (LinearLayout) findViewById(R.id.ME_textView2_layout);
		ME_textView3_layout = (LinearLayout) findViewById(R.id.ME_textView3_layout);
		ME_myOrder_image = (ImageView) findViewById(R.id.ME_myOrder_image);
		ME_textView2_image = (ImageView) findViewById(R.id.ME_textView2_image);
		ME_textView3_image = (ImageView) findViewById(R.id.ME_textView3_image);
		red_Line1 = (TextView) findViewById(R.id.red_Line1);
		red_Line2 = (TextView) findViewById(R.id.red_Line2);
		red_Line3 = (TextView) findViewById(R.id.red_Line3);

		// All three lower tab layouts route to onClick, which switches on the view id.
		ME_myOrder_layout.setOnClickListener(this);
		ME_textView2_layout.setOnClickListener(this);
		ME_textView3_layout.setOnClickListener(this);

		// 刮刮乐是否开刮
		badgeView = new BadgeView(this, ME_textView3);
		badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badgeView.setTextColor(Color.WHITE);
		badgeView.setBadgeBackgroundColor(Color.RED);
		badgeView.setTextSize(9);
		badgeView.setBadgeMargin(0, 0);
		// After toggling, the badge's visibility is set explicitly from the lottery flag, so the
		// final state does not depend on the toggle.
		badgeView.toggle();

		// A single space gives a badge with no visible text.
		badgeView.setText(" ");
		if (mydata.getIsLuckDraw()) {
			badgeView.show();
		} else {
			badgeView.hide();
		}

	}

	/*
	 * 初始化界面
	 */
	private void initView() {
		
		// The avatar badge is created only on a first load; onResume hides it once the flag turns
		// false, and checks for null because on other loads it never exists.
		if (mydata.getisFristLoad()) {
			ImageView imageButton = (ImageView) findViewById(R.id.ME_imageButton1);
			badge = new BadgeView(this, imageButton);	
			badge.setText("o");
			badge.setTextColor(Color.parseColor("#ff0007"));
			badge.setBackgroundResource(R.drawable.badge_ifaux);
			badge.show();
		}
	}

	/*
	 * 设置默认界面
	 */
	private void setDefaultFragment(int i) {
		FragmentManager fm = getFragmentManager();
		// 开启事物
		FragmentTransaction transaction = fm.beginTransaction();
		// Case 0 uses replace without touching the sub-tab backgrounds. Cases 1 and 2 highlight
		// their sub-tab and then add or show the fragment. When called from onCreate the fields
		// are still null, so those two cases always add.
		switch (i) {
		case 0:
			mMe11Fragment = new Me11Fragment();
			transaction
					.replace(R.id.ME1_frameLayout, mMe11Fragment);
			transaction.commit();

			break;
		case 1:
			setbuttom_n();
			TextView ME2_TextView2 = (TextView) this
					.findViewById(R.id.ME1_TextView2);
			ME2_TextView2.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.mes2_button_w2));
			hideFragments(transaction);
			// 如果侧改fragment如果为空，就新建并添加
			if (mMe12Fragment == null) {
				mMe12Fragment = new Me12Fragment();
				transaction
						.add(R.id.ME1_frameLayout, mMe12Fragment);
			} else {
				// 如果不为空，就直接显示
				transaction.show(mMe12Fragment);
			}
			transaction.commit();
			break;
		case 2:
			setbuttom_n();
			TextView ME2_TextView3 = (TextView) this
					.findViewById(R.id.ME1_TextView3);
			ME2_TextView3.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.mes2_button_w1));
			hideFragments(transaction);
			// 如果侧改fragment如果为空，就新建并添加
			if (mMe13Fragment == null) {
				mMe13Fragment = new Me13Fragment();
				transaction
						.add(R.id.ME1_frameLayout, mMe13Fragment);
			} else {
				// 如果不为空，就直接显示
				transaction.show(mMe13Fragment);
			}
			transaction.commit();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.me, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// The ids are distinct, so at most one of these branches runs for a given item; the
		// non-home items still fall through to super at the end.
		if (id == R.id.ME_setting) {
			Intent intent = new Intent(MeActivity.this, MeSettingActivity.class);
			MeActivity.this.startActivity(intent);
			MeActivity.this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
		if (id == R.id.MES_Comment) {
			Intent intent = new Intent(MeActivity.this, MeCommentActivity.class);
			MeActivity.this.startActivity(intent);
			MeActivity.this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
		if (id == R.id.ME_msg) {

			Intent intent = new Intent(MeActivity.this, MeMsgActivity.class);
			MeActivity.this.startActivity(intent);
			MeActivity.this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);

		}

		// Coming from the registration-success screen, the main activity is started before this
		// one finishes; either way the activity closes with a right-push animation and the event
		// is consumed.
		if (id == android.R.id.home) {
			// 得到由注册成功界面转到首页的标记
			boolean comeFromRgistSucceedActivity = this.getIntent()
					.getBooleanExtra("comeFromRgistSucceedActivity", false);
			if (comeFromRgistSucceedActivity) {
				Intent i3 = new Intent(this, MainNewActivity.class);
				this.startActivity(i3);

				this.finish();
			} else {
				finish();
			}
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Applies the home-button logic to the back key, but still passes the event on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 得到由注册成功界面转到首页的标记
			boolean comeFromRgistSucceedActivity = this.getIntent()
					.getBooleanExtra("comeFromRgistSucceedActivity", false);
			if (comeFromRgistSucceedActivity) {
				Intent i3 = new Intent(this, MainNewActivity.class);
				this.startActivity(i3);

				this.finish();
			} else {
				finish();
			}
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}

		return super.onKeyUp(keyCode, event);

	}

	@Override
	public Intent getSupportParentActivityIntent() {
		Intent i;
		// With no parent extra, Up navigation goes to MainNewActivity. Otherwise the extra is used
		// as the class name, e.g. "com.mivavio.kmbb.activity.MainNewActivity" with this package.
		if (mParentActivity == "" || mParentActivity == null) {
			// 如果父活动为空，就把它的父活动设成主页
			i = new Intent().setClassName(getPackageName(),
					"com.mivavio.kmbb.activity.MainNewActivity");
		} else {
			i = new Intent().setClassName(getPackageName(), mParentActivity);
		}

		return i;
	}

	/**
	 * CLEAR_TOP plus finish() returns to an existing MainNewActivity instance if one is in the
	 * task, rather than stacking a new copy on top of this screen.
	 */
	public void B_ImageButtond1(View v) {
		// 转界面
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MainNewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}

	public void B_ImageButtond2(View v) {

	}

	public void B_ImageButtond3(View v) {

	}

	/**
	 * Same pattern as B_ImageButtond1, but goes to More.
	 */
	public void B_ImageButtond4(View v) {

		// 转界面
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), More.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}

	public void ME_imageButton1(View v) {
		// 转到我的设置界面
		Intent intent = new Intent(MeActivity.this, MeSettingActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	/**
	 * Leaves this screen for good: the upgrade activity is started and this one finishes.
	 */
	public void ME_button1(View v) {

		// 转到升级界面
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), UpgradeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finish();

	}

	public void ME_textView4(View v) {
		// 没用
	}

	public void ME_textView5(View v) {
		// 没用
	}

	/**
	 * First resets all three sub-tab backgrounds and then highlights this one, so exactly one
	 * sub-tab looks selected.
	 */
	public void ME1_TextView1(View v) {
		setbuttom_n();
		TextView ME2_TextView1 = (TextView) this
				.findViewById(R.id.ME1_TextView1);
		ME2_TextView1.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.mes2_button_w1));

		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Hiding before show/add in the same transaction keeps only the chosen fragment visible in
		// the shared container.
		hideFragments(transaction);
		// 如果侧改fragment如果为空，就新建并添加
		if (mMe11Fragment == null) {
			mMe11Fragment = new Me11Fragment();
			transaction.add(R.id.ME1_frameLayout, mMe11Fragment);
		} else {
			// 如果不为空，就直接显示
			transaction.show(mMe11Fragment);
		}
		transaction.commit();

	}

	public void ME1_TextView2(View v) {
		setbuttom_n();
		TextView ME2_TextView2 = (TextView) this
				.findViewById(R.id.ME1_TextView2);
		ME2_TextView2.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.mes2_button_w2));

		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hideFragments(transaction);
		// 如果侧改fragment如果为空，就新建并添加
		if (mMe12Fragment == null) {
			mMe12Fragment = new Me12Fragment();
			transaction.add(R.id.ME1_frameLayout, mMe12Fragment);
		} else {
			// 如果不为空，就直接显示
			transaction.show(mMe12Fragment);
		}
		transaction.commit();
	}

	public void ME1_TextView3(View v) {
		setbuttom_n();
		TextView ME2_TextView3 = (TextView) this
				.findViewById(R.id.ME1_TextView3);
		ME2_TextView3.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.mes2_button_w1));

		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hideFragments(transaction);
		// 如果侧改fragment如果为空，就新建并添加
		if (mMe13Fragment == null) {
			mMe13Fragment = new Me13Fragment();
			transaction.add(R.id.ME1_frameLayout, mMe13Fragment);
		} else {
			// 如果不为空，就直接显示
			transaction.show(mMe13Fragment);
		}
		transaction.commit();
	}

	/*
	 * 作用是隐藏所有的fragment，实现多个fragment只会存在一个的状态
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mMe11Fragment != null) {
			transaction.hide(mMe11Fragment);
		}
		if (mMe12Fragment != null) {
			transaction.hide(mMe12Fragment);
		}
		if (mMe13Fragment != null) {
			transaction.hide(mMe13Fragment);
		}
		if (meTokenMoneyFragment != null) {
			transaction.hide(meTokenMoneyFragment);
		}
		if (mActivityFragment != null) {
			transaction.hide(mActivityFragment);
		}
	}

	/**
	 * The middle sub-tab has its own default drawable, mes2_button_, while the outer two share
	 * mes2_button.
	 */
	public void setbuttom_n() {
		// 恢复三个按钮的默认背景
		TextView ME2_TextView1 = (TextView) this
				.findViewById(R.id.ME1_TextView1);
		ME2_TextView1.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.mes2_button));
		TextView ME2_TextView2 = (TextView) this
				.findViewById(R.id.ME1_TextView2);
		ME2_TextView2.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.mes2_button_));
		TextView ME2_TextView3 = (TextView) this
				.findViewById(R.id.ME1_TextView3);
		ME2_TextView3.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.mes2_button));

	}

	/**
	 * Puts all three lower tabs back to their unselected colour, icon and hidden underline;
	 * onClick calls this before highlighting the chosen tab.
	 */
	public void setbuttom_h() {
		ME_myOrder_textView.setTextColor(getResources().getColor(
				R.color.coupon));
		ME_textView2.setTextColor(getResources().getColor(R.color.coupon));
		ME_textView3.setTextColor(getResources().getColor(R.color.coupon));
		red_Line1.setVisibility(View.GONE);
		red_Line2.setVisibility(View.GONE);
		red_Line3.setVisibility(View.GONE);
		ME_myOrder_image.setImageResource(R.drawable.oder);
		ME_textView2_image.setImageResource(R.drawable.coupon_icon);
		ME_textView3_image.setImageResource(R.drawable.activity);
	}

	/*
	 * 会员签到，按钮事件
	 */
	public void ME_button2(View view) {
		// The fast-double-click guard drops repeated taps; an unfinished earlier sign-in is
		// cancelled before a new task starts.
		if (!Baseclass.isFastDoubleClick()) {
			// 执行签到任务----------------
			if (mMemberSignInTask != null) {// 如果正在执行，就把它取消
				if (mMemberSignInTask.getStatus() != AsyncTask.Status.FINISHED) {
					mMemberSignInTask.cancel(true);
				}
			}
			mMemberSignInTask = new MemberSignInTask();
			mMemberSignInTask.execute();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed here, so the default back handling does not run. Unlike onKeyUp, the
		// registration branch starts MainNewActivity without calling finish().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 得到由注册成功界面转到首页的标记
			 boolean comeFromRgistSucceedActivity = this.getIntent()
			 .getBooleanExtra("comeFromRgistSucceedActivity", false);
			 if (comeFromRgistSucceedActivity) {
			 Intent i3 = new Intent(this, MainNewActivity.class);
			 this.startActivity(i3);
			 } else {
			 finish();
			 }
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}

	}

	@SuppressLint("ShowToast")
	private class MemberSignInTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject ClientKey;
				String content;
				try {

					ClientKey = new JSONObject();
					ClientKey.put("id", mydata.getid());

					content = String.valueOf(ClientKey);
				} catch (Exception e) {
					Log.v("MemberSignIn", e.toString() + "json写入出错");
					return "1";
				}
				Log.v("MemberSignIn", "content=" + content);

				// A reply of "false" is treated as a failure. A null reply throws at equals and is
				// caught by the outer NullPointerException handler, which also returns "1".
				String responseData = BH.userHS(
						"Member.svc", "MemberSignIn", content);
				if (this.isCancelled()) {
					return null;
				} else if (responseData.equals("false")) {
					Log.v("MemberSignIn", "content=" + content
							+ "BaseHttp.userH错responseData=" + responseData);
					return "1";
				} else {
					try {
						JSONObject result = new JSONObject(responseData);

						// getInt throws when "State" is absent or not numeric, which sends the
						// flow to the catch and yields "1" instead of the message.
						result.getInt("State");
						return result.getString("Msg");

					} catch (Exception e) {
						Log.v("MemberSignIn",
								e.toString() + " -json解析出错");
						return "1";
					}

				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				return "1";
			}
		}

		@Override
		protected void onPostExecute(String result) {// result是返回的结果
			// When the task is cancelled, neither toast is shown.
			if (this.isCancelled()) {// 任务已取消，就直接return
				return;
			} else {
				// "1" is the failure sentinel, so a server Msg that is literally "1" shows the
				// network toast.
				if (!result.equals("1")) {// 有数据返回
					Toast.makeText(getApplicationContext(), result.toString(),
							Toast.LENGTH_SHORT).show();
				} else {// 无数据返回
					Toast.makeText(
							getApplicationContext(),
							"网络不给力啊，请再试试。。。" ,
							Toast.LENGTH_SHORT).show();

				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Baidu Mobile Statistics pause call, paired with StatService.onResume in onResume.
		StatService.onPause(this); // 百度移动统计
	}

	/*
	 * 当页面不可见时被调用
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (saveImage == true) {
			saveImage = false;
			try {
				// Writes the avatar's current drawable under the file name "ImageHeader" plus the
				// user id, with 80 as the quality argument; it is the same name onResume looks up.
				BC.saveMyBitmap("ImageHeader"+ mydata.getid(), 80, mImageHeader.getDrawable());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Activity销毁时被调用，取消未完成的任务
	 */
	@Override
	protected void onDestroy() {
		Log.i("MeActivity====", "MeActivity调用了onDestroy....");
		// Cancels whichever of the two tasks is still running, so neither onPostExecute touches
		// this activity after it is destroyed.
		if (mGetUserHeadIocTask != null) {// 如果正在执行，就把它取消
			if (mGetUserHeadIocTask.getStatus() != AsyncTask.Status.FINISHED) {
				mGetUserHeadIocTask.cancel(true);
			}
		}
		if (mMemberSignInTask != null) {// 如果正在执行，就把它取消
			if (mMemberSignInTask.getStatus() != AsyncTask.Status.FINISHED) {
				mMemberSignInTask.cancel(true);
			}
		}
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("MeActivity====", "MeActivity调用了onResume....");
		// 取手机中的头像头像
		bitmap = BC.getBitmap("/KMBB/images/",
				"ImageHeader" + mydata.getid());
		Log.i("info ---MeAetting", "头像名====ImageHeader" + mydata.getid());
		if (bitmap == null) {// 本地没有头像，从服务端取
			Log.i("我的店-----", "头像从服务端取");
			// 执行取用户头像路径的任务----------------
			if (mGetUserHeadIocTask != null) {// 如果正在执行，就把它取消
				if (mGetUserHeadIocTask.getStatus() != AsyncTask.Status.FINISHED) {
					mGetUserHeadIocTask.cancel(true);
				}
			}
			mGetUserHeadIocTask = new GetUserHeadIocTask();
			mGetUserHeadIocTask.execute();
		} else {// 本地有名字为ImageHeader的头像
			Log.i("我的店-----", "头像从手机取");
			mImageHeader.setImageBitmap(BC.toRoundBitmap(bitmap));
		}

		// 不是第一次登录时隐藏头像上的徽章
		if (!mydata.getisFristLoad()) {
			if (badge != null)
				badge.hide();
		}

		StatService.onResume(this);
	}

	@SuppressLint("ShowToast")
	private class GetUserHeadIocTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject ClientKey;
				String content;
				try {

					ClientKey = new JSONObject();
					ClientKey.put("id", mydata.getid());

					content = String.valueOf(ClientKey);
				} catch (Exception e) {
					Log.v("DownLoadImg", e.toString() + "json写入出错");
					return "1";
				}
				Log.v("DownLoadImg", "content=" + content);

				String responseData = BH.userH(
						"DownLoad.svc", "GetUserHeadIoc", content);
				Log.i("info", "从网络取普通头像返回的数据=" + responseData);
				if (this.isCancelled()) {
					return null;
				} else if (responseData.equals("false")) {
					Log.v("DownLoadImg", "content=" + content
							+ "BaseHttp.userH错responseData=" + responseData);
					return "1";
				} else {
					try {
						JSONObject result = new JSONObject(responseData);

						int state = result.getInt("State");
						String Obj;

						// Obj holds JSON text with escaped quotes; removing backslashes lets it
						// parse into an object from which headIoc is read.
						if (state == 0) {// 状态为0时返回头像的URL
							Obj = result.getString("Obj");
							Obj = Obj.replace("\\", "");
							result = new JSONObject(Obj);// 字符串转json
							String headIoc = result.getString("headIoc");
							Log.v("DownLoadImg", "下载会员头像返回头像的URL="
									+ headIoc);

							return headIoc;
						} else {// 否则返回服务端的消息
							return result.getString("Msg");
						}
					} catch (Exception e) {
						Log.v("DownLoadImg", e.toString() + " -json解析出错");
						return "1";
					}
				}

			} catch (NullPointerException e) {// 空指针
				e.printStackTrace();
				return "1";
			}
		}

		@Override
		protected void onPostExecute(final String result) {// result是返回的结果
			if (this.isCancelled()) {// 任务已取消，就直接return
				return;
			} else {
				// org.json's getString turns a JSON null into the text "null", so a user without
				// an avatar falls to the else branch and gets the default header drawable.
				if (result != null && !result.equals("null")) {
					if (!result.equals("1")) {// 有数据返回
						Log.i("me=========", "result!=1被执行了");

						// Picasso shows the URL right away, drawn round by CircleTransform.
						Picasso.with(getApplicationContext())
								.load(result).transform(new CircleTransform())
								.into(mImageHeader);
						
						// 另起线程下载头像并保存到本地
						new Thread() {
							@Override
							public void run() {
								HttpClient htc2 = new DefaultHttpClient();
								HttpGet get = new HttpGet(result);
								try {
									HttpResponse hp = htc2.execute(get);
									InputStream is = hp.getEntity()
											.getContent();
									Bitmap mesHeader = BitmapFactory.decodeStream(is);

									try {
										BC.saveMyBitmap2(
												"ImageHeader"
														+ mydata.getid(),
												100, mesHeader);
									} catch (IOException e) {
										e.printStackTrace();
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}.start();

					} else {// 无数据返回
						// "1" reaches here for JSON build errors, a "false" reply, parse errors or
						// a null reply.
						Toast.makeText(
								MeActivity.this
										.getApplicationContext(),
								"网络不顺畅,获取头像失败", Toast.LENGTH_LONG).show();

					}
				} else {
					Log.i("mes=========", "result==null被执行了");
					Picasso.with(getApplicationContext())
							.load(R.drawable.header)
							.transform(new CircleTransform()).into(mImageHeader);
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ME_myOrder_layout:
			// The order tab resets both the lower tabs and the sub-tabs, shows the sub-tab row,
			// and always returns to the first sub-tab, whichever sub-tab was open before.
			setbuttom_h();
			setbuttom_n();
			mME1linearLayout1.setVisibility(View.VISIBLE);
			red_Line1.setVisibility(View.VISIBLE);
			ME_myOrder_textView.setTextColor(getResources().getColor(
					R.color.coupon_red));
			ME_myOrder_image.setImageResource(R.drawable.oder_red);
			TextView ME2_TextView1 = (TextView) this
					.findViewById(R.id.ME1_TextView1);
			ME2_TextView1.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.mes2_button_w1));

			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			hideFragments(transaction);
			// 如果侧改fragment如果为空，就新建并添加
			if (mMe11Fragment == null) {
				mMe11Fragment = new Me11Fragment();
				// Added like the other tabs, so the fragments already in the container stay there
				// to be shown again.
				transaction.add(R.id.ME1_frameLayout,
						mMe11Fragment);
			} else {
				// 如果不为空，就直接显示
				transaction.show(mMe11Fragment);
			}
			transaction.commit();

			break;
		case R.id.ME_textView2_layout:
			setbuttom_h();
			// The coupon tab hides the sub-tab row; its fragment receives this activity through
			// its constructor.
			mME1linearLayout1.setVisibility(View.GONE);
			red_Line2.setVisibility(View.VISIBLE);
			ME_textView2.setTextColor(getResources().getColor(
					R.color.coupon_red));
			ME_textView2_image.setImageResource(R.drawable.coupon_icon_red);
			FragmentManager fm2 = getFragmentManager();
			FragmentTransaction transaction2 = fm2.beginTransaction();
			hideFragments(transaction2);
			// 如果侧改fragment如果为空，就新建并添加
			if (meTokenMoneyFragment == null) {
				meTokenMoneyFragment = new MeTokenMoneyFragment(this);
				transaction2.add(R.id.ME1_frameLayout,
						meTokenMoneyFragment);
			} else {
				// 如果不为空，就直接显示
				transaction2.show(meTokenMoneyFragment);
			}
			transaction2.commit();
			break;
		case R.id.ME_textView3_layout:
			// isEnabled is the view's enabled state, not its visibility, so hide() is called
			// whenever the badge view is enabled. Opening this tab clears the lottery dot.
			if (badgeView.isEnabled())
				badgeView.hide();
			setbuttom_h();
			mME1linearLayout1.setVisibility(View.GONE);
			red_Line3.setVisibility(View.VISIBLE);
			ME_textView3.setTextColor(getResources().getColor(
					R.color.coupon_red));
			ME_textView3_image.setImageResource(R.drawable.activity_red);

			FragmentManager fm3 = getFragmentManager();
			FragmentTransaction transaction3 = fm3.beginTransaction();
			hideFragments(transaction3);
			// 如果侧改fragment如果为空，就新建并添加
			if (mActivityFragment == null) {
				mActivityFragment = new ActivityFragment(this);
				transaction3
						.add(R.id.ME1_frameLayout, mActivityFragment);
			} else {
				// 如果不为空，就直接显示
				transaction3.show(mActivityFragment);
			}
			transaction3.commit();
			break;

		default:
			break;
		}
	}

}
