/*
 * Each check returns true only when its input passes; otherwise it shows one short Toast naming
 * the first rule that failed and returns false, so a caller only has to stop on false.
 */
package com.mivavio.kmbb.Util;

import android.content.Context;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * 用户输入的校验，不合格时弹出提示并返回false
 */
public class RegularUtil {

	/** 邮箱 **/
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	/** 昵称：中文、字母、数字、下划线 **/
	private static final Pattern NICK_NAME = Pattern
			.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");
	/** 密码：6-16位字母或数字 **/
	private static final Pattern PASSWORD = Pattern
			.compile("^[A-Za-z0-9]{6,16}$");

	/**
	 * 详细地址：不能为空，不超过50个字
	 */
	public static boolean checkDiZhi(Context context, String address) {
		if (address == null || address.trim().equals("")) {
			showToast(context, "请输入详细地址");
			return false;
		}
		// The length is of the untrimmed text, so leading and trailing spaces count toward the 50.
		if (address.length() > 50) {
			showToast(context, "详细地址不能超过50个字");
			return false;
		}
		return true;
	}

	/**
	 * 邮箱格式
	 */
	public static boolean checkEmail(Context context, String email) {
		if (email == null || email.trim().equals("")) {
			showToast(context, "请输入邮箱");
			return false;
		}
		// The text is not trimmed before matching, so an address with a leading or trailing space
		// fails the pattern.
		if (!EMAIL.matcher(email).matches()) {
			showToast(context, "邮箱格式不正确");
			return false;
		}
		return true;
	}

	/**
	 * 昵称：不能为空，不超过16个字，不能有特殊字符
	 */
	public static boolean checkNameNoNo(Context context, String nickName) {
		if (nickName == null || nickName.trim().equals("")) {
			showToast(context, "请输入昵称");
			return false;
		}
		if (nickName.length() > 16) {
			showToast(context, "昵称不能超过16个字");
			return false;
		}
		// Spaces and any symbol other than underscore fail here, e.g. "ab c" or "ab-c" is
		// rejected.
		if (!NICK_NAME.matcher(nickName).matches()) {
			showToast(context, "昵称只能包含中文、字母、数字和下划线");
			return false;
		}
		return true;
	}

	/**
	 * 密码：6-16位字母或数字
	 */
	public static boolean checkPassword(Context context, String password) {
		// No trim here: six spaces pass this check but then fail the pattern, which allows only
		// letters and digits.
		if (password == null || password.equals("")) {
			showToast(context, "请输入密码");
			return false;
		}
		if (!PASSWORD.matcher(password).matches()) {
			showToast(context, "密码为6-16位字母或数字");
			return false;
		}
		return true;
	}

	private static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
