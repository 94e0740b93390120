/*
 * Profile of the logged-in user, extending BaseModel. It covers the account identifiers, display
 * names, avatar, contact and default receiver details, a postal address split into province, city,
 * county and detail, and the raw room list text. Every field is a String that starts as "",
 * including flag and type values, so callers read them as text and compare with equals.
 */
package com.ralnotia.uhome.common.model;

import com.renrelin.frame.models.BaseModel;

/**
 * 登录用户资料
 */
public class UserModel extends BaseModel {

	/**
	 * The "" defaults mean an unset field reads as an empty string, not null. A setter given null
	 * overwrites that default.
	 */
	private String id = "";
	private String username = "";
	private String mobile = "";
	/**
	 * Kept as text, so a check is written as "1".equals(getOk()), not as a boolean.
	 */
	private String ok = "";// 是否可用
	private String nickname = "";
	private String name = "";
	private String is_show_in_neighbor = "";
	private String portraitUrl = "";// 头像
	/**
	 * Holds only an address id. The receiver fields below are separate and are not filled from it
	 * here.
	 */
	private String default_order_address_id = "";
	private String receiver = "";
	private String receiver_mobile = "";
	private String signature = "";
	private String email = "";
	private String type = "";// 用户类型
	/**
	 * The four address parts are stored separately and never joined in this class.
	 */
	private String address_province = "";
	private String address_city = "";
	private String address_county = "";
	private String address_detail = "";
	/**
	 * Not parsed here. An empty string means no data, and callers must parse the array text
	 * themselves.
	 */
	private String room_info = "";// 房产列表（JSON数组文本）

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOk() {
		return ok;
	}

	public void setOk(String ok) {
		this.ok = ok;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIs_show_in_neighbor() {
		return is_show_in_neighbor;
	}

	public void setIs_show_in_neighbor(String is_show_in_neighbor) {
		this.is_show_in_neighbor = is_show_in_neighbor;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getDefault_order_address_id() {
		return default_order_address_id;
	}

	public void setDefault_order_address_id(String default_order_address_id) {
		this.default_order_address_id = default_order_address_id;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiver_mobile() {
		return receiver_mobile;
	}

	public void setReceiver_mobile(String receiver_mobile) {
		this.receiver_mobile = receiver_mobile;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAddress_province() {
		return address_province;
	}

	public void setAddress_province(String address_province) {
		this.address_province = address_province;
	}

	public String getAddress_city() {
		return address_city;
	}

	public void setAddress_city(String address_city) {
		this.address_city = address_city;
	}

	public String getAddress_county() {
		return address_county;
	}

	public void setAddress_county(String address_county) {
		this.address_county = address_county;
	}

	public String getAddress_detail() {
		return address_detail;
	}

	public void setAddress_detail(String address_detail) {
		this.address_detail = address_detail;
	}

	public String getRoom_info() {
		return room_info;
	}

	/**
	 * Replaces the whole text as given, with no validation.
	 */
	public void setRoom_info(String room_info) {
		this.room_info = room_info;
	}
}
