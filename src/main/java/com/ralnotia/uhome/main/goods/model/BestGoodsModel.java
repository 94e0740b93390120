/*
 * Carries one featured item of a shop as strings: id, image URL, name and customer price.
 * Seller.setBestGoods builds one per JSON element, filling it through the inherited setDatas.
 */
package com.ralnotia.uhome.main.goods.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

public class BestGoodsModel extends BaseModel implements Serializable {
	private String id;
	private String goodImgUrl;
	private String name;
	private String customer_price;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getGoodImgUrl() {
		return goodImgUrl;
	}
	public void setGoodImgUrl(String goodImgUrl) {
		this.goodImgUrl = goodImgUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCustomer_price() {
		return customer_price;
	}
	public void setCustomer_price(String customer_price) {
		this.customer_price = customer_price;
	}
	
}
