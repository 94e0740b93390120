/*
 * Holds one order's details: order number, status, money amounts, receiver address parts, shop
 * contact data and payment times, all kept as strings, plus the list of goods. Every scalar field
 * is a plain getter and setter pair with no checks or conversion, so any arithmetic on the amounts
 * is left to callers. The goods list is the only part with logic. Its setter takes JSON array text
 * and turns each element into a GoodInfoModel, and its getter creates an empty list on demand so
 * callers never see null.
 */
package com.ralnotia.uhome.order.model;

import com.renrelin.frame.models.BaseModel;
import com.renrelin.frame.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderModel extends BaseModel implements Serializable{
	private String order_sn;//订单号
	private String status;//订单状态
	/**
	 * Amounts are kept as the text received, not parsed, so no rounding or reformatting happens in
	 * this class.
	 */
	private String amount;//实际支付金额
	private String used_coupon_price;//使用的优惠券金额
	private String used_red_price;//使用的红包金额
	private String delivery_fee;//配送费
	private String receiver_address;//收货地址
	private String pay_sn;//交易号
	private String coupon_recevices_id = null;//消费券领取表id
	private String red_recevices_id = null;//红包领取表id
	private String address_city;//收货城市
	private String address_county;//收货区县
	private String address_detail;//收货详细地址
	private String address_province;//收货省份
	private String bank_pay;//使用银行卡金额
	private String shop_id;//店铺id
	private String shop_mobile;//店铺联系电话
	private String shop_tel;//店铺联系电话
	private String shop_name;
	private String receiver_code;
	private String receiver_mobile;
	private String receiver;
	private String pay_time;
	private String order_time;
	private String id;
	/**
	 * Filled only by setGoods_list from JSON text or through the list returned by getGoods_list;
	 * there is no setter that takes a list.
	 */
	private ArrayList<GoodInfoModel> goods_list;
	
	
	
	public String getShop_tel() {
		return shop_tel;
	}

	public void setShop_tel(String shop_tel) {
		this.shop_tel = shop_tel;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getUsed_coupon_price() {
		return used_coupon_price;
	}

	public void setUsed_coupon_price(String used_coupon_price) {
		this.used_coupon_price = used_coupon_price;
	}

	public String getUsed_red_price() {
		return used_red_price;
	}

	public void setUsed_red_price(String used_red_price) {
		this.used_red_price = used_red_price;
	}

	public String getReceiver_address() {
		return receiver_address;
	}

	public void setReceiver_address(String receiver_address) {
		this.receiver_address = receiver_address;
	}

	public String getPay_sn() {
		return pay_sn;
	}

	public void setPay_sn(String pay_sn) {
		this.pay_sn = pay_sn;
	}

	public String getAddress_city() {
		return address_city;
	}

	public void setAddress_city(String address_city) {
		this.address_city = address_city;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getAddress_detail() {
		return address_detail;
	}

	public void setAddress_detail(String address_detail) {
		this.address_detail = address_detail;
	}

	public String getAddress_county() {
		return address_county;
	}

	public void setAddress_county(String address_county) {
		this.address_county = address_county;
	}

	public String getCoupon_recevices_id() {
		return coupon_recevices_id;
	}

	public void setCoupon_recevices_id(String coupon_recevices_id) {
		this.coupon_recevices_id = coupon_recevices_id;
	}

	public String getBank_pay() {
		return bank_pay;
	}

	public void setBank_pay(String bank_pay) {
		this.bank_pay = bank_pay;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReceiver_code() {
		return receiver_code;
	}

	public void setReceiver_code(String receiver_code) {
		this.receiver_code = receiver_code;
	}

	public String getAddress_province() {
		return address_province;
	}

	public void setAddress_province(String address_province) {
		this.address_province = address_province;
	}

	public String getShop_mobile() {
		return shop_mobile;
	}

	public void setShop_mobile(String shop_mobile) {
		this.shop_mobile = shop_mobile;
	}

	public String getPay_time() {
		return pay_time;
	}

	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}

	public String getReceiver_mobile() {
		return receiver_mobile;
	}

	public void setReceiver_mobile(String receiver_mobile) {
		this.receiver_mobile = receiver_mobile;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getRed_recevices_id() {
		return red_recevices_id;
	}

	public void setRed_recevices_id(String red_recevices_id) {
		this.red_recevices_id = red_recevices_id;
	}

	public String getDelivery_fee() {
		return delivery_fee;
	}

	public void setDelivery_fee(String delivery_fee) {
		this.delivery_fee = delivery_fee;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}
	
	public ArrayList<GoodInfoModel> getGoods_list() {
		// Creates the list on first read when no JSON was set, so callers can iterate or add
		// without a null check; the same list object is returned until setGoods_list replaces it.
		if (goods_list == null) {
			goods_list = new ArrayList<GoodInfoModel>();
		}
		return goods_list;
	}

	public void setGoods_list(String goods_list) {
		// A fresh list replaces the old one before parsing, so a second call discards earlier
		// goods instead of appending, and a failed parse leaves an empty or partial list rather
		// than the previous one.
		this.goods_list = new ArrayList<GoodInfoModel>();
		try {
			// Text that is not a JSON array throws here and leaves the list empty; for example, an
			// array of two objects yields two GoodInfoModel entries, and "[]" yields none.
			JSONArray datas = new JSONArray(goods_list);
			for (int i = 0; i < datas.length(); i++) {
				GoodInfoModel model = new GoodInfoModel();
				// Each element must be an object, because getJSONObject throws on any other
				// element.
				model.setDatas(datas.getJSONObject(i));
				this.goods_list.add(model);
			}
		} catch (JSONException e) {
			// Failures are only logged, not rethrown, so callers can tell a bad payload from an
			// empty one only by checking the list.
			LogUtil.e("TGA", e.getMessage());
		}
	}
}
