/*
 * Holds the red packets and coupons offered by one shop, parsing each list from JSON array text
 * into RedModel and CouponModel objects. Both getters return null until the matching setter has
 * run.
 */
package com.ralnotia.uhome.order.model;

import com.renrelin.frame.models.BaseModel;
import com.renrelin.frame.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ShopFavourable extends BaseModel {
	
	private String shop_id;
	private ArrayList<CouponModel> coupon;
	private ArrayList<RedModel> red;
	
	
	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public ArrayList<RedModel> getRed() {
		return red;
	}

	/**
	 * redpackets must not be null; exactly "[]" gives an empty list without parsing, and each call
	 * replaces the previous list.
	 */
	public void setRed(String redpackets) {
		red = new ArrayList<RedModel>();
		if(!redpackets.equals("[]")){
			try {
				JSONArray datas = new JSONArray(redpackets);
				for (int i = 0; i < datas.length(); i++) {
					RedModel redModel = new RedModel();
					redModel.setDatas(datas.getJSONObject(i));
					red.add(redModel);
				}
			} catch (JSONException e) {
				// The error is logged and swallowed, and the packets parsed before it stay in the
				// list.
				LogUtil.e("红包", e.getMessage());
			}
		}
	}

	public ArrayList<CouponModel> getCoupon() {
		return coupon;
	}

	/**
	 * Follows the same rules as setRed: the input must not be null, "[]" skips parsing, and a bad
	 * element stops parsing with earlier coupons kept.
	 */
	public void setCoupon(String coupons) {
		coupon = new ArrayList<CouponModel>();
		if(!coupons.equals("[]")){
			try {
				JSONArray datas = new JSONArray(coupons);
				for (int i = 0; i < datas.length(); i++) {
					CouponModel couponModel = new CouponModel();
					couponModel.setDatas(datas.getJSONObject(i));
					coupon.add(couponModel);
				}
			} catch (JSONException e) {
				LogUtil.e("优惠券", e.getMessage());
			}
		}
	}
	
}
