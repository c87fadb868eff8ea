/*
 * Public-field holder for ValidState, luckTicketNo, pageCount and a list of
 * GetTicketListResultInfo, with no behaviour.
 */
package com.mivavio.kmbb.entity;

import java.util.ArrayList;

public class GetTicketListResult {

	public int ValidState;
	/**
	 * 优惠券总共有几份
	 */
	public int luckTicketNo;
	public int pageCount;// 总页数
	public ArrayList<GetTicketListResultInfo> getTicketListResultInfo;
}
