/*
 * Shows one notice whose fields arrive as intent extras: a title, an author, a time line, the
 * content and an optional picture. Every extra passes through text(), so a missing value or the
 * text "null" shows as an empty field.
 */
package com.mivavio.kmbb.activity.mes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavio.kmbb.R;
import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

/**
 * 重要通知详情: shows one notice from the extras that ImportantMsgActivity passes (title, author,
 * content with line breaks already in place, img_url, begin_time, update_time). The picture is
 * shown only when img_url holds an address.
 */
public class ImportantMsgDActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_important_msg_details);
		setTitle("重要通知");

		Intent i = getIntent();
		String title = i.getStringExtra("title");
		String author = i.getStringExtra("author");
		String content = i.getStringExtra("content");
		String img_url = i.getStringExtra("img_url");
		String begin_time = i.getStringExtra("begin_time");
		String update_time = i.getStringExtra("update_time");

		TextView titleTextView = (TextView) findViewById(R.id.activity_important_msg_details_title);
		TextView authorTextView = (TextView) findViewById(R.id.activity_important_msg_details_author);
		TextView timeTextView = (TextView) findViewById(R.id.activity_important_msg_details_time);
		TextView contentTextView = (TextView) findViewById(R.id.activity_important_msg_details_content);
		ImageView imageView = (ImageView) findViewById(R.id.activity_important_msg_details_img);

		titleTextView.setText(text(title));
		authorTextView.setText(text(author));
		// 时间形如2015-06-01T10:00:00，显示时去掉T
		String time = text(begin_time).replace("T", " ");
		// The update time is added only when it is present and differs from the begin time; the
		// first test also ensures update_time is not null in the second.
		if (!text(update_time).equals("") && !update_time.equals(begin_time)) {
			time = time + "（更新于" + update_time.replace("T", " ") + "）";
		}
		timeTextView.setText(time);
		contentTextView.setText(text(content));

		// With no picture address the image view is removed from the layout rather than left
		// empty; otherwise it is made visible before Picasso loads into it.
		if (!text(img_url).equals("")) {
			imageView.setVisibility(View.VISIBLE);
			Picasso.with(getApplicationContext()).load(img_url).into(imageView);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps null and the literal text "null" to "" and returns anything else unchanged.
	 */
	private String text(String s) {
		return s == null || s.equals("null") ? "" : s;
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
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume so the statistics service sees this screen shown and
		// left.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
