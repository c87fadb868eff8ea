/*
 * Public-field holder for ValidState plus the ResponseMsg, sign and prepay_id strings.
 */
package com.mivavio.kmbb.entity;

public class WeChatTradeResult {

	public int ValidState;
	public String ResponseMsg;
	public String sign;
	public String prepay_id;
}
