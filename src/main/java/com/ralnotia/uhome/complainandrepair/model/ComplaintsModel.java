/*
 * Data holder for one complaint or repair ticket. model and state are text codes, so checks
 * compare strings such as "3".equals(getModel()). Unlike the account models, the fields have no ""
 * defaults and stay null until set.
 */
package com.ralnotia.uhome.complainandrepair.model;

import com.renrelin.frame.models.BaseModel;

/**
 * 投诉报修单: one row of /1.0/ComplainServiceNew/index. model "1" 自宅报修, "2" 公共区域报修,
 * "3" 投诉; state "0" to "4" (待指派 ... 已处理已评价).
 */
public class ComplaintsModel extends BaseModel {
	private String id;
	private String model;// 类型
	private String state;// 状态码
	private String create_time;// 创建时间
	private String complain_content;// 描述

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getComplain_content() {
		return complain_content;
	}

	public void setComplain_content(String complain_content) {
		this.complain_content = complain_content;
	}
}
