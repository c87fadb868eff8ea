/*
 * Fills an SMS code field by itself. Each change reported to the observer triggers a read of the
 * newest inbox message, and the first run of exactly six digits in its body replaces the field's
 * text.
 */
package com.mivavio.kmbb.Service;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码自动填写: observes content://sms/ and, on every change, writes the 6-digit code of
 * the newest received message into the given EditText.
 */
public class SmsContent extends ContentObserver {
	private static final String LogTAG = "SmsContent";
	private Activity activity;
	private EditText verifyText;

	public SmsContent(Activity activity, Handler handler, EditText verifyText) {
		super(handler);
		this.activity = activity;
		this.verifyText = verifyText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			// 最新一条收到的短信
			cursor = activity.getContentResolver().query(
					Uri.parse("content://sms/inbox"),
					new String[] { "_id", "address", "body" }, null, null,
					"date desc");
			// A null cursor or an empty inbox leaves the field untouched.
			if (cursor != null && cursor.moveToFirst()) {
				String body = cursor.getString(cursor.getColumnIndex("body"));
				// The lookarounds reject six digits inside a longer number, so in "订单1234567 验证码
				// 482913" the match is 482913.
				Matcher matcher = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)")
						.matcher(body == null ? "" : body);
				if (matcher.find()) {
					verifyText.setText(matcher.group());
					// Puts the cursor after the filled code so typing continues from there.
					verifyText.setSelection(verifyText.getText().length());
				}
			}
		} catch (Exception e) {
			// e.g. no READ_SMS permission
			Log.v(LogTAG, e.toString() + " -读取短信出错");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
