/*
 * Data holder for one phone-number entry: a single number string with a getter and setter, on top
 * of BaseModel.
 */
package com.ralnotia.uhome.components.autoscroll;

import com.renrelin.frame.models.BaseModel;

/**
 * 电话号码(/1.0/newPhone 的 list 项, JSON 键 number)
 */
public class WaterModel extends BaseModel {

	private String number;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
