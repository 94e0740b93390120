/*
 * Holds one paid property-fee record as nine strings, each with a plain getter and setter and no
 * logic. Amounts, area and times stay as the received text, so display code formats or parses them
 * itself.
 */
package com.ralnotia.uhome.payment.model;

import com.renrelin.frame.models.BaseModel;

/**
 * 已缴账单: one row of the paid-bill history (/1.0/propertyFees/search "list"). delaying_fee is
 * numeric text, and is_compair_free "1" marks a repair fee.
 */
public class MyBillingModel extends BaseModel {
	private String charge_name;// 缴费类名称
	private String total_fee;// 费用
	/**
	 * start_time and end_time carry no format rule. They are stored and returned unchanged, and
	 * nothing here checks that one comes before the other.
	 */
	private String start_time;
	private String end_time;
	private String pay_time;// 缴费时间
	private String delaying_fee;// 滞纳金
	/**
	 * Kept as a String rather than a boolean, so callers compare text and must handle null, which
	 * is the value until setIs_compair_free is called.
	 */
	private String is_compair_free;// 1：维修费用
	private String line_c;// 面积
	private String unit_price;// 单价

	public String getCharge_name() {
		return charge_name;
	}

	public void setCharge_name(String charge_name) {
		this.charge_name = charge_name;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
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

	public String getPay_time() {
		return pay_time;
	}

	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}

	public String getDelaying_fee() {
		return delaying_fee;
	}

	public void setDelaying_fee(String delaying_fee) {
		this.delaying_fee = delaying_fee;
	}

	public String getIs_compair_free() {
		return is_compair_free;
	}

	public void setIs_compair_free(String is_compair_free) {
		this.is_compair_free = is_compair_free;
	}

	public String getLine_c() {
		return line_c;
	}

	public void setLine_c(String line_c) {
		this.line_c = line_c;
	}

	public String getUnit_price() {
		return unit_price;
	}

	public void setUnit_price(String unit_price) {
		this.unit_price = unit_price;
	}
}
