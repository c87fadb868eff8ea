package com.mivavio.kmbb.entity;

/**
 * Ticket detail row; discount is a whole number of yuan off.
 */
public class GetATicketDetailInfo {
	public String activityBeginTime;// 活动开始时间
	public String activityEndTime;// 活动结束时间
	public int activityStatus;
	public int discount;// 减多少元
	public int codeId;// 优惠券ID
	public int codeType;// 优惠券类型
	public String discount_code;// 优惠券号码
	public String ticketName;// 优惠券名称
	public int codeStatus;// 优惠券状态
	public int is_use;// 是否在使用时优惠券
}
