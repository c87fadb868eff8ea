/*
 * Reads every city name from kmbb.db under DBManager.DB_PATH in onCreate, shows them in a list,
 * and lets one tap decide the whole outcome. The city shown at the top comes from the intent
 * extra, or from SP1 when the extra is absent. Whether mParentActivity is present alone chooses
 * between returning a result and moving on to the district screen.
 */
package com.mivavio.kmbb.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Util.DBManager;

/**
 * 选择城市: lists the cities of T_city (city_type 2). The picked city is saved as "local_city" in
 * "SP1" (its district cleared). Opened for a result (extra "mParentActivity" set) it returns
 * result code 1 with "local_city"; opened from the home screen it goes on to the district choice.
 */
public class Local extends ActionBarActivity {
	private String mParentActivity; // 打开本页的界面, 首页不传
	private String local_city = "";
	private String[] City;
	private ListView local_listView;
	private TextView local_TextView;
	private SQLiteDatabase database;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local);
		setTitle("选择城市");
		Intent intent = getIntent();
		mParentActivity = intent.getStringExtra("mParentActivity");
		// A null extra falls back to the saved city; an empty string from either source shows 未选择.
		String t = intent.getStringExtra("local_city");
		if (t == null) {
			t = getSharedPreferences("SP1", MODE_PRIVATE).getString("local_city", "");
		}
		local_city = t;

		local_TextView = (TextView) findViewById(R.id.local_TextView);
		if (local_city.equals("")) {
			local_TextView.setText("当前城市：未选择");
		} else {
			local_TextView.setText("当前城市：" + local_city);
		}

		// City is only filled by refresh, so it has to run before the adapter is built.
		refresh();
		local_listView = (ListView) findViewById(R.id.local_listView);
		local_listView.setAdapter(new ArrayAdapter<String>(this, R.layout.local_listview, City));
		local_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				local_city = City[position];
				SharedPreferences.Editor editor = getSharedPreferences("SP1", MODE_PRIVATE).edit();
				editor.putString("local_city", local_city);
				// 换了城市, 原来的区不再属于它
				editor.putString("local_district", "");
				// commit writes synchronously, so the new city and the cleared district are stored
				// before this screen finishes.
				editor.commit();
				// Any non-null mParentActivity, whatever its value, takes the result branch.
				if (mParentActivity == null) {
					Intent intent = new Intent(Local.this, Local_District.class);
					intent.putExtra("local_city", local_city);
					intent.putExtra("local_district", "");
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Intent data = new Intent();
					data.putExtra("local_city", local_city);
					// Result code 1 is not RESULT_OK (-1), so the caller has to test for 1 to read
					// local_city.
					setResult(1, data);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});
	}

	/**
	 * 读取全部城市
	 */
	private void refresh() {
		// Opens, reads and closes the database within this call, so nothing stays open once
		// onCreate ends; an empty table gives an empty array and an empty list.
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/" + "kmbb.db", null);
		Cursor cursor = database.rawQuery("SELECT city_name from T_city WHERE city_type = 2 order by id", null);
		City = new String[cursor.getCount()];
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			City[i] = cursor.getString(cursor.getColumnIndex("city_name"));
		}
		cursor.close();
		database.close();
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
}
