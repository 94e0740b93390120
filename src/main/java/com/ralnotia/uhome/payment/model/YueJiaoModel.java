/*
 * Holds a payment category name and whether it is paid, as public fields.
 */
package com.ralnotia.uhome.payment.model;

public class YueJiaoModel {
	public String name;//缴费类名称
	public boolean isjiaofei;//true已缴费，false未缴费
	
	
	public YueJiaoModel(String name, boolean isjiaofei) {
		super();
		this.name = name;
		this.isjiaofei = isjiaofei;
	}
}
