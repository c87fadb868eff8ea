/*
 * Builds the body for computing the payment left after a discount rule, then parses the reply's
 * state and message and, on success, the actual payment and discount type.
 */
package com.mivavio.kmbb.services;

import android.util.Log;

import com.mivavio.kmbb.entity.ComputeDiscountByRuleIdAndPaymentAmountResult;

import org.json.JSONObject;

/**
 * 接口：按优惠规则计算使用优惠券后的实付金额
 * 
 * 
 */
public class ComputeDiscountByRuleIdAndPaymentAmount {

	private static final String LogTAG = "ComputeDiscountByRuleIdAndPaymentAmount";

	/**
	 * 生成请求参数 ruleId=规则ID&paymentAmount=应付金额(元)
	 */
	public String writeContent(int ruleId, int paymentAmount) {
		return "ruleId=" + ruleId + "&paymentAmount=" + paymentAmount;
	}

	/**
	 * 根據json字串生成結果集对象. ResponseData 为 {"actualPayment":实付金额,"type":优惠类型}
	 */
	public ComputeDiscountByRuleIdAndPaymentAmountResult getResult(String result) {
		ComputeDiscountByRuleIdAndPaymentAmountResult computeResult = new ComputeDiscountByRuleIdAndPaymentAmountResult();
		try {
			JSONObject resultData = new JSONObject(result);
			computeResult.ValidState = resultData.getInt("ValidState");
			computeResult.ResponseMsg = resultData.getString("ResponseMsg");
			if (computeResult.ValidState == 200) {
				// ResponseData arrives as text; every backslash is removed before it is parsed
				// again as an object.
				JSONObject data = new JSONObject(resultData.getString(
						"ResponseData").replace("\\", ""));
				computeResult.actualPayment = data.getDouble("actualPayment");
				// optInt gives 0 when type is absent, whereas a missing actualPayment ends parsing
				// with only the state and message filled.
				computeResult.type = data.optInt("type");
			}
		} catch (Exception e) {
			Log.v(LogTAG, e.toString() + " -json解析出错");
		}
		return computeResult;
	}
}
