/*
 * Builds the body for fetching one discount ticket's details and turns a success reply into a list
 * with one entry per price band. Only ValidState is read from the top level; ResponseData is
 * stripped of backslashes and parsed as an array, and each element fills one info object. Parse
 * errors are logged and the result is returned as far as parsing got.
 */
package com.mivavio.kmbb.services;

import android.util.Log;

import com.mivavio.kmbb.entity.GetATicketDetailResult;
import com.mivavio.kmbb.entity.GetATicketDetailResultInfo;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接口：获取一张优惠券的详情（每个价格区间一条）
 * 
 * 
 */
public class GetATicketDetail {

	private static final String LogTAG = "GetATicketDetail";

	/**
	 * 生成请求参数 bbId=会员ID&discountCode=优惠券号码
	 */
	public String writeContent(String id, String discountCode) {
		return "bbId=" + encode(id) + "&discountCode=" + encode(discountCode);
	}

	/**
	 * 根據json字串生成結果集对象. ResponseData 为价格区间的数组
	 */
	public GetATicketDetailResult getResult(String result) {
		GetATicketDetailResult getATicketDetailResult = new GetATicketDetailResult();
		ArrayList<GetATicketDetailResultInfo> detailList = new ArrayList<GetATicketDetailResultInfo>();
		try {
			JSONObject resultData = new JSONObject(result);
			getATicketDetailResult.ValidState = resultData.getInt("ValidState");
			// Any state other than 200 leaves the list unset.
			if (getATicketDetailResult.ValidState == 200) {
				// Removing every backslash lets escaped array text be parsed as JSON.
				JSONArray list = new JSONArray(resultData.getString(
						"ResponseData").replace("\\", ""));
				for (int i = 0; i < list.length(); i++) {
					JSONObject temp = list.getJSONObject(i);
					GetATicketDetailResultInfo info = new GetATicketDetailResultInfo();
					info.price_min = temp.getInt("price_min");
					info.price_max = temp.getInt("price_max");
					// Only activityBeginTime and codeId are optional, defaulting to empty text and
					// 0; any other missing key throws, so the result gets no entries at all.
					info.activityBeginTime = temp.optString("activityBeginTime");
					info.activityEndTime = temp.getString("activityEndTime");
					info.activityStatus = temp.getInt("activityStatus");
					info.discount = temp.getInt("discount");
					info.codeId = temp.optInt("codeId");
					info.codeType = temp.getInt("codeType");
					info.discount_code = temp.getString("discount_code");
					info.ticketName = temp.getString("ticketName");
					info.codeStatus = temp.getInt("codeStatus");
					info.is_use = temp.getInt("is_use");
					detailList.add(info);
				}
				// 全部解析成功后才挂上列表
				getATicketDetailResult.getATicketDetai = detailList;
			}
		} catch (Exception e) {
			Log.v(LogTAG, e.toString() + " -json解析出错");
		}
		return getATicketDetailResult;
	}

	private String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
