/*
 * Shows the districts of one city in a grid and stores the tapped one. The city and the current
 * district come only from intent extras and default to empty. initData fills the header texts,
 * loads District and builds the adapter, in that order. A tap saves and closes without setting a
 * result.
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
import android.widget.GridView;
import android.widget.TextView;

import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Util.DBManager;

/**
 * 选择区域: the districts of extra "local_city" (T_city city_type 3 under that city). The picked
 * one is saved with its city as "local_city" / "local_district" in "SP1".
 */
public class Local_District extends ActionBarActivity {
	private String local_city = "";
	private String local_district = "";
	private String[] District;
	private GridView LD_gridView;
	private TextView LD_TextView, LD_district;
	private SQLiteDatabase database;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_district);
		setTitle("选择区域");
		Intent intent = getIntent();
		// A missing extra keeps the empty default, so the header shows no city name and the query
		// finds no districts.
		if (intent.getStringExtra("local_city") != null) {
			local_city = intent.getStringExtra("local_city");
		}
		if (intent.getStringExtra("local_district") != null) {
			local_district = intent.getStringExtra("local_district");
		}
		LD_TextView = (TextView) findViewById(R.id.LD_TextView);
		LD_district = (TextView) findViewById(R.id.LD_district);
		LD_gridView = (GridView) findViewById(R.id.LD_gridView);
		initData();
		LD_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				local_district = District[position];
				SharedPreferences.Editor editor = getSharedPreferences("SP1", MODE_PRIVATE).edit();
				// The city is written again with the district so the two keys saved here belong
				// together.
				editor.putString("local_city", local_city);
				editor.putString("local_district", local_district);
				editor.commit();
				// No result is set; the caller only sees this screen close.
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	private void initData() {
		LD_TextView.setText("当前城市：" + local_city);
		LD_district.setText("当前区域：" + local_district);
		refresh();
		// District is filled by refresh just above, so the adapter must be built after it.
		LD_gridView.setAdapter(new ArrayAdapter<String>(this, R.layout.local_listview, District));
	}

	/**
	 * 读取该城市下的区
	 */
	private void refresh() {
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/" + "kmbb.db", null);
		// The subquery finds the id of the city row with this name. When no city matches it yields
		// NULL, parent_id = NULL is never true, and the grid is empty. The name is bound as an
		// argument, not pasted into the SQL.
		String sql = "SELECT city_name from T_city WHERE city_type = 3 and parent_id = (SELECT id from T_city WHERE city_type = 2 and city_name = ?) order by id";
		Cursor cursor = database.rawQuery(sql, new String[] { local_city });
		District = new String[cursor.getCount()];
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			District[i] = cursor.getString(cursor.getColumnIndex("city_name"));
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
