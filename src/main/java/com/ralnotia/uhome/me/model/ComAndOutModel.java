/*
 * Holds one pass or visitor code record: validity window, list, goods, head count, contact, car,
 * note, remaining uses, address and a visit log. All are strings with plain accessors and no
 * checks.
 */
package com.ralnotia.uhome.me.model;

import com.renrelin.frame.models.BaseModel;

/**
 * 放行条/访客码，由 setDatas 按 JSON 键填充。
 */
public class ComAndOutModel extends BaseModel {
	private String id;// 记录id
	/**
	 * startTime and endTime are never compared here, so ordering and expiry checks fall to the
	 * caller.
	 */
	private String startTime;// 开始时间
	private String endTime;// 截止时间
	private String list;// 名单
	private String article;// 物品
	/**
	 * people is text rather than a number type, so arithmetic on it needs parsing and a fallback
	 * for null.
	 */
	private String people;// 人数
	private String name;// 联系人
	private String mobile;// 联系电话
	private String car;// 车辆
	private String comment;// 备注
	/**
	 * number is a string too, so testing whether uses remain means parsing it first.
	 */
	private String number;// 可使用次数
	private String userAddress;// 住址
	/**
	 * This stays raw JSON text. Nothing in this class parses it, so each reader builds its own
	 * array and must handle null or malformed text.
	 */
	private String callerLog;// 来访记录，JSON数组文本：log, employee

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public String getPeople() {
		return people;
	}

	public void setPeople(String people) {
		this.people = people;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCar() {
		return car;
	}

	public void setCar(String car) {
		this.car = car;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public String getCallerLog() {
		return callerLog;
	}

	public void setCallerLog(String callerLog) {
		this.callerLog = callerLog;
	}
}
