/*
 * Holds one goods line of an order as plain strings, with a getter and setter per field and no
 * logic of its own. Prices, counts and scores are text, so callers parse them before any
 * arithmetic, and the return flags are matched as strings.
 */
package com.ralnotia.uhome.order.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 订单中的商品。订单列表 goods_info 与订单详情 goods_list 的键不同，两套都保留。
 */
public class GoodInfoModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String goods_id;//商品id
	private String goods_name;//商品名
	private String goods_image;//商品图片
	private String price;//单价
	private String count;//数量
	private String score;//评分
	private String return_state;//退换货状态，见 Common.GoodState
	/**
	 * Kept as a String so the two-character flags keep their leading zero; as an int, 01 would
	 * collapse to 1.
	 */
	private String is_return_state;//11退换货 10退货 01换货
	/**
	 * These four are the detail-set counterparts of goods_image, goods_name, price and count. No
	 * getter falls back from one set to the other, so reading the set that was never filled gives
	 * null.
	 */
	private String goods_img;//详情：商品图片
	private String good_name;//详情：商品名
	private String goods_prce;//详情：单价
	private String goods_num;//详情：数量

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

	public String getGoods_image() {
		return goods_image;
	}

	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getReturn_state() {
		return return_state;
	}

	public void setReturn_state(String return_state) {
		this.return_state = return_state;
	}

	public String getIs_return_state() {
		return is_return_state;
	}

	public void setIs_return_state(String is_return_state) {
		this.is_return_state = is_return_state;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getGood_name() {
		return good_name;
	}

	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}

	public String getGoods_prce() {
		return goods_prce;
	}

	public void setGoods_prce(String goods_prce) {
		this.goods_prce = goods_prce;
	}

	public String getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}
}
