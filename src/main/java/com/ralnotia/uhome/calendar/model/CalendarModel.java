/*
 * A Serializable model of one calendar day: its year, month and day, whether it lies in the shown
 * month, a weekend flag and six notice flags. setallnotice fills the flags and the state pair from
 * a JSON object keyed by day number, but only when the month equals curr. hasNotice reports
 * whether any of the six flags is set.
 */
package com.ralnotia.uhome.calendar.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class CalendarModel implements Serializable {
	private int year;
	private int month;
	private int day;
	private boolean guangao;
	private boolean zhenfu;
	private boolean yuyue;
	private boolean jieri;
	private boolean jiaofei;
	private boolean qita;

	public boolean isIsweeked() {
		return isweeked;
	}

	public void setIsweeked(boolean isweeked) {
		this.isweeked = isweeked;
	}

	/**
	 * Set only through the four-argument constructor or setIsmonth; false by default.
	 */
	private boolean ismonth;

	public boolean isIsmonth() {
		return ismonth;
	}

	public void setIsmonth(boolean ismonth) {
		this.ismonth = ismonth;
	}

	public CalendarModel(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public CalendarModel(int year, int month, int day, boolean ismonth) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.ismonth = ismonth;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public boolean isGuangao() {
		return guangao;
	}

	public void setGuangao(boolean guangao) {
		this.guangao = guangao;
	}

	public boolean isZhenfu() {
		return zhenfu;
	}

	public void setZhenfu(boolean zhenfu) {
		this.zhenfu = zhenfu;
	}

	public boolean isYuyue() {
		return yuyue;
	}

	public void setYuyue(boolean yuyue) {
		this.yuyue = yuyue;
	}

	public boolean isJieri() {
		return jieri;
	}

	public void setJieri(boolean jieri) {
		this.jieri = jieri;
	}

	public boolean isJiaofei() {
		return jiaofei;
	}

	public void setJiaofei(boolean jiaofei) {
		this.jiaofei = jiaofei;
	}

	public boolean isQita() {
		return qita;
	}

	public void setQita(boolean qita) {
		this.qita = qita;
	}

	/**
	 * The state and statename pair does not count toward this result.
	 */
	public boolean hasNotice() {
		return guangao|| zhenfu || yuyue || jieri || jiaofei || qita;
	}

	private boolean isweeked;// 是否是周末
	/**
	 * -1 and an empty name mean setallnotice found no "2" entry for this day.
	 */
	private int state = -1;
	private String statename = "";

	public String getStateName() {
		return statename;
	}

	public int getState() {
		return state;
	}

	@Override
	public String toString() {
		return "CalendarModel [year=" + year + ", month=" + month + ", day="
				+ day + "]";
	}

	public void setallnotice(JSONObject obj, int curr) {
		// Days from another month keep all their defaults.
		if (this.month == curr) {
			JSONObject mobj;
			try {
				// A missing day key throws JSONException, which is caught below; the flags then
				// stay unchanged.
				mobj = obj.getJSONObject(day + "");
				if (mobj != null) {
					// optInt returns 0 for a missing or non-numeric key, so absent keys give
					// false. For day 12 with {"12":{"1":2,"2":{"state":1,"day":"X"}}}, guangao is
					// true, state is 1, statename is "X", and the other flags are false.
					guangao = mobj.optInt("1") > 0;
					zhenfu = mobj.optInt("3") > 0;
					yuyue = mobj.optInt("5") > 0;
					if (mobj.optJSONObject("2") != null) {
						state=mobj.optJSONObject("2").optInt("state");
						statename=mobj.optJSONObject("2").optString("day");
					}
					jiaofei = mobj.optInt("4") > 0;
					qita = mobj.optInt("6") > 0;

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
}
