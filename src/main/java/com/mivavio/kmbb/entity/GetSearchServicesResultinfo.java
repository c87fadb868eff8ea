/*
 * Holds one service entry's id and name; the parser overwrites the constructor defaults.
 */
package com.mivavio.kmbb.entity;

/**
 * 搜索行業存放具體對象處
 * 
 */
public class GetSearchServicesResultinfo {
	
	public GetSearchServicesResultinfo() {
		this.internalId=-1;
		this.serviceName="";
	}
	
	/**
	 * 行業ID
	 */
	public int internalId;
	
	/**
	 * 行業名稱
	 */
	public String serviceName;
	
}
