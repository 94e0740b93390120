/*
 * Favorite-shop entry kept as strings: the record id, the shop id and name, the score, the
 * category name and the logo address. All start null and pass through unchanged.
 */
package com.ralnotia.uhome.me.model;

import com.renrelin.frame.models.BaseModel;

/**
 * 收藏的店铺，由 setDatas 按 JSON 键填充。
 */
public class CollectSeller extends BaseModel {
	/**
	 * id and shop_id are distinct values, so a call must pass the one matching what it addresses.
	 */
	private String id;// 收藏记录id
	private String shop_id;// 店铺id
	private String shop_name;// 店铺名
	/**
	 * The score is text, so showing it as stars or comparing scores needs parsing and a fallback
	 * for null.
	 */
	private String score;// 店铺评分
	private String shop_category_name;// 店铺分类
	private String logoImgUrl;// 店铺logo

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getShop_category_name() {
		return shop_category_name;
	}

	public void setShop_category_name(String shop_category_name) {
		this.shop_category_name = shop_category_name;
	}

	public String getLogoImgUrl() {
		return logoImgUrl;
	}

	public void setLogoImgUrl(String logoImgUrl) {
		this.logoImgUrl = logoImgUrl;
	}
}
