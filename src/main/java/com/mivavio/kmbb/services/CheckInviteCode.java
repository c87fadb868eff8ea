/*
 * Builds the form body for checking an invite code and reads ValidState and ResponseMsg from the
 * reply, logging parse errors.
 */
package com.mivavio.kmbb.services;

import android.util.Log;

import com.mivavio.kmbb.entity.InterfaceResult;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 接口：验证注册邀请码
 */
public class CheckInviteCode {

	private static final String LogTAG = "CheckInviteCode";

	/**
	 * 要提交的数据: inviteCode=<code>
	 */
	public String writeContent(String inviteCode) {
		try {
			return "inviteCode=" + URLEncoder.encode(inviteCode, "UTF-8");
		} catch (Exception e) {
			Log.v(LogTAG, e.toString() + " -编码出错");
			// On any encoding failure, a null code included, the code is appended unencoded, so a
			// null code gives inviteCode=null.
			return "inviteCode=" + inviteCode;
		}
	}

	/**
	 * ValidState (200 valid, 9016 invalid) and ResponseMsg; ValidState stays 0 when the reply
	 * cannot be parsed.
	 */
	public InterfaceResult getMsg(String result) {
		InterfaceResult interfaceResult = new InterfaceResult();
		try {
			JSONObject resultData = new JSONObject(result);
			interfaceResult.ValidState = resultData.getInt("ValidState");
			// optString yields empty text when ResponseMsg is absent, so only a missing or
			// non-numeric ValidState stops parsing.
			interfaceResult.ResponseMsg = resultData.optString("ResponseMsg");
		} catch (Exception e) {
			Log.v(LogTAG, e.toString() + " -json解析出错");
		}
		return interfaceResult;
	}
}
