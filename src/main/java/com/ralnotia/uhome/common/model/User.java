/*
 * Row type for the local account table. ForgotPwdActivity finds a row by username through xUtils
 * DbUtils and rewrites passWord only when chkbox is "1". It has a no-argument constructor and
 * plain getters and setters, and does not extend BaseModel.
 */
package com.ralnotia.uhome.common.model;

/**
 * 本机登录过的账号（数据库表），用于登录页显示头像和记住密码
 */
public class User {

	/**
	 * With xUtils DbUtils, a field named id serves as the table's primary key.
	 */
	private int id;
	private String userId;
	private String username;// 登录账号（手机号）
	private String picUrl;// 头像
	private String passWord;// 记住的密码（MD5）
	private String chkbox;// 1：记住密码

	public User() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getChkbox() {
		return chkbox;
	}

	public void setChkbox(String chkbox) {
		this.chkbox = chkbox;
	}
}
