/*
 * Holds one order as the order list receives it: ids, serial number, shop name, status, times and
 * amounts, all kept as strings, plus the order's goods. The goods arrive as one JSON array string
 * and are parsed into GoodInfoModel items, each filled from its own JSONObject. The coupon and
 * red-packet amounts are kept twice, as the raw string and as a Double parsed from it. Only the
 * string setters update the Double copies.
 */
package com.ralnotia.uhome.order.model;

import com.renrelin.frame.models.BaseModel;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 订单列表模型
 */
public class orderListModel extends BaseModel implements Serializable {

	/**
	 * Log tag used only when the goods JSON fails to parse; it is an instance field, so setTAG can
	 * replace it per object.
	 */
	private String TAG = "orderListModel";

	public String getTAG() {
		return TAG;
	}

	public void setTAG(String tAG) {
		TAG = tAG;
	}

	/**
	 * 订单标识
	 */
	private String id;

	/**
	 * 用户标识
	 */
	private String buyer_id;
	/**
	 * 商家标识
	 */
	private String shop_id;
	/**
	 * 流水号
	 */
	private String sn;

	/**
	 * 商店名称
	 */
	private String shop_name;

	/**
	 * 订单状态
	 */
	private String status;

	/**
	 * 订单状态名
	 */
	private String statusName;

	/**
	 * 创建时间
	 */
	private String create_time;
	/**
	 * 红包ID
	 */
	private String user_red_packet;
	/**
	 * 红包支付
	 */
	private String red_packet_pay;

	/**
	 * 总金额
	 */
	private String amount;

	/**
	 * 实付金额
	 */
	private String bank_pay;

	/**
	 * 商品总数量
	 */
	private String goods_all_count;

	/**
	 * 商品信息
	 */
	private ArrayList<GoodInfoModel> lists;
	/**
	 * 配送费
	 */
	private String delivery_fee;
	/**
	 * 自提码
	 */
	private String take_goods_sn;
	/** 抵用券 */
	private String used_coupon_price;
	/** 抵用金 */
	private String used_red_price;
	/** 抵用金额 */
	private Double red_price, coupon_price;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBuyer_id() {
		return buyer_id;
	}

	public void setBuyer_id(String buyer_id) {
		this.buyer_id = buyer_id;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getUser_red_packet() {
		return user_red_packet;
	}

	public void setUser_red_packet(String user_red_packet) {
		this.user_red_packet = user_red_packet;
	}

	public String getRed_packet_pay() {
		return red_packet_pay;
	}

	public void setRed_packet_pay(String red_packet_pay) {
		this.red_packet_pay = red_packet_pay;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getBank_pay() {
		return bank_pay;
	}

	public void setBank_pay(String bank_pay) {
		this.bank_pay = bank_pay;
	}

	/**
	 * Creates the list on first access, so callers get an empty list rather than null when
	 * setGoods_info was never called. Getter and setter share the goods_info name but back onto
	 * the lists field; the setter takes a JSON string while this returns parsed models.
	 */
	public List<GoodInfoModel> getGoods_info() {
		if (lists == null) {
			lists = new ArrayList<GoodInfoModel>();
		}

		return lists;
	}

	/**
	 * Always discards the previous goods before parsing. Items are added one at a time, so an
	 * error midway keeps what was already added: for "[{...},{...},7]" two models are kept,
	 * getJSONObject(2) throws, and the error is only logged.
	 */
	public void setGoods_info(String goods_info) {
		this.lists = new ArrayList<GoodInfoModel>();
		try {
			JSONArray datas = new JSONArray(goods_info);
			for (int i = 0; i < datas.length(); i++) {
				GoodInfoModel model = new GoodInfoModel();
				model.setDatas(datas.getJSONObject(i));
				lists.add(model);
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}

	public String getGoods_all_count() {
		return goods_all_count;
	}

	public void setGoods_all_count(String goods_all_count) {
		this.goods_all_count = goods_all_count;
	}

	public String getDelivery_fee() {
		return delivery_fee;
	}

	public void setDelivery_fee(String delivery_fee) {
		this.delivery_fee = delivery_fee;
	}

	public String getUsed_coupon_price() {
		return used_coupon_price;
	}

	/**
	 * Stores the raw string and its parsed Double together, so getCoupon_price follows the last
	 * string set; coupon_price has no setter of its own.
	 */
	public void setUsed_coupon_price(String used_coupon_price) {
		coupon_price = 0d;
		Double price = StringUtil.toDouble(used_coupon_price);
		this.used_coupon_price = used_coupon_price;
		this.coupon_price = price;
	}

	public String getUsed_red_price() {
		return used_red_price;
	}

	/**
	 * Same pairing as setUsed_coupon_price, keeping used_red_price and red_price in step.
	 */
	public void setUsed_red_price(String used_red_price) {
		red_price = 0d;
		Double price = StringUtil.toDouble(used_red_price);
		this.used_red_price = used_red_price;
		this.red_price = price;
	}

	/**
	 * Null until setUsed_red_price has been called, since nothing else assigns red_price.
	 */
	public Double getRed_price() {
		return red_price;
	}

	/**
	 * Null until setUsed_coupon_price has been called.
	 */
	public Double getCoupon_price() {
		return coupon_price;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getTake_goods_sn() {
		return take_goods_sn;
	}

	public void setTake_goods_sn(String take_goods_sn) {
		this.take_goods_sn = take_goods_sn;
	}

}
