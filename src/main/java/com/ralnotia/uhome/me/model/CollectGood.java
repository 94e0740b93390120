/*
 * Favorite-goods entry kept as strings: the favorite record id, the goods id, the name, the member
 * price and the image address. All start null.
 */
package com.ralnotia.uhome.me.model;

import com.renrelin.frame.models.BaseModel;

/**
 * 收藏的商品，由 setDatas 按 JSON 键填充。
 */
public class CollectGood extends BaseModel {
	/**
	 * id and goods_id are distinct values, so each call must pass the one matching what it
	 * addresses.
	 */
	private String id;// 收藏记录id
	private String goods_id;// 商品id
	private String goods_name;// 商品名
	/**
	 * The price is text, so arithmetic or sorting needs parsing first and a guard for null.
	 */
	private String customer_price;// 会员价
	private String goodImgUrl;// 商品图片

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getCustomer_price() {
		return customer_price;
	}

	public void setCustomer_price(String customer_price) {
		this.customer_price = customer_price;
	}

	public String getGoodImgUrl() {
		return goodImgUrl;
	}

	public void setGoodImgUrl(String goodImgUrl) {
		this.goodImgUrl = goodImgUrl;
	}
}
