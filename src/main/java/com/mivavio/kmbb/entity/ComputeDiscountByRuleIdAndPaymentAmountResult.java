/*
 * Mutable holder of four public fields, ValidState, type, ResponseMsg and actualPayment, with no
 * behaviour.
 */
package com.mivavio.kmbb.entity;

public class ComputeDiscountByRuleIdAndPaymentAmountResult {

	public int ValidState;
	public int type;
	public String ResponseMsg;
	public double actualPayment;
}
