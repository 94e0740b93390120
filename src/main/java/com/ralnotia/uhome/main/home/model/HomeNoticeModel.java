/*
 * Holds a notice row's id, category_id and title as strings. category_id is text, so checks
 * against it need string equality, not ==.
 */
package com.ralnotia.uhome.main.home.model;

import com.renrelin.frame.models.BaseModel;

/**
 * One row of the home notice blocks. category_id is "1" 自媒新闻, "2" 通知公告 or "3" 办事指引.
 */
public class HomeNoticeModel extends BaseModel {
	private String id;
	private String category_id;
	private String title;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCategory_id() {
		return category_id;
	}
	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
