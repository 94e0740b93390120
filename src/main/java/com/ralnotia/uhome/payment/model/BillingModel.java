/*
 * Holds one month of a property bill as seven strings, each with a plain getter and setter. The
 * fees, area and unit price stay as text, so whoever shows or sums them parses them first. Being
 * Serializable lets the whole object travel as an Intent extra.
 */
package com.ralnotia.uhome.payment.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 账单明细: one month's property bill, passed whole to BillingDetail as the "model" extra.
 * delaying_fee is numeric text.
 */
public class BillingModel extends BaseModel implements Serializable {

	/**
	 * Fixed at 1 so serialized bills still deserialize while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String months;// 月份
	private String garbage_fee;// 垃圾费
	private String area_fee;// 物业费
	private String area;// 面积
	private String unit_price;// 单价
	private String delaying_fee;// 滞纳金
	/**
	 * Not derived from the other fee fields here; the total that was received is what callers see.
	 */
	private String total_fee;// 合计

	public String getMonths() {
		return months;
	}

	public void setMonths(String months) {
		this.months = months;
	}

	public String getGarbage_fee() {
		return garbage_fee;
	}

	public void setGarbage_fee(String garbage_fee) {
		this.garbage_fee = garbage_fee;
	}

	public String getArea_fee() {
		return area_fee;
	}

	public void setArea_fee(String area_fee) {
		this.area_fee = area_fee;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getUnit_price() {
		return unit_price;
	}

	public void setUnit_price(String unit_price) {
		this.unit_price = unit_price;
	}

	public String getDelaying_fee() {
		return delaying_fee;
	}

	public void setDelaying_fee(String delaying_fee) {
		this.delaying_fee = delaying_fee;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}
}
