package com.mivavio.kmbb.Util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 验证码倒计时: keeps the button disabled and shows the seconds left until the time is up, then
 * lets the user ask again. Type 1 words the button "重新获取验证码" at the end, any other type
 * "重新验证".
 */
public class TimeCountUtil extends CountDownTimer {

	private Activity mActivity;
	private Button btn;
	private int type;

	public TimeCountUtil(Activity mActivity, long millisInFuture, long countDownInterval, Button btn) {
		this(mActivity, millisInFuture, countDownInterval, btn, 0);
	}

	public TimeCountUtil(Activity mActivity, long millisInFuture, long countDownInterval, Button btn, int type) {
		super(millisInFuture, countDownInterval);
		this.mActivity = mActivity;
		this.btn = btn;
		this.type = type;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setClickable(false);
		btn.setEnabled(false);
		btn.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		if (mActivity.isFinishing()) {
			return;
		}
		btn.setText(type == 1 ? "重新获取验证码" : "重新验证");
		btn.setClickable(true);
		btn.setEnabled(true);
	}
}
