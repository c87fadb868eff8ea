/*
 * Builds the paging body for the activity list and parses a success reply into the page count and
 * one entry per activity, each with id, name and banner address.
 */
package com.mivavio.kmbb.services;

import android.util.Log;

import com.mivavio.kmbb.entity.GetActivitiesListResult;
import com.mivavio.kmbb.entity.GetActivitiesListResultInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接口：分页获取活动列表（服务端方法名 GetActivityList）
 * 
 * 
 */
public class GetActivitiesList {

	private static final String LogTAG = "GetActivitiesList";

	/**
	 * 生成请求参数 pageIndex=页码(从1开始)
	 */
	public String writeContent(int currentPage) {
		// The page number is sent as given, with no check on its range.
		return "pageIndex=" + currentPage;
	}

	/**
	 * 根據json字串生成結果集对象. ResponseData 为 {"pageCount":总页数,"list":[活动]}；
	 * 失败时列表为null
	 */
	public GetActivitiesListResult getResult(String result) {
		GetActivitiesListResult getActivitiesListResult = new GetActivitiesListResult();
		ArrayList<GetActivitiesListResultInfo> activityList = new ArrayList<GetActivitiesListResultInfo>();
		try {
			JSONObject resultData = new JSONObject(result);
			getActivitiesListResult.ValidState = resultData.getInt("ValidState");
			// A missing ResponseMsg throws here, before the success branch, so no list is built
			// even when ValidState is 200.
			getActivitiesListResult.ResponseMsg = resultData.getString("ResponseMsg");
			if (getActivitiesListResult.ValidState == 200) {
				JSONObject data = new JSONObject(resultData.getString(
						"ResponseData").replace("\\", ""));
				// pageCount is set before the list is read, so a bad list entry still leaves the
				// page count filled while the list stays unset.
				getActivitiesListResult.pageCount = data.getInt("pageCount");
				JSONArray list = data.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject temp = list.getJSONObject(i);
					GetActivitiesListResultInfo info = new GetActivitiesListResultInfo();
					info.id = temp.getInt("id");
					info.activity_name = temp.getString("activity_name");
					info.activity_banner_url = temp.getString("activity_banner_url");
					activityList.add(info);
				}
				// 全部解析成功后才挂上列表
				getActivitiesListResult.getActivitylist = activityList;
			}
		} catch (Exception e) {
			Log.v(LogTAG, e.toString() + " -json解析出错");
		}
		return getActivitiesListResult;
	}
}
