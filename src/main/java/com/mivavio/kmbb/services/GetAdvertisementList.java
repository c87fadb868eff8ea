package com.mivavio.kmbb.services;

import android.util.Log;

import com.mivavio.kmbb.entity.GetAdvertisementListInfo;
import com.mivavio.kmbb.entity.InterfaceResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接口：首页轮播广告列表
 */
public class GetAdvertisementList {

	private static final String LogTAG = "GetAdvertisementList";

	/**
	 * ValidState and ResponseMsg of the reply; ValidState stays 0 when the reply cannot be parsed.
	 */
	public InterfaceResult getMsg(String result) {
		InterfaceResult interfaceResult = new InterfaceResult();
		try {
			JSONObject resultData = new JSONObject(result);
			interfaceResult.ValidState = resultData.getInt("ValidState");
			interfaceResult.ResponseMsg = resultData.optString("ResponseMsg");
		} catch (Exception e) {
			Log.v(LogTAG, e.toString() + " -json解析出错");
		}
		return interfaceResult;
	}

	/**
	 * 根據json字串生成广告列表; empty (never null) unless every entry parses.
	 */
	public List<GetAdvertisementListInfo> getResult(String result) {
		List<GetAdvertisementListInfo> advertisementList = new ArrayList<GetAdvertisementListInfo>();
		try {
			JSONObject resultData = new JSONObject(result);
			if (resultData.getInt("ValidState") == 200) {
				// ResponseData carries the array (or its text); backslashes are stripped before it
				// is parsed again.
				JSONArray adList = new JSONArray(resultData.getString(
						"ResponseData").replace("\\", ""));
				List<GetAdvertisementListInfo> list = new ArrayList<GetAdvertisementListInfo>();
				for (int i = 0; i < adList.length(); i++) {
					JSONObject temp = adList.getJSONObject(i);
					GetAdvertisementListInfo info = new GetAdvertisementListInfo();
					info.adId = temp.optInt("adId");
					// optString gives "null" for a JSON null, which the callers test for.
					info.pic_url = temp.optString("pic_url");
					info.pic_name = temp.optString("pic_name");
					info.pic_content = temp.optString("pic_content");
					info.pic_goal_link = temp.optString("pic_goal_link");
					info.ad_name = temp.optString("ad_name");
					list.add(info);
				}
				advertisementList = list;
			}
		} catch (Exception e) {
			Log.v(LogTAG, e.toString() + " -json解析出错");
		}
		return advertisementList;
	}
}
