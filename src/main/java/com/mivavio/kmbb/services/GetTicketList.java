/*
 * Builds the paged coupon-list request and parses the answer into one result holding the page
 * count, the total and the coupon entries. ValidState is required, and only a 200 answer has its
 * ResponseData parsed. Any error is logged, and the result comes back as filled so far.
 */
package com.mivavio.kmbb.services;

import android.util.Log;

import com.mivavio.kmbb.entity.GetTicketListResult;
import com.mivavio.kmbb.entity.GetTicketListResultInfo;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接口：分页获取会员的优惠券列表
 * 
 * 
 */
public class GetTicketList {

	private static final String LogTAG = "GetTicketList";

	/**
	 * 生成请求参数 bbId=会员ID&pageIndex=页码(从1开始)&ticketType=0代金券,1打折券,2全部
	 */
	public String writeContent(String id, int currentPage, int ticketType) {
		// For example, id "10000001", page 1 and type 2 give
		// "bbId=10000001&pageIndex=1&ticketType=2".
		return "bbId=" + encode(id) + "&pageIndex=" + currentPage
				+ "&ticketType=" + ticketType;
	}

	/**
	 * 根據json字串生成結果集对象. ResponseData 为 {"pageCount":总页数,"luckTicketNo":优惠券总数,"list":[优惠券]}
	 */
	public GetTicketListResult getResult(String result) {
		GetTicketListResult getTicketListResult = new GetTicketListResult();
		ArrayList<GetTicketListResultInfo> ticketList = new ArrayList<GetTicketListResultInfo>();
		try {
			JSONObject resultData = new JSONObject(result);
			getTicketListResult.ValidState = resultData.getInt("ValidState");
			if (getTicketListResult.ValidState == 200) {
				JSONObject data = new JSONObject(resultData.getString(
						"ResponseData").replace("\\", ""));
				getTicketListResult.pageCount = data.getInt("pageCount");
				getTicketListResult.luckTicketNo = data.optInt("luckTicketNo");
				// Unlike the prize list, this list is attached even when empty, so a 200 answer
				// with no coupons yields an empty list rather than none.
				JSONArray list = data.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject temp = list.getJSONObject(i);
					GetTicketListResultInfo info = new GetTicketListResultInfo();
					// rule_id, activityEndTime, discount, codeType, discount_code, ticketName and
					// is_use are required and throw when absent, which drops the whole list. The
					// other fields fall back to 0 or an empty string.
					info.gradeId = temp.optInt("gradeId");
					info.grade_name = temp.optString("grade_name");
					info.activity_id = temp.optInt("activity_id");
					info.rule_id = temp.getInt("rule_id");
					info.activityBeginTime = temp.optString("activityBeginTime");
					info.activityEndTime = temp.getString("activityEndTime");
					info.activityStatus = temp.optInt("activityStatus");
					info.discount = temp.getInt("discount");
					info.codeId = temp.optInt("codeId");
					info.codeType = temp.getInt("codeType");
					info.discount_code = temp.getString("discount_code");
					info.ticketName = temp.getString("ticketName");
					info.codeStatus = temp.optInt("codeStatus");
					info.is_use = temp.getInt("is_use");
					ticketList.add(info);
				}
				// 全部解析成功后才挂上列表
				getTicketListResult.getTicketListResultInfo = ticketList;
			}
		} catch (Exception e) {
			Log.v(LogTAG, e.toString() + " -json解析出错");
		}
		return getTicketListResult;
	}

	private String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
