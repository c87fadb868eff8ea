/*
 * Public-field holder for ValidState, ResponseMsg, a page count and a list of
 * GetActivitiesListResultInfo.
 */
package com.mivavio.kmbb.entity;

import java.util.ArrayList;

public class GetActivitiesListResult {

	public int ValidState;
	public String ResponseMsg;
	public int pageCount;// 总页数
	public ArrayList<GetActivitiesListResultInfo> getActivitylist;
}
