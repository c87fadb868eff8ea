/*
 * Builds the form body for adding a discount ticket and reads the server's status reply into an
 * InterfaceResult, logging bad JSON rather than throwing.
 */
package com.mivavio.kmbb.services;

import android.util.Log;

import com.mivavio.kmbb.entity.InterfaceResult;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 接口：会员凭券号添加一张优惠券
 * 
 * 
 */
public class AddDiscountTicket {

	private static final String LogTAG = "AddDiscountTicket";

	/**
	 * 生成请求参数 bbId=会员ID&discountCode=输入或扫描的券号
	 */
	public String writeContent(String id, String discountCode) {
		return "bbId=" + encode(id) + "&discountCode=" + encode(discountCode);
	}

	/**
	 * 解析返回状态；无法解析时 ValidState 为 0
	 */
	public InterfaceResult getMsg(String result) {
		InterfaceResult interfaceResult = new InterfaceResult();
		try {
			JSONObject resultData = new JSONObject(result);
			interfaceResult.ValidState = resultData.getInt("ValidState");
			// If ResponseMsg is missing, getString throws after ValidState is already set, so the
			// result keeps the state but has no message.
			interfaceResult.ResponseMsg = resultData.getString("ResponseMsg");
		} catch (Exception e) {
			Log.v(LogTAG, e.toString() + " -json解析出错");
		}
		return interfaceResult;
	}

	private String encode(String value) {
		try {
			// A null value is sent as empty, and percent-encoding stops an & or = inside a value
			// from splitting the form fields.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
