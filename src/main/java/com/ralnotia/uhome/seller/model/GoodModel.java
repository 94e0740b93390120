/*
 * Holds one shop goods item as seven strings with plain getters and setters and no logic. Both
 * prices, the sales count and the score remain text, so list code parses them before comparing or
 * formatting.
 */
package com.ralnotia.uhome.seller.model;

import com.renrelin.frame.models.BaseModel;

/**
 * 店铺商品: one item of the "goods" array of /1.0/goods/hotGoodsList. Every field keeps the raw
 * string received.
 */
public class GoodModel extends BaseModel {
	private String id;
	private String name;
	/**
	 * shop_price and customer_price are independent: neither is computed from the other here, and
	 * nothing here picks which one to show.
	 */
	private String shop_price;// 本店价
	private String customer_price;// 会员价
	private String sales;// 已售出份数
	private String goodImgUrl;// 商品图片
	private String score;// 商品评价分数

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

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getCustomer_price() {
		return customer_price;
	}

	public void setCustomer_price(String customer_price) {
		this.customer_price = customer_price;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public String getGoodImgUrl() {
		return goodImgUrl;
	}

	public void setGoodImgUrl(String goodImgUrl) {
		this.goodImgUrl = goodImgUrl;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
