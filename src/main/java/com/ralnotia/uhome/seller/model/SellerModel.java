/*
 * Holds a shop's profile: scalar details as strings, plus two lists built from JSON array text.
 * setNotice and setBestGoods each discard the current list, parse the text with org.json, and fill
 * a fresh list with one SellerNotice or BestGoodsModel per array object, handing each object to
 * that item's setDatas. Text that is not a JSON array leaves the new list empty instead of
 * failing.
 */
package com.ralnotia.uhome.seller.model;

import com.ralnotia.uhome.main.goods.model.BestGoodsModel;
import com.renrelin.frame.models.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 商家信息: the "obj" of /1.0/shop/{id}. Scalar fields keep the raw string received; "notice" and
 * "bestGoods" arrive as JSON array text and are parsed into lists, which stay empty when the key
 * is missing or not an array.
 */
public class SellerModel extends BaseModel {
	private String lat;
	private String lng;
	private String detailImgUrl;// 大背景图
	private String logoImgUrl;// 头像
	private String shopName;// 商家名称
	private String desc;// 商家简介
	private String address;// 地址
	private String tel;// 电话
	private String state;// 0：营业
	private String is_collect_shop;// 0、未收藏，1、收藏
	private String score;// 评分
	private String type;
	private String desc_html;// 商家详情
	/**
	 * Both lists start empty, so getNotice and getBestGoods never return null, even if their
	 * setters are never called.
	 */
	private ArrayList<SellerNotice> notice = new ArrayList<SellerNotice>();// 商家公告
	private ArrayList<BestGoodsModel> bestGoods = new ArrayList<BestGoodsModel>();// 商家橱窗

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getDetailImgUrl() {
		return detailImgUrl;
	}

	public void setDetailImgUrl(String detailImgUrl) {
		this.detailImgUrl = detailImgUrl;
	}

	public String getLogoImgUrl() {
		return logoImgUrl;
	}

	public void setLogoImgUrl(String logoImgUrl) {
		this.logoImgUrl = logoImgUrl;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getIs_collect_shop() {
		return is_collect_shop;
	}

	public void setIs_collect_shop(String is_collect_shop) {
		this.is_collect_shop = is_collect_shop;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDesc_html() {
		return desc_html;
	}

	public void setDesc_html(String desc_html) {
		this.desc_html = desc_html;
	}

	public ArrayList<SellerNotice> getNotice() {
		return notice;
	}

	public void setNotice(String notices) {
		// A new list is assigned rather than the old one being cleared, so a list obtained from
		// getNotice earlier keeps its previous items and does not change.
		notice = new ArrayList<SellerNotice>();
		try {
			JSONArray array = new JSONArray(notices);
			for (int i = 0; i < array.length(); i++) {
				SellerNotice item = new SellerNotice();
				// getJSONObject throws JSONException for an element that is not an object. The
				// catch below then ends the loop, and the items added before it stay; for example,
				// [{...},{...},5] yields a two-item list.
				item.setDatas(array.getJSONObject(i));
				notice.add(item);
			}
		} catch (JSONException e) {
		}
	}

	public ArrayList<BestGoodsModel> getBestGoods() {
		return bestGoods;
	}

	public void setBestGoods(String goods) {
		bestGoods = new ArrayList<BestGoodsModel>();
		try {
			// Same parsing as setNotice: a list obtained earlier is unaffected, and a bad element
			// ends the list at the items already added.
			JSONArray array = new JSONArray(goods);
			for (int i = 0; i < array.length(); i++) {
				BestGoodsModel item = new BestGoodsModel();
				item.setDatas(array.getJSONObject(i));
				bestGoods.add(item);
			}
		} catch (JSONException e) {
		}
	}
}
