/*
 * Holds one received invitation: inviter, invitee, room, type, three time strings and the status
 * as both text and code. All are strings with plain accessors, null until set.
 */
package com.ralnotia.uhome.me.model;

import com.renrelin.frame.models.BaseModel;

/**
 * 我收到的邀请，由 setDatas 按 JSON 键填充。
 */
public class InivteAndAuthModel extends BaseModel {
	private String id;// 邀请id
	private String inviter;// 邀请人
	private String beinviter;// 被邀请人
	private String room_info;// 房屋信息
	/**
	 * Two codes share each role, so a role check must test both values, for example "1" or "3" for
	 * family.
	 */
	private String type;// 1、3家人，2、4租客
	private String create_time;// 邀请时间
	/**
	 * Both ends of the validity period are free text, and nothing here checks their order or
	 * format.
	 */
	private String begin_time;// 有效期开始
	private String end_time;// 有效期结束
	/**
	 * status and status_num are stored side by side and never cross-checked, so they can disagree
	 * if set separately.
	 */
	private String status;// 状态文字
	private String status_num;// 状态码

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInviter() {
		return inviter;
	}

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

	public String getBeinviter() {
		return beinviter;
	}

	public void setBeinviter(String beinviter) {
		this.beinviter = beinviter;
	}

	public String getRoom_info() {
		return room_info;
	}

	public void setRoom_info(String room_info) {
		this.room_info = room_info;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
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
}
