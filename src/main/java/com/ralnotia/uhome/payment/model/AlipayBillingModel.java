/*
 * Holds a property-fee payment order as three strings with plain getters and setters. Nothing is
 * parsed or checked here, so total_fee reaches the payment code exactly as received, and any
 * amount formatting is up to the caller.
 */
package com.ralnotia.uhome.payment.model;

import com.renrelin.frame.models.BaseModel;

/**
 * 物业缴费订单: the "obj" of /1.0/propertyFees/orderProperty; total_fee is the amount charged.
 */
public class AlipayBillingModel extends BaseModel {
	private String out_trade_no;// 订单号
	private String total_fee;// 支付金额
	private String body;// 商品描述

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
