package com.mivavio.kmbb.entity;

import java.util.ArrayList;

/**
 * 調用webservice 搜索行業返回的結果集
 * 
 */
public class GetSearchServicesResult {
	
	/**
	 * 搜索行業返回結果集
	 */
	public ArrayList<GetSearchServicesResultinfo> servicesResultList;
}
