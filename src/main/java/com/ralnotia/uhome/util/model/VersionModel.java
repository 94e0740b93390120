package com.ralnotia.uhome.util.model;

import com.renrelin.frame.models.BaseModel;

/**
 * 版本信息
 */
public class VersionModel extends BaseModel {

	private String version = "";
	private String optional = "";// 1：强制更新
	private String app_url = "";

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getOptional() {
		return optional;
	}

	public void setOptional(String optional) {
		this.optional = optional;
	}

	public String getApp_url() {
		return app_url;
	}

	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}
}
