/*
 * Holds one shop notice as three strings with plain getters and setters. The content is stored
 * unrendered, so whatever displays it must interpret the markup itself.
 */
package com.ralnotia.uhome.seller.model;

import com.renrelin.frame.models.BaseModel;

/**
 * 商家公告: one entry of a shop's notice list (SellerModel.notice), also the "obj" of
 * /1.0/advert/shopNotice, whose content is rich text (HTML).
 */
public class SellerNotice extends BaseModel {
	private String id;
	private String title;
	private String content;// 富文本格式

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
