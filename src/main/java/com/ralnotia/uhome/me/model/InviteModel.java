/*
 * Serializable outgoing invitation: type, invitee name and phone, remark, lease period, status and
 * the house as community, building and room. All are strings with plain accessors, null until set,
 * and no value is validated.
 */
package com.ralnotia.uhome.me.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 我发出的邀请，由 setDatas 按 JSON 键填充。
 */
public class InviteModel extends BaseModel implements Serializable {
	/**
	 * Fixed serialization version id; changing it makes objects serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String id;// 邀请id
	/**
	 * Two codes share each role, so a role check must test both values, for example "2" or "4" for
	 * a tenant.
	 */
	private String type;// 1、3家人，2、4租客
	private String name;// 被邀请人姓名
	private String mobile;// 被邀请人手机号
	private String remark;// 备注
	/**
	 * In this zero-padded fixed-width format, plain string comparison orders dates correctly, but
	 * nothing here checks the format or that begin precedes end.
	 */
	private String begin_time;// 租期开始 yyyy-MM-dd
	private String end_time;// 租期结束 yyyy-MM-dd
	private String status;// 状态
	/**
	 * Kept as text, so a range check needs Integer.parseInt and a guard for null or non-numeric
	 * values.
	 */
	private String status_num;// 状态码 0-6
	/**
	 * community, build and room_no name the house only together; no joined form is stored.
	 */
	private String community;// 小区
	private String build;// 楼栋
	private String room_no;// 房号

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus_num() {
		return status_num;
	}

	public void setStatus_num(String status_num) {
		this.status_num = status_num;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public String getRoom_no() {
		return room_no;
	}

	public void setRoom_no(String room_no) {
		this.room_no = room_no;
	}
}
