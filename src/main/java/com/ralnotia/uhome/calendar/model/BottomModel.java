/*
 * Immutable row of three display strings. They are fixed in the constructor, and there are no
 * setters.
 */
package com.ralnotia.uhome.calendar.model;

/**
 * 日历明细的一行：时间、中间文字、右侧文字
 */
public class BottomModel {
	private String time;
	private String mid;
	private String right;

	public BottomModel(String time, String mid, String right) {
		super();
		this.time = time;
		this.mid = mid;
		this.right = right;
	}

	public String getTime() {
		return time;
	}

	public String getMid() {
		return mid;
	}

	public String getRight() {
		return right;
	}

}
