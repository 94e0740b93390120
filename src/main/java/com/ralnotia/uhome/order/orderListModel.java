/*
 * Holds one entry of an order list: order id and number, buyer, shop, status code and name,
 * creation time, payment amounts, pick-up code, goods count and the goods themselves. Scalar
 * fields are plain strings. The two discount amounts are also kept as Double values, computed when
 * they are set, and the goods are parsed from JSON array text into GoodInfoModel objects. Reading
 * the goods never returns null, because the getter creates an empty list when nothing was set.
 */
package com.ralnotia.uhome.order;

import com.renrelin.frame.models.BaseModel;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.ralnotia.uhome.order.model.GoodInfoModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class orderListModel extends BaseModel implements Serializable{
	/**
	 * Used as the log tag in setGoods_info, so changing it through setTAG changes how parse errors
	 * are tagged.
	 */
	private String TAG = "orderListModel";
	private String id;
	private String buyer_id;
	private String sn;
	private String shop_name;
	private String status;
	private String statusName;
	private String create_time;
	private String user_red_packet;
	private String red_packet_pay;
	private String amount;//实际支付金额
	private String bank_pay;

	private String delivery_fee;//配送费
	private String used_coupon_price;//使用的优惠券金额
	/**
	 * Written only by setUsed_coupon_price, so it always comes from the string last passed there;
	 * it is null until that setter runs.
	 */
	private Double coupon_price;
	private String used_red_price;//使用的红包金额
	/**
	 * Written only by setUsed_red_price, so it is null until that setter runs and otherwise
	 * matches the last string passed there.
	 */
	private Double red_price;
	private String take_goods_sn;//商品消费码

	private String shop_id;
	private String goods_all_count;//商品数量
	private ArrayList<GoodInfoModel> lists;

	
	
	
	public String getTAG() {
		return TAG;
	}

	public void setTAG(String tAG) {
		TAG = tAG;
	}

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
	 * Returns a List while the field is an ArrayList; the list is created empty on first read, so
	 * callers need no null check.
	 */
	public List<GoodInfoModel> getGoods_info() {
		if(lists == null){
			lists = new ArrayList<GoodInfoModel>();
		}
		return lists;
	}

	public void setGoods_info(String goodsInfo){
		// Replaces any earlier goods; invalid JSON leaves the list empty, and a non-object element
		// stops parsing with earlier items kept.
		lists = new ArrayList<GoodInfoModel>();
		try {
			JSONArray datas = new JSONArray(goodsInfo);
			for(int i=0;i<datas.length();i++){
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

	public void setUsed_coupon_price(String used_coupon_price) {
		Double price = StringUtil.toDouble(used_coupon_price);
		this.used_coupon_price = used_coupon_price;
		this.coupon_price=price;
	}

	public String getUsed_red_price() {
		return used_red_price;
	}

	public void setUsed_red_price(String used_red_price) {
		// There is no direct setter for red_price, so any change to the red packet amount must go
		// through here to keep the text and Double forms in step.
		Double price = StringUtil.toDouble(used_red_price);
		this.used_red_price = used_red_price;
		this.red_price=price;
	}

	public Double getRed_price() {
		return red_price;
	}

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
