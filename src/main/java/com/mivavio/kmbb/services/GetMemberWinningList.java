/*
 * Builds the paged request for a member's prize history and parses the status and one page of
 * prizes. getResult does not look at ValidState. It needs ResponseData with pageCount and list,
 * and every entry must carry prize_name, prize_img_url and winning_date; otherwise parsing stops
 * at that entry and the error is logged.
 */
package com.mivavio.kmbb.services;

import android.util.Log;

import com.mivavio.kmbb.entity.GetMemberWinningListInfo;
import com.mivavio.kmbb.entity.GetMemberWinningListResult;
import com.mivavio.kmbb.entity.InterfaceResult;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接口：分页获取会员的中奖记录
 * 
 * 
 */
public class GetMemberWinningList {

	private static final String LogTAG = "GetMemberWinningList";

	/**
	 * 生成请求参数 bbId=会员ID&pageIndex=页码(从1开始)
	 */
	public String writeContent(String id, int currentPage) {
		// currentPage is written as given, with no check; for example, id "10000001" and page 2
		// give "bbId=10000001&pageIndex=2".
		return "bbId=" + encode(id) + "&pageIndex=" + currentPage;
	}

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
	 * 根據json字串生成結果集对象. ResponseData 为 {"pageCount":总页数,"list":[中奖记录]}；
	 * 没有记录时列表为null
	 */
	public GetMemberWinningListResult getResult(String result) {
		GetMemberWinningListResult winningListResult = new GetMemberWinningListResult();
		List<GetMemberWinningListInfo> winningList = new ArrayList<GetMemberWinningListInfo>();
		try {
			JSONObject resultData = new JSONObject(result);
			JSONObject data = new JSONObject(resultData.getString(
					"ResponseData").replace("\\", ""));
			winningListResult.pageCount = data.getInt("pageCount");
			JSONArray list = data.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject temp = list.getJSONObject(i);
				GetMemberWinningListInfo info = new GetMemberWinningListInfo();
				info.prize_name = temp.getString("prize_name");
				info.prize_img_url = temp.getString("prize_img_url");
				// 格式 yyyy/M/d H:mm:ss
				info.winning_date = temp.getString("winning_date");
				winningList.add(info);
			}
			// The list is attached only after the loop ends, so a failing entry leaves winningList
			// unset while pageCount is already filled. An empty page also leaves it unset.
			if (winningList.size() != 0) {
				winningListResult.winningList = winningList;
			}
		} catch (Exception e) {
			Log.v(LogTAG, e.toString() + " -json解析出错");
		}
		return winningListResult;
	}

	private String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
