/*
 * Parses the server's answer for the lucky draw's share text: getMsg reads only the status pair,
 * and getResult reads the four share fields from ResponseData. Each call parses the raw response
 * string on its own. Any parse error is logged, and the returned object keeps the values it was
 * built with.
 */
package com.mivavio.kmbb.services;

import android.util.Log;

import com.mivavio.kmbb.entity.GetLuckDrawShareContentResult;
import com.mivavio.kmbb.entity.InterfaceResult;

import org.json.JSONObject;

/**
 * 接口：获取抽奖活动的分享内容
 * 
 * 
 */
public class GetLuckDrawShareContent {

	private static final String LogTAG = "GetLuckDrawShareContent";

	/**
	 * 解析返回状态；无法解析时 ValidState 为 0
	 */
	public InterfaceResult getMsg(String result) {
		InterfaceResult interfaceResult = new InterfaceResult();
		try {
			JSONObject resultData = new JSONObject(result);
			interfaceResult.ValidState = resultData.getInt("ValidState");
			interfaceResult.ResponseMsg = resultData.getString("ResponseMsg");
		} catch (Exception e) {
			Log.v(LogTAG, e.toString() + " -json解析出错");
		}
		return interfaceResult;
	}

	/**
	 * 根據json字串生成結果集对象. ResponseData 为 {"title","content","img","url"}，
	 * 标题中的{0}为奖品名称，内容中的{0}为邀请码
	 */
	public GetLuckDrawShareContentResult getResult(String result) {
		GetLuckDrawShareContentResult shareContentResult = new GetLuckDrawShareContentResult();
		try {
			JSONObject resultData = new JSONObject(result);
			// ResponseData arrives as a JSON string, and every backslash is removed before it is
			// parsed again. Fields are read in order, so a missing img leaves title and content
			// filled but img and url untouched.
			JSONObject data = new JSONObject(resultData.getString(
					"ResponseData").replace("\\", ""));
			shareContentResult.title = data.getString("title");
			shareContentResult.content = data.getString("content");
			shareContentResult.img = data.getString("img");
			shareContentResult.url = data.getString("url");
		} catch (Exception e) {
			Log.v(LogTAG, e.toString() + " -json解析出错");
		}
		return shareContentResult;
	}
}
