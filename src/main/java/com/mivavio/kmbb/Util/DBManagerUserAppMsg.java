/*
 * Keeps pushed messages per member in a SQLite table that the nested helper creates on first open.
 * Each instance opens a writable database in its constructor and holds it until closeDB, so
 * callers open, act and close, as the push receiver does for each message. Rows are matched by
 * msg_id together with bbid, and the list query filters by bbid and type.
 */
package com.mivavio.kmbb.Util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivavio.kmbb.entity.GetAppMsgInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员应用消息的本地数据库（user_app_msg.db，表 T_user_app_msg）
 * 每条消息属于一个会员（bbid），type 区分消息界面的两个标签页。
 */
public class DBManagerUserAppMsg {

	private static final String DB_NAME = "user_app_msg.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "T_user_app_msg";

	private DBHelper helper;
	private SQLiteDatabase db;

	public DBManagerUserAppMsg(Context context) {
		// The application context keeps the helper from holding on to an activity.
		helper = new DBHelper(context.getApplicationContext());
		db = helper.getWritableDatabase();
	}

	/**
	 * 取出某会员某类型的全部消息，新的在前；没有时返回空列表
	 */
	public List<GetAppMsgInfo> queryAllBbidGetAppMsgInfo(GetAppMsgInfo info) {
		List<GetAppMsgInfo> list = new ArrayList<GetAppMsgInfo>();
		// Text ordering by create_time is chronological only while times share one zero-padded
		// format, such as yyyy-MM-dd HH:mm:ss. _id breaks ties in arrival order.
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE
				+ " WHERE bbid = ? AND type = ? ORDER BY create_time DESC, _id DESC",
				new String[] { info.getBbid(), String.valueOf(info.getType()) });
		while (c.moveToNext()) {
			list.add(new GetAppMsgInfo(str(c, "msg_id"), str(c, "title"),
					str(c, "msg_content"), str(c, "create_time"),
					str(c, "attach"), str(c, "extra"),
					c.getInt(c.getColumnIndex("is_read")),
					c.getInt(c.getColumnIndex("type")), str(c, "bbid"),
					str(c, "receive_time")));
		}
		c.close();
		return list;
	}

	/**
	 * 保存一条收到的推送消息（未读）
	 */
	public void addGetAppMsgInfo(GetAppMsgInfo info) {
		// Every call adds a row, even for a msg_id already stored, since the table has no unique
		// key on it.
		db.execSQL("INSERT INTO " + TABLE
				+ " (msg_id, title, msg_content, create_time, attach, extra, is_read, type, bbid, receive_time)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { info.getMsg_id(), info.getTitle(), info.getMsg_content(),
						info.getCreate_time(), info.getAttach(), info.getExtra(),
						info.getIs_read(), info.getType(), info.getBbid(), info.getReceive_time() });
	}

	/**
	 * 删除该会员的这条消息
	 */
	public void deleteOldGetAppMsgInfo(GetAppMsgInfo info) {
		// Removes every row with this msg_id for the member, duplicates included.
		db.execSQL("DELETE FROM " + TABLE + " WHERE msg_id = ? AND bbid = ?",
				new Object[] { info.getMsg_id(), info.getBbid() });
	}

	/**
	 * 把该会员这条消息的已读状态改为 info 中的 is_read
	 */
	public void updateIs_read(GetAppMsgInfo info) {
		db.execSQL("UPDATE " + TABLE
				+ " SET is_read = ? WHERE msg_id = ? AND bbid = ?",
				new Object[] { info.getIs_read(), info.getMsg_id(),
						info.getBbid() });
	}

	public void closeDB() {
		db.close();
	}

	/**
	 * Null columns come back as empty strings.
	 */
	private static String str(Cursor c, String column) {
		String s = c.getString(c.getColumnIndex(column));
		return s == null ? "" : s;
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// is_read defaults to 0, meaning unread.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT, title TEXT,"
					+ " msg_content TEXT, create_time TEXT, attach TEXT, extra TEXT,"
					+ " is_read INTEGER DEFAULT 0, type INTEGER, bbid TEXT, receive_time TEXT)");
		}

		/**
		 * With DB_VERSION 1 this never runs, and raising the version would leave the table
		 * unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
