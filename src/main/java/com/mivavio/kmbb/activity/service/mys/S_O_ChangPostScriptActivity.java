/*
 * Lets the user edit the note attached to a service order. onCreate fills the text box from the
 * "postScript" extra. SP_button1 checks the trimmed input and, when it passes, returns it under
 * the same extra key with result code 2 and closes. The home button closes without setting a
 * result. onPause and onResume report the page to StatService.
 */
package com.mivavio.kmbb.activity.service.mys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.R;
import com.baidu.mobstat.StatService;

/**
 * Activity 服务订单 修改附言
 */
public class S_O_ChangPostScriptActivity extends ActionBarActivity {

	private Baseclass BC = new Baseclass();

	private EditText SP_editText_1; // 内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_o_chang_post_script);

		SP_editText_1 = (EditText) findViewById(R.id.SP_editText_1);

		// 上一个页面传值
		Intent i = getIntent();

		// The default prompt is shown as a hint, so it is never put into the field as real text;
		// any other value is an earlier note, which is loaded for editing.
		if (i.getStringExtra("postScript").equals("有什么要对店家说吗？")) {
			SP_editText_1.setHint(i.getStringExtra("postScript"));
		} else {
			SP_editText_1.setText(i.getStringExtra("postScript"));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.s_o_chang_post_script, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// 动画效果
		if (id == R.id.action_settings) {
			return true;
		} else if (id == android.R.id.home) {
			// Finishing here without setResult gives the caller the default cancelled result, so
			// the note it already holds is kept.
			this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 校验附言内容，通过后以 resultCode 2 传回上一个页面
	 */
	public void SP_button1(View v) {
		// Taps that isFastDoubleClick flags are ignored, so one tap cannot return the result
		// twice.
		if (!Baseclass.isFastDoubleClick()) {
			String postS = SP_editText_1.getText().toString().trim();

			if (postS.equals("")) {
				BC.showToast(S_O_ChangPostScriptActivity.this, "请输入内容。");
			} else if (postS.length() < 3) {
				BC.showToast(S_O_ChangPostScriptActivity.this, "内容太少了吧？");
			} else if (postS.length() > 125) {
				BC.showToast(S_O_ChangPostScriptActivity.this, "内容太多了吧？");
			} else {
				Intent i = new Intent();
				i.putExtra("postScript", postS);
				// setResult must come before finish so that the caller receives the note with code
				// 2.
				setResult(2, i); // 会传回主页面
				finish();

				// 动画效果
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This call is paired with onResume so that StatService sees when the page starts and
		// stops.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
