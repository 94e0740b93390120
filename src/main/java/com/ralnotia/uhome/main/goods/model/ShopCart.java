/*
 * Holds one shopping-cart line: item, shop, customer and price fields kept as strings, a checked
 * flag and a double line total. setDatas fills the object from a JSON object by reflection. For
 * each key it calls the public setter that takes one String and is named "set" plus the key with
 * its first letter upper-cased, so JSON keys must match the field spellings used here.
 * setDeliveryInfo also copies the freight and delivery mode from the first list entry. clone is
 * Object.clone, so a copy shares the same deliveryInfo list.
 */
package com.ralnotia.uhome.main.goods.model;

import com.renrelin.frame.utils.LogUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 购物车实体
 * 
 *
 */
public class ShopCart implements Serializable, Cloneable {
    /**
     * Delivery options for this item; only the first entry feeds totalDisFreight and
     * distributionMode.
     */
    private ArrayList<DistributionMode> deliveryInfo;
	
	private String goodImgUrl;
	private String good_name;
	private String good_price;
	private String number;
	private boolean isChecked;
	/**
	 * Its setter takes a double, so setDatas can never fill it; callers set it directly.
	 */
	private double itemSumMoney;
	private String id;
	/**
	 * Each of these has a one-String setter, so matching JSON keys fill them through setDatas.
	 */
	private String customer_id,good_id,shop_id,create_time,community_id,integral,integral_price,stock;
	private static final long serialVersionUID = 1L;
	//积分商品团购商品
	private String group_buy_goods_id,group_buy_price;
	/**
	 * Its setter takes a double, so it is set only by setDeliveryInfo or setTotalDisFreight and
	 * never from JSON.
	 */
	private double totalDisFreight;//计算得来（取第一个）
	/**
	 * Unlike totalDisFreight, this has a String setter, so a JSON key "distributionMode" would
	 * also overwrite it.
	 */
	private String distributionMode;//配送方式Id（取第一个）
	public ArrayList<DistributionMode> getDeliveryInfo() {
		return deliveryInfo;
	}

	public void setDeliveryInfo(ArrayList<DistributionMode> deliveryInfo) {
		this.deliveryInfo = deliveryInfo;
		// A null or empty list keeps the previous freight and mode instead of clearing them.
		// Delivery_fee must parse as a number: "8.5" gives 8.5, while a null or non-numeric fee
		// makes parseDouble throw after deliveryInfo has already been replaced.
		if(deliveryInfo!=null&&deliveryInfo.size()>0){
			totalDisFreight=Double.parseDouble(deliveryInfo.get(0).getDelivery_fee());
			distributionMode=deliveryInfo.get(0).getId();
		}
	}

	public String getGoodImgUrl() {
		return goodImgUrl;
	}

	public void setGoodImgUrl(String goodImgUrl) {
		this.goodImgUrl = goodImgUrl;
	}

	public String getGood_name() {
		return good_name;
	}

	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getGood_id() {
		return good_id;
	}

	public void setGood_id(String good_id) {
		this.good_id = good_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGood_price() {
		return good_price;
	}

	public void setGood_price(String good_price) {
		this.good_price = good_price;
	}

	public String getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getIntegral_price() {
		return integral_price;
	}

	public void setIntegral_price(String integral_price) {
		this.integral_price = integral_price;
	}

	public double getItemSumMoney() {
		return itemSumMoney;
	}

	public void setItemSumMoney(double itemSumMoney) {
		this.itemSumMoney = itemSumMoney;
	}
	
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getGroup_buy_goods_id() {
		return group_buy_goods_id;
	}

	public void setGroup_buy_goods_id(String group_buy_goods_id) {
		this.group_buy_goods_id = group_buy_goods_id;
	}

	/**
	 * Keys without a matching String setter are logged and skipped, so partial JSON leaves the
	 * other fields as they were.
	 */
	public void setDatas(JSONObject jsonObj){
		initData(jsonObj);
	}
	
	public String getGroup_buy_price() {
		return group_buy_price;
	}

	public void setGroup_buy_price(String group_buy_price) {
		this.group_buy_price = group_buy_price;
	}
	
	private void initData(JSONObject jsonObj){
		Class<?> model = getClass();
		for(@SuppressWarnings("unchecked") Iterator<String> it=jsonObj.keys();it.hasNext();){
			String key = it.next();
			if(key!=null&&!key.trim().equals("")){
				// Builds the setter name from the key: "good_name" becomes "setGood_name", and
				// "stock" becomes "setStock".
				String setMethodName = "set"+key.substring(0, 1).toUpperCase()+key.substring(1);
				try {
					Method method = model.getMethod(setMethodName,String.class);
					// Every value goes through String.valueOf, so the number 3 arrives as "3".
					method.invoke(this, String.valueOf(jsonObj.get(key)));
				} catch (Exception e) {
					String TAG = getClass().getName();
					if(e instanceof NoSuchMethodException)
						LogUtil.d(TAG, "没发现对象:"+key);
					else
						LogUtil.d(TAG,e.getMessage());
				}				
			}else{
				// Null or blank keys are logged and skipped rather than turned into a setter name.
				LogUtil.d(model.getName(),"不合法对象:"+key);
			}
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public double getTotalDisFreight() {
		return totalDisFreight;
	}

	public void setTotalDisFreight(double totalDisFreight) {
		this.totalDisFreight = totalDisFreight;
	}

	public String getDistributionMode() {
		return distributionMode;
	}

	public void setDistributionMode(String distributionMode) {
		this.distributionMode = distributionMode;
	}

	
}
