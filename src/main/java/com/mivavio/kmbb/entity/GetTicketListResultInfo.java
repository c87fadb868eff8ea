package com.mivavio.kmbb.entity;

/**
 * Ticket detail fields plus grade, activity and rule IDs.
 */
public class GetTicketListResultInfo {

	public int gradeId;// 等级ID
	public String grade_name;// 等级名称
	public int activity_id;// 活动ID
	public int rule_id;// 规则ID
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
