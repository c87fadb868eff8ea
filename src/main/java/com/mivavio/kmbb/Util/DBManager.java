package com.mivavio.kmbb.Util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mivavio.kmbb.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 本地城市数据库 kmbb.db (table T_city: id, parent_id, city_name, city_type; type 1 省, 2 市, 3 区).
 * The screens open it themselves from DB_PATH, the directory this class sets. openDatabase()
 * builds the file from the script res/raw/t_city.sql when it is not there yet.
 */
public class DBManager {

	private static final String LogTAG = "DBManager";
	public static final String DB_NAME = "kmbb.db";
	/** Directory of kmbb.db, set by the constructor. */
	public static String DB_PATH = "";

	private Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent();
	}

	public void openDatabase() {
		File dbFile = new File(DB_PATH + "/" + DB_NAME);
		if (dbFile.exists()) {
			database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			return;
		}
		new File(DB_PATH).mkdirs();
		database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		try {
			database.beginTransaction();
			try {
				runScript(database);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} catch (Exception e) {
			// A half-built file would be taken as ready on the next start, so it goes.
			Log.v(LogTAG, e.toString() + " -城市数据写入出错");
			database.close();
			database = null;
			dbFile.delete();
		}
	}

	/** Runs the shipped script, one statement per ";" at the end of a line; "--" lines are notes. */
	private void runScript(SQLiteDatabase db) throws Exception {
		InputStream in = context.getResources().openRawResource(R.raw.t_city);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			StringBuilder sql = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.equals("") || line.startsWith("--")) {
					continue;
				}
				sql.append(line).append(' ');
				if (line.endsWith(";")) {
					db.execSQL(sql.toString());
					sql.setLength(0);
				}
			}
		} finally {
			reader.close();
		}
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}
}
