/*
 * Builds the request body for a member's remaining draw count and parses the answer. The count is
 * taken from ResponseData only when ValidState is 200, and any parse error is only logged.
 */
package com.mivavio.kmbb.services;

import android.util.Log;

import com.mivavio.kmbb.entity.GetMemberLuckNumResult;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 接口：获取会员剩余的抽奖次数
 * 
 * 
 */
public class GetMemberLuckNum {

	private static final String LogTAG = "GetMemberLuckNum";

	/**
	 * 生成请求参数 bbId=会员ID
	 */
	public String writeContent(String id) {
		return "bbId=" + encode(id);
	}

	/**
	 * 根據json字串生成結果集对象. ResponseData 为 {"luck_num":次数}；失败时为0
	 */
	public GetMemberLuckNumResult getResult(String result) {
		GetMemberLuckNumResult luckNumResult = new GetMemberLuckNumResult();
		try {
			JSONObject resultData = new JSONObject(result);
			if (resultData.getInt("ValidState") == 200) {
				JSONObject data = new JSONObject(resultData.getString(
						"ResponseData").replace("\\", ""));
				luckNumResult.luck_num = data.getInt("luck_num");
			}
		} catch (Exception e) {
			Log.v(LogTAG, e.toString() + " -json解析出错");
		}
		return luckNumResult;
	}

	private String encode(String value) {
		try {
			// A null id is sent as an empty value. UTF-8 form encoding keeps reserved characters
			// inside the value; for example, "a b&c" becomes "a+b%26c".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
