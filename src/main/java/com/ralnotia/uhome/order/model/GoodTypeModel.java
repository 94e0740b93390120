/*
 * Holds one goods category as an id and a display name, both strings, with plain getters and
 * setters and no other logic.
 */
package com.ralnotia.uhome.order.model;

import com.renrelin.frame.models.BaseModel;

/**
 * 商品分类
 */
public class GoodTypeModel extends BaseModel {
	private String id;
	private String name;//分类名

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
