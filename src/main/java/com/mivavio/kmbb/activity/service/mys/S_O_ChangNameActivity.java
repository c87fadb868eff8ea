/*
 * Edits a recipient name: it shows the SO_name extra in a text field and, on save, returns the
 * edited text under the same key with result code 1, while the home button closes without a
 * result.
 */
package com.mivavio.kmbb.activity.service.mys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.mivavio.kmbb.R;
import com.baidu.mobstat.StatService;

public class S_O_ChangNameActivity extends ActionBarActivity {
	
	private EditText SOCN_editText;
	private String SO_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_o_chang_name); 
		Intent intent = getIntent();//收件人名字
		SO_name = intent.getStringExtra("SO_name");
		SOCN_editText = (EditText) findViewById(R.id.SOCN_editText);
		SOCN_editText.setText(SO_name);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.s_o_chang_name, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();

		if (id == R.id.action_settings) {
		}
		else if (id == android.R.id.home) //返回按钮 
		{
			// No result is set, so the caller gets RESULT_CANCELED and keeps its old name.
			finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		else {
		result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	/**
	 * Called from the layout; the text is returned as typed, even when empty.
	 */
	public void SOCN_button(View v)//保存
	{
		Intent data=new Intent();
		data.putExtra("SO_name",SOCN_editText.getText().toString());
		setResult(1, data);
		finish();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Baidu page statistics are reported on pause and on resume.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);

	}
}
