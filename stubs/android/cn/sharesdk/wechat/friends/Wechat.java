/*
 * Stand-in for ShareSDK's WeChat friends platform class: its name, for ShareSDK.getPlatform.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
