/*
 * Turns a JSON response string into a GetSearchServicesResult. Only a ResponseState of 200 leads
 * to parsing ResponseData, an array carried as a string, into one entry per element. Any other
 * state, or any JSON error, returns a result whose list is never set.
 */
package com.mivavio.kmbb.services;

import android.util.Log;

import com.mivavio.kmbb.entity.GetSearchServicesResult;
import com.mivavio.kmbb.entity.GetSearchServicesResultinfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口：返回一個搜索行業定義好的對象
 * 
 * 
 */
public class GetSearchServices {
    
	private static final String LogTAG = "GetSearchServices";

	/**
	 * 根據json字串生成結果集对象
	 */
	public GetSearchServicesResult getResult(String result) {
		GetSearchServicesResult getSearchServicesResult = new GetSearchServicesResult();
		ArrayList<GetSearchServicesResultinfo> servicesResultList = new ArrayList<GetSearchServicesResultinfo>();
		try {
			JSONObject resultData = new JSONObject(result);
			int responseState = resultData.getInt("ResponseState");
			if (responseState == 200) {
				// Backslashes are stripped so the escaped array text parses, which also strips any
				// backslash inside names.
				JSONArray serList = new JSONArray(resultData.getString(
				"ResponseData").replace("\\", ""));
				for (int i = 0; i < serList.length(); i++) {
					JSONObject temp = (JSONObject) serList.get(i);
					GetSearchServicesResultinfo getSearchServicesResultinfo = new GetSearchServicesResultinfo();
					getSearchServicesResultinfo.internalId = temp.getInt("internalId");
					getSearchServicesResultinfo.serviceName = temp.getString("serviceName");
					servicesResultList.add(getSearchServicesResultinfo);
				}
				// Set only after every element parses, so a failure partway leaves the field null
				// rather than partial.
				getSearchServicesResult.servicesResultList = servicesResultList;
			}

		} catch (JSONException e) {
			Log.v(LogTAG, e.toString() + " -json解析出错");
		}
		return getSearchServicesResult;
	}
}
