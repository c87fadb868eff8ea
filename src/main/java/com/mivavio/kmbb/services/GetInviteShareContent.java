/*
 * Reads the invite-share reply into a title, text, link and image path, with the title serving as
 * the sign that content was found.
 */
package com.mivavio.kmbb.services;

import android.util.Log;

import com.mivavio.kmbb.entity.GetInviteShareContentInfo;

import org.json.JSONObject;

/**
 * 接口：获取邀请好友的分享内容
 * 
 * 
 */
public class GetInviteShareContent {

	private static final String LogTAG = "GetInviteShareContent";

	/**
	 * 根據json字串生成結果集对象. ResponseData 为 {"title","content","url","imgpath"}；
	 * 活动已结束(9021)时标题为"活动已经结束"，其他失败时标题为null
	 */
	public GetInviteShareContentInfo getResult(String result) {
		GetInviteShareContentInfo info = new GetInviteShareContentInfo();
		try {
			JSONObject resultData = new JSONObject(result);
			// Any state other than 200 or 9021 leaves every field at its default.
			int validState = resultData.getInt("ValidState");
			if (validState == 200) {
				JSONObject data = new JSONObject(resultData.getString(
						"ResponseData").replace("\\", ""));
				info.content = data.getString("content");
				info.imgpath = data.getString("imgpath");
				info.url = data.getString("url");
				// 标题最后赋值：其余字段都解析成功后才算取到内容
				info.title = data.getString("title");
			} else if (validState == 9021) {
				// For 9021 only the title is set; content, url and imgpath keep their defaults.
				info.title = "活动已经结束";
			}
		} catch (Exception e) {
			Log.v(LogTAG, e.toString() + " -json解析出错");
		}
		return info;
	}
}
