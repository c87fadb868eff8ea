/*
 * Hosts the provider's order screen: a header with avatar and shop name, three order sub-tabs
 * sharing one frame layout, and bottom navigation to the other screens. showFragment is the single
 * path for switching sub-tabs. It resets all three tab backgrounds, hides every fragment already
 * created, then in one transaction either adds the chosen fragment the first time or shows the
 * existing one. Fragments are created lazily and kept for the life of the activity, so returning
 * to a tab shows the same instance. onResume reloads the round avatar each time the screen comes
 * back.
 */
package com.mivavio.kmbb.activity.mes;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.activity.MainNewActivity;
import com.mivavio.kmbb.activity.me.MeActivity;
import com.mivavio.kmbb.activity.more.More;
import com.mivavio.kmbb.fragment.mes.MeS21Fragment;
import com.mivavio.kmbb.fragment.mes.MeS22Fragment;
import com.mivavio.kmbb.fragment.mes.MeS23Fragment;
import com.mivavio.kmbb.webshop.ShopActivity;
import com.baidu.mobstat.StatService;

/**
 * 服务商订单: the provider's tab "订单" with three sub-tabs, 新订单 (MeS21Fragment), 进行中
 * (MeS22Fragment) and 已完成 (MeS23Fragment). The sub-tab shown first comes from
 * Data.getMesFragmentFlag() (1, 2 or 3), which is set back to 1 once read, so a later start
 * (e.g. from the new-order notification) opens the new orders.
 */
public class MeS2Activity extends ActionBarActivity {

	private Baseclass BC = new Baseclass();
	private Data mydata;
	private ImageView mImageHeaderS;// 头像

	/**
	 * Each stays null until its tab is first shown; showFragment and hideFragments use null to
	 * tell whether the fragment was ever added.
	 */
	private MeS21Fragment mMeS21Fragment;
	private MeS22Fragment mMeS22Fragment;
	private MeS23Fragment mMeS23Fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_s2);
		mydata = (Data) getApplication();

		ImageButton B_ImageButtond3 = (ImageButton) findViewById(R.id.B_ImageButtond3);
		B_ImageButtond3.setImageDrawable(getResources().getDrawable(R.drawable.bu3_));
		mImageHeaderS = (ImageView) findViewById(R.id.MES2_imageButton1);

		// The shop name comes from the SP1 preferences. With the empty default, the title becomes
		// "订单" and the name view keeps its layout text.
		SharedPreferences sp = getSharedPreferences("SP1", MODE_PRIVATE);
		String true_name = sp.getString("true_name", "");
		TextView MES2_textView_name = (TextView) findViewById(R.id.MES2_textView_name);
		if (!true_name.equals("")) {
			setTitle(true_name + "的店铺");
			MES2_textView_name.setText(true_name);
		} else {
			setTitle("订单");
		}

		// 取要显示的订单界面，用过后恢复为新订单
		int flag = mydata.getMesFragmentFlag();
		// The flag is reset before showFragment runs, so only this start uses the value read
		// above.
		mydata.setMesFragmentFlag(1);
		showFragment(flag);
	}

	/** 1 新订单，2 进行中，3 已完成 */
	private void showFragment(int flag) {
		// All backgrounds go back to normal first; the switch below then highlights only the
		// chosen tab.
		setbuttom_n();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hideFragments(transaction);
		// Any flag other than 2 or 3, such as 0 or 5, falls to default and shows the new orders.
		switch (flag) {
		case 2:
			// The middle tab uses its own drawable pair (mes2_button_ and mes2_button_w2), unlike
			// the two outer tabs.
			findViewById(R.id.MES2_TextView2).setBackgroundDrawable(getResources().getDrawable(R.drawable.mes2_button_w2));
			if (mMeS22Fragment == null) {
				mMeS22Fragment = new MeS22Fragment();
				// Added only on first use; the else branch reuses the same instance, so the frame
				// never holds two copies.
				transaction.add(R.id.MES2_frameLayout, mMeS22Fragment);
			} else {
				transaction.show(mMeS22Fragment);
			}
			break;
		case 3:
			findViewById(R.id.MES2_TextView3).setBackgroundDrawable(getResources().getDrawable(R.drawable.mes2_button_w1));
			if (mMeS23Fragment == null) {
				mMeS23Fragment = new MeS23Fragment();
				transaction.add(R.id.MES2_frameLayout, mMeS23Fragment);
			} else {
				transaction.show(mMeS23Fragment);
			}
			break;
		default:
			findViewById(R.id.MES2_TextView1).setBackgroundDrawable(getResources().getDrawable(R.drawable.mes2_button_w1));
			if (mMeS21Fragment == null) {
				mMeS21Fragment = new MeS21Fragment();
				transaction.add(R.id.MES2_frameLayout, mMeS21Fragment);
			} else {
				transaction.show(mMeS21Fragment);
			}
			break;
		}
		// Nothing changes on screen until the transaction is committed.
		transaction.commit();
	}

	/** 隐藏所有的fragment，只显示一个 */
	private void hideFragments(FragmentTransaction transaction) {
		// Only fragments that were created are hidden; the null checks skip tabs never opened.
		if (mMeS21Fragment != null) {
			transaction.hide(mMeS21Fragment);
		}
		if (mMeS22Fragment != null) {
			transaction.hide(mMeS22Fragment);
		}
		if (mMeS23Fragment != null) {
			transaction.hide(mMeS23Fragment);
		}
	}

	/** 恢复三个订单按钮的默认背景 */
	private void setbuttom_n() {
		findViewById(R.id.MES2_TextView1).setBackgroundDrawable(getResources().getDrawable(R.drawable.mes2_button));
		findViewById(R.id.MES2_TextView2).setBackgroundDrawable(getResources().getDrawable(R.drawable.mes2_button_));
		findViewById(R.id.MES2_TextView3).setBackgroundDrawable(getResources().getDrawable(R.drawable.mes2_button));
	}

	/** 新订单 */
	public void MES2_TextView1(View v) {
		showFragment(1);
	}

	/** 进行中 */
	public void MES2_TextView2(View v) {
		showFragment(2);
	}

	/** 已完成 */
	public void MES2_TextView3(View v) {
		showFragment(3);
	}

	/** 头像：显示“我的”界面 */
	public void MES2_imageButton1(View view) {
		// When Baseclass.isFastDoubleClick returns true, the tap is ignored and nothing starts.
		if (!Baseclass.isFastDoubleClick()) {
			Intent intent = new Intent(this, MeActivity.class);
			// Tells MeActivity which screen opened it, by fully qualified class name.
			intent.putExtra("mParentActivity", "com.mivavio.kmbb.activity.mes.MeS2Activity");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/** 标签：关于我 */
	public void MES2_textView1(View view) {
		if (!Baseclass.isFastDoubleClick()) {
			Intent intent = new Intent(this, MeSActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			// Finishing after the start makes the tab screens replace each other instead of
			// stacking up.
			finish();
		}
	}

	/** 标签：订单（当前界面） */
	public void MES2_textView2(View view) {
	}

	/** 标签：店铺评价 */
	public void MES2_textView3(View view) {
		if (!Baseclass.isFastDoubleClick()) {
			Intent intent = new Intent(this, MeS3Activity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			finish();
		}
	}

	public void B_ImageButtond1(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MainNewActivity.class);
		// With CLEAR_TOP, if MainNewActivity is already in the task, the activities above it are
		// closed and it comes to the front.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Unlike the other bottom buttons, this one does not finish, so back returns here from the
	 * shop.
	 */
	public void B_ImageButtond2(View view) {
		Intent intent = new Intent(this, ShopActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/** 我的：服务商个人中心 */
	public void B_ImageButtond3(View view) {
		if (!Baseclass.isFastDoubleClick()) {
			Intent intent = new Intent(this, MeSActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		}
	}

	public void B_ImageButtond4(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), More.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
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

	@Override
	protected void onResume() {
		super.onResume();
		// The avatar file is named by user id, e.g. id 12 reads ImageHeaderS12 under
		// /KMBB/images/. It is read on every resume, so a changed file shows when the screen
		// returns; the default header is used when nothing is found.
		Bitmap image = BC.getBitmap("/KMBB/images/", "ImageHeaderS" + mydata.getid());
		if (image != null) {
			mImageHeaderS.setImageBitmap(BC.toRoundBitmap(image));
		} else {
			mImageHeaderS.setImageResource(R.drawable.header);
		}
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
