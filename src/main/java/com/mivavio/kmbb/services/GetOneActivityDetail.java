/*
 * Builds the request for one activity by its id and parses the status and details into a single
 * result object.
 */
package com.mivavio.kmbb.services;

import android.util.Log;

import com.mivavio.kmbb.entity.GetOneActivityDetailResult;

import org.json.JSONObject;

/**
 * 接口：获取一个活动的详情（抽奖活动的ID为1）
 * 
 * 
 */
public class GetOneActivityDetail {

	private static final String LogTAG = "GetOneActivityDetail";

	/**
	 * 生成请求参数 activityId=活动ID
	 */
	public String writeContent(int activityId) {
		return "activityId=" + activityId;
	}

	/**
	 * 根據json字串生成結果集对象. ResponseData 为活动详情对象
	 */
	public GetOneActivityDetailResult getResult(String result) {
		GetOneActivityDetailResult detailResult = new GetOneActivityDetailResult();
		try {
			JSONObject resultData = new JSONObject(result);
			detailResult.ValidState = resultData.getInt("ValidState");
			detailResult.ResponseMsg = resultData.getString("ResponseMsg");
			// Details are read only on status 200; otherwise only ValidState and ResponseMsg are
			// filled. activityId and activity_img_url are required, so if either is missing,
			// parsing stops before the optional fields.
			if (detailResult.ValidState == 200) {
				JSONObject data = new JSONObject(resultData.getString(
						"ResponseData").replace("\\", ""));
				detailResult.activityId = data.getInt("activityId");
				detailResult.activity_img_url = data.getString("activity_img_url");
				// The opt reads never throw: an absent field gives an empty string, or 0 for
				// status.
				detailResult.begin_time = data.optString("begin_time");
				detailResult.end_time = data.optString("end_time");
				detailResult.remark = data.optString("remark");
				detailResult.activity_name = data.optString("activity_name");
				detailResult.status = data.optInt("status");
			}
		} catch (Exception e) {
			Log.v(LogTAG, e.toString() + " -json解析出错");
		}
		return detailResult;
	}
}
