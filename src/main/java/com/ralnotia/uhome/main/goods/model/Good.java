/*
 * Holds one product's details as server-supplied strings (prices, promotion and group-buy windows,
 * shop contact, stock and service flags) plus two lists built from JSON text. setDeliveryInfo
 * parses a JSON array into DistributionMode objects, and setProduce_params parses one into
 * GoodDataModel objects, each element filled through the inherited setDatas. Both setters rebuild
 * their list from scratch on each call, so the last call decides the contents. getDeliveryInfo
 * returns null until setDeliveryInfo runs, whereas getProduce_params creates an empty list on
 * first read.
 */
package com.ralnotia.uhome.main.goods.model;

import com.renrelin.frame.models.BaseModel;
import com.renrelin.frame.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Scalar values are all kept as String, so prices, stock and sales must be parsed by callers
 * before any arithmetic or comparison.
 */
public class Good extends BaseModel{
private String id;
private String name;
private String shop_price;//本店价
private String market_price;//市场价
private String cheap_price;//特价
private String goodImgUrl;//商品图片
private String total;//总价格
private String customer_price;//会员价
private String score;//商品评价分数
private String category_id;//商品分类id
private String is_cheap;//是否特价
private String brief;//商品简介
private String description_html;//商品描述
private String description;
private String sales;//已售出份数
private String shop_id;
private String shopName;
private String start_cheap_time;//特价开始时间
private String end_cheap_time;
private String is_collect_good;
private String group_buying_price;//团购价
private String group_buying_begin_time;
private String group_buying_end_time;
private String group_buying_desc;
private String shopState;
private String create_time;
private String shop_logo;
private String group_buy_price;
private String group_buy_start_time;
private String group_buy_end_time;
private String group_buy_stock;
private String group_buy_goods_id;
private String audit_cheap;//是否需要审核后，才能购买
private String shopTel;//店铺电话
private String stock;//库存
private String shop_address;//店铺地址
private String shop_goods_category_descs;//店内分类
private String exemption_flag;//是否享受免运费活动
private String pay_on_delivery_flag;//是否支持货到付款
private String expiration_flag;//是否拥有售后体验
private String produce_params;

public String getShop_id() {
	return shop_id;
}
public void setShop_id(String shop_id) {
	this.shop_id = shop_id;
}
public String getShopName() {
	return shopName;
}
public void setShopName(String shopName) {
	this.shopName = shopName;
}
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
public String getMarket_price() {
	return market_price;
}
public void setMarket_price(String market_price) {
	this.market_price = market_price;
}
public String getCheap_price() {
	return cheap_price;
}
public void setCheap_price(String cheap_price) {
	this.cheap_price = cheap_price;
}

public String getGoodImgUrl() {
	return goodImgUrl;
}
public void setGoodImgUrl(String goodImgUrl) {
	this.goodImgUrl = goodImgUrl;
}
public String getTotal() {
	return total;
}
public void setTotal(String total) {
	this.total = total;
}
public String getCustomer_price() {
	return customer_price;
}
public void setCustomer_price(String customer_price) {
	this.customer_price = customer_price;
}
public String getScore() {
	return score;
}
public void setScore(String score) {
	this.score = score;
}
public String getCategory_id() {
	return category_id;
}
public void setCategory_id(String category_id) {
	this.category_id = category_id;
}
public String getBrief() {
	return brief;
}
public void setBrief(String brief) {
	this.brief = brief;
}

public String getDescription_html() {
	return description_html;
}
public void setDescription_html(String description_html) {
	this.description_html = description_html;
}
public String getDescription() {
	return description;
}
public void setDescription(String description) {
	this.description = description;
}
public String getIs_cheap() {
	return is_cheap;
}
public void setIs_cheap(String is_cheap) {
	this.is_cheap = is_cheap;
}
public String getSales() {
	return sales;
}
public void setSales(String sales) {
	this.sales = sales;
}
public String getShopTel() {
	return shopTel;
}
public void setShopTel(String shopTel) {
	this.shopTel = shopTel;
}

public String getShop_logo() {
	return shop_logo;
}
public void setShop_logo(String shop_logo) {
	this.shop_logo = shop_logo;
}
public String getStart_cheap_time() {
	return start_cheap_time;
}
public void setStart_cheap_time(String start_cheap_time) {
	this.start_cheap_time = start_cheap_time;
}
public String getEnd_cheap_time() {
	return end_cheap_time;
}
public void setEnd_cheap_time(String end_cheap_time) {
	this.end_cheap_time = end_cheap_time;
}
public String getIs_collect_good() {
	return is_collect_good;
}
public void setIs_collect_good(String is_collect_good) {
	this.is_collect_good = is_collect_good;
}
public String getGroup_buying_price() {
	return group_buying_price;
}
public void setGroup_buying_price(String group_buying_price) {
	this.group_buying_price = group_buying_price;
}
public String getGroup_buying_begin_time() {
	return group_buying_begin_time;
}
public void setGroup_buying_begin_time(String group_buying_begin_time) {
	this.group_buying_begin_time = group_buying_begin_time;
}
public String getGroup_buying_end_time() {
	return group_buying_end_time;
}
public void setGroup_buying_end_time(String group_buying_end_time) {
	this.group_buying_end_time = group_buying_end_time;
}
public String getGroup_buying_desc() {
	return group_buying_desc;
}
public void setGroup_buying_desc(String group_buying_desc) {
	this.group_buying_desc = group_buying_desc;
}
/**
 * Stays null until setDeliveryInfo is called; its getter does not create it.
 */
private ArrayList<DistributionMode> deliveryInfo;
public ArrayList<DistributionMode> getDeliveryInfo() {
	return deliveryInfo;
}
/**
 * Takes JSON text, not a list. The argument must be non-null, because equals is called on it
 * before any parsing.
 */
public void setDeliveryInfo(String deliverys) {
	// A fresh list replaces any earlier one, so repeated calls never accumulate entries from
	// previous payloads.
	deliveryInfo=new ArrayList<DistributionMode>();
	// Exactly "[]" skips the parser and leaves the list empty; other empty forms such as "[ ]"
	// still reach JSONArray, which also yields zero elements.
	if(!deliverys.equals("[]")){
		try{
		JSONArray array=new JSONArray(deliverys);
		// The array is not modified inside the loop, so each element is visited once and list
		// order follows array order.
		for(int i=0;i<array.length();i++){
			DistributionMode mode =new DistributionMode();
			// Each element must be a JSON object; getJSONObject throws JSONException for a number,
			// string or null element.
			mode.setDatas(array.getJSONObject(i));
			deliveryInfo.add(mode);
		}
	}catch(JSONException e){
		// On a parse error the loop stops, but entries already added stay. For a three-element
		// array whose third element is not an object, the list keeps the first two.
		LogUtil.e("解析异常", e.getMessage());
	} 
	}
	}
public String getCreate_time() {
	return create_time;
}
public void setCreate_time(String create_time) {
	this.create_time = create_time;
}
public String getShopState() {
	return shopState;
}
public void setShopState(String shopState) {
	this.shopState = shopState;
}
public String getGroup_buy_price() {
	return group_buy_price;
}
public void setGroup_buy_price(String group_buy_price) {
	this.group_buy_price = group_buy_price;
}
public String getGroup_buy_start_time() {
	return group_buy_start_time;
}
public void setGroup_buy_start_time(String group_buy_start_time) {
	this.group_buy_start_time = group_buy_start_time;
}
public String getGroup_buy_end_time() {
	return group_buy_end_time;
}
public void setGroup_buy_end_time(String group_buy_end_time) {
	this.group_buy_end_time = group_buy_end_time;
}
public String getGroup_buy_stock() {
	return group_buy_stock;
}
public void setGroup_buy_stock(String group_buy_stock) {
	this.group_buy_stock = group_buy_stock;
}
public String getGroup_buy_goods_id() {
	return group_buy_goods_id;
}
public void setGroup_buy_goods_id(String group_buy_goods_id) {
	this.group_buy_goods_id = group_buy_goods_id;
}
public String getAudit_cheap() {
	return audit_cheap;
}
public void setAudit_cheap(String audit_cheap) {
	this.audit_cheap = audit_cheap;
}
public String getStock() {
	return stock;
}
public void setStock(String stock) {
	this.stock = stock;
}
public String getShop_address() {
	return shop_address;
}
public void setShop_address(String shop_address) {
	this.shop_address = shop_address;
} 
public String getShop_goods_category_descs() {
	return shop_goods_category_descs;
}
public void setShop_goods_category_descs(String shop_goods_category_descs) {
	this.shop_goods_category_descs = shop_goods_category_descs;
}
public String getPay_on_delivery_flag() {
	return pay_on_delivery_flag;
}
public void setPay_on_delivery_flag(String pay_on_delivery_flag) {
	this.pay_on_delivery_flag = pay_on_delivery_flag;
}
public String getExpiration_flag() {
	return expiration_flag;
}
public void setExpiration_flag(String expiration_flag) {
	this.expiration_flag = expiration_flag;
}
public String getExemption_flag() {
	return exemption_flag;
}
public void setExemption_flag(String exemption_flag) {
	this.exemption_flag = exemption_flag;
}
/**
 * Backs both getProduce_params and setProduce_params; those methods read and write this list, not
 * the produce_params string field.
 */
private ArrayList<GoodDataModel> listData;
/**
 * Creates the list on first read, so callers always receive a non-null list, empty if no setter
 * call has filled it.
 */
public ArrayList<GoodDataModel> getProduce_params() {
	if(listData==null){
		listData=new ArrayList<GoodDataModel>();
	}
	return listData;
}
/**
 * Follows the same rules as setDeliveryInfo: the input must be non-null, a literal "[]"
 * short-circuits, and a JSONException is logged after keeping the elements parsed so far.
 */
public void setProduce_params(String produce_params) {
	listData=new ArrayList<GoodDataModel>();
	if(!produce_params.equals("[]")){
		try{
		JSONArray array=new JSONArray(produce_params);
		for(int i=0;i<array.length();i++){
			// Each GoodDataModel is filled from its own JSON object, so a bad field in one element
			// does not affect earlier ones.
			GoodDataModel good =new GoodDataModel();
			good.setDatas(array.getJSONObject(i));
			listData.add(good);
		}
	}catch(JSONException e){
		LogUtil.e("解析异常", e.getMessage());
	} 
	}
}

}
