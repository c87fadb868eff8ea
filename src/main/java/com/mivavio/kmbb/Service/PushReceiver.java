/*
 * Each JPush custom message becomes one stored row for the local message list. The broadcast's
 * extras give the id, title and body. The JSON in EXTRA_EXTRA gives the time, category and tab.
 * The Guid of the signed-in member ties the row to that member before DBManagerUserAppMsg writes
 * it.
 */
package com.mivavio.kmbb.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mivavio.kmbb.Util.DBManagerUserAppMsg;
import com.mivavio.kmbb.entity.GetAppMsgInfo;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的自定义消息：保存到本地消息库，属于当前登录的会员（SP1 的 Guid）。
 * 附加信息 EXTRA_EXTRA 为 JSON：type（1 通知公告，2 系统消息）、attach（消息类别）、create_time。
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other JPush action ends here without storing anything.
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		Bundle bundle = intent.getExtras();
		// now is both the receive time and the create_time used when the extras carry none.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String extra = bundle.getString(JPushInterface.EXTRA_EXTRA, "");
		JSONObject json;
		try {
			json = new JSONObject(extra);
		} catch (Exception e) {
			Log.v("PushReceiver", e.toString() + "json解析出错");
			// With an empty object the message is still stored, with create_time now, attach empty
			// and type 1.
			json = new JSONObject();
		}
		// When nobody has signed in this is empty, and the row is stored under an empty bbid.
		String bbid = context.getSharedPreferences("SP1", Context.MODE_PRIVATE).getString("Guid", "");
		GetAppMsgInfo info = new GetAppMsgInfo(bundle.getString(JPushInterface.EXTRA_MSG_ID, ""),
				bundle.getString(JPushInterface.EXTRA_TITLE, ""),
				bundle.getString(JPushInterface.EXTRA_MESSAGE, ""),
				json.optString("create_time", now), json.optString("attach", ""), extra, 0,
				json.optInt("type", 1), bbid, now);
		DBManagerUserAppMsg db = new DBManagerUserAppMsg(context);
		db.addGetAppMsgInfo(info);
		db.closeDB();
	}
}
