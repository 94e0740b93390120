/*
 * Data holder for one property record: community, building and room, each with an id and a name or
 * number. It also holds the role type, the room kind and a lease period. Every field is text,
 * including the codes, so callers compare them as strings, for example "4".
 */
package com.ralnotia.uhome.common.model;

import com.renrelin.frame.models.BaseModel;

/**
 * 房产信息
 */
public class RoomModel extends BaseModel {

	/**
	 * All fields default to "", so getters don't return null unless a setter was given null.
	 */
	private String community_id = "";
	private String community_name = "";
	private String room_id = "";
	private String room_no = "";
	private String build_id = "";
	private String build_name = "";
	private String type = "";// 2业主 3家属 4租客
	private String room_kind = "";// 1住宅
	private String start_time = "";// 租期开始
	private String end_time = "";// 租期结束

	public String getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}

	public String getCommunity_name() {
		return community_name;
	}

	public void setCommunity_name(String community_name) {
		this.community_name = community_name;
	}

	public String getRoom_id() {
		return room_id;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}

	public String getRoom_no() {
		return room_no;
	}

	public void setRoom_no(String room_no) {
		this.room_no = room_no;
	}

	public String getBuild_id() {
		return build_id;
	}

	public void setBuild_id(String build_id) {
		this.build_id = build_id;
	}

	public String getBuild_name() {
		return build_name;
	}

	public void setBuild_name(String build_name) {
		this.build_name = build_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRoom_kind() {
		return room_kind;
	}

	public void setRoom_kind(String room_kind) {
		this.room_kind = room_kind;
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
}
