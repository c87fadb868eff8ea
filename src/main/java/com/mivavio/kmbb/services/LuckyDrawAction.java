/*
 * Builds the request for one draw by a member in an activity and parses the answer. getMsg gives
 * the status pair, and getResult gives where the wheel stops, the draws left and the prize. Each
 * method parses the full response string independently.
 */
package com.mivavio.kmbb.services;

import android.util.Log;

import com.mivavio.kmbb.entity.InterfaceResult;
import com.mivavio.kmbb.entity.LuckyDrawActionResult;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 接口：会员抽奖一次
 * 
 * 
 */
public class LuckyDrawAction {

	private static final String LogTAG = "LuckyDrawAction";

	/**
	 * 生成请求参数 activityId=活动ID&bbId=会员ID
	 */
	public String writeContent(int activityId, String id) {
		// The activity id comes first; for example, activity 1 and member "10000001" give
		// "activityId=1&bbId=10000001".
		return "activityId=" + activityId + "&bbId=" + encode(id);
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
	 * 根據json字串生成結果集对象. ResponseData 为
	 * {"attach_id":转盘停止的格子(1-8),"luckNum":剩余次数,"prizeName","prizeImg"}
	 */
	public LuckyDrawActionResult getResult(String result) {
		LuckyDrawActionResult drawResult = new LuckyDrawActionResult();
		try {
			JSONObject resultData = new JSONObject(result);
			// getResult does not check ValidState. All four fields are required, so an answer
			// without them returns the object as built, with the error only logged.
			JSONObject data = new JSONObject(resultData.getString(
					"ResponseData").replace("\\", ""));
			drawResult.attach_id = data.getInt("attach_id");
			drawResult.luckNum = data.getInt("luckNum");
			drawResult.prizeName = data.getString("prizeName");
			drawResult.prizeImg = data.getString("prizeImg");
		} catch (Exception e) {
			Log.v(LogTAG, e.toString() + " -json解析出错");
		}
		return drawResult;
	}

	private String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
