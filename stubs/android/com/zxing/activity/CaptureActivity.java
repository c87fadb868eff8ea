/*
 * Stand-in for the ZXing QR-code scanner screen (com.zxing.activity.CaptureActivity). There is no
 * camera scanning here: the screen (built in code) asks for the code's text instead, and the OK
 * button returns it as the scan result, RESULT_OK with the extra "result".
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("扫一扫");
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		TextView hint = new TextView(this);
		hint.setText("无法使用相机扫描，请输入二维码内容");
		final EditText input = new EditText(this);
		input.setHint("二维码内容");
		input.setSingleLine(true);
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("result", input.getText().toString());
				Intent data = new Intent();
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		layout.addView(hint);
		layout.addView(input, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(ok);
		setContentView(layout);
	}
}
