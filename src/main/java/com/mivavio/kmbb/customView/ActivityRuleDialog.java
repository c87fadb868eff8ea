/*
 * Shows the rules screen as a dialog-styled activity that closes on an outside touch or through
 * ruleClose, which slides it out.
 */
package com.mivavio.kmbb.customView;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mivavio.kmbb.R;

/**
 * 抽奖活动规则：以对话框样式显示的页面，点“我知道了”关闭。
 */
public class ActivityRuleDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 对话框样式，需在 super.onCreate 之前设置
		setTheme(R.style.indialog);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule_dialog);
		// An outside touch finishes the screen without the slide animation that ruleClose applies.
		setFinishOnTouchOutside(true);
	}

	/**
	 * 关闭规则页（布局中 android:onClick 绑定）
	 */
	public void ruleClose(View v) {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
