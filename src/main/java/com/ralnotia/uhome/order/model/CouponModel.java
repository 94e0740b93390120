/*
 * Carries one coupon as six strings, each with a getter and a setter and no logic. The discount
 * amount, the spend threshold and the validity times are kept as text, so any comparison or
 * arithmetic is left to the caller.
 */
package com.ralnotia.uhome.order.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 优惠券
 */
public class CouponModel extends BaseModel implements Serializable {
	/**
	 * Pinned to 1 so Java serialization accepts stored or passed instances while the field set
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String coupon_money;//优惠金额
	private String coupon_rule;//满多少可用
	private String start_time;//开始时间
	private String end_time;//结束时间
	private String remark;//使用说明

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCoupon_money() {
		return coupon_money;
	}

	public void setCoupon_money(String coupon_money) {
		this.coupon_money = coupon_money;
	}

	public String getCoupon_rule() {
		return coupon_rule;
	}

	public void setCoupon_rule(String coupon_rule) {
		this.coupon_rule = coupon_rule;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
