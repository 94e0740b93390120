/*
 * Groups one shop's data with what the buyer holds there: contact and location strings, images and
 * description, the ShopCart rows under this shop, the red packets and coupons offered and chosen,
 * money totals and delivery options. Unlike the other order models it does not extend BaseModel,
 * so it has no setDatas and is filled only through its setters. Most members are plain getter and
 * setter pairs. The logic sits in setReds, which copies the given list, and setBestGoods, which
 * parses JSON text.
 */
package com.ralnotia.uhome.order.model;

import com.ralnotia.uhome.main.goods.model.BestGoodsModel;
import com.ralnotia.uhome.main.goods.model.DistributionMode;
import com.ralnotia.uhome.main.goods.model.ShopCart;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Seller implements Serializable{

	/**
	 * Static, so it is shared by all Seller instances, and the static setter changes it for every
	 * object at once.
	 */
	private static long serialVersionUID=1L;
	private String address;
	private ArrayList<RedModel> reds;//红包
	
	private ArrayList<CouponModel> coupons;  //优惠券
	
	private String desc;
	
	private String contact;
	
	private String mobile;
	
	private String brief;
	
	private String logoImgUrl;
	
	private String detailImgUrl;
	
	private String shopName;
	
	private String shop_id;
	
	
	private String tel;
	private String lat;
	private String lng;
	private String desc_html;
	
	private String sign_type;
	
	/**
	 * Starts as an empty list, so getChildlistview returns non-null unless a caller passes null to
	 * the setter; the setter stores the caller's list itself, so later changes to that list show
	 * here.
	 */
	private ArrayList<ShopCart> childlistview=new ArrayList<ShopCart>();
	
	/**
	 * Null until setBestGoods is called.
	 */
	private ArrayList<BestGoodsModel> bestGoods;

	private boolean isChecked;
	
	private String total;//商品总价格
	private String score;
	private String is_collect_shop;
	/**
	 * Kept as a double while total is a string, so combining the two needs a conversion by the
	 * caller.
	 */
	private double shoppurchasemoney;
	private int shoppurchasenumber;
	
	
	
	/**
	 * 红包总金额
	 */
	private String redmoney;
	
	/**
	 * 优惠券总金额
	 */
	private String couponmoney;
	
	/**
	 * 使用的红包Id，多个使用逗号分隔
	 */
	private String useredpacketid;
	
	/**
	 * 使用的消费券Id，多个使用逗号分隔
	 */
	private String usecouponmoneyid;
	
	/**
	 * 店铺满足优惠的金额
	 */
	private double useFavourableshopBuyMoney;
	
	/**
	 * 商家营业状态0-已关店1-营业中
	 */
	private String shopState;
	
	private ArrayList<DistributionMode> deliveryInfo;
	
	private String paymentType;
	private String distributionMode;
	
	
	private double totalDisFreight;
	

	public double getShoppurchasemoney() {
		return shoppurchasemoney;
	}

	public void setShoppurchasemoney(double shoppurchasemoney) {
		this.shoppurchasemoney = shoppurchasemoney;
	}

	public int getShoppurchasenumber() {
		return shoppurchasenumber;
	}

	public void setShoppurchasenumber(int shoppurchasenumber) {
		this.shoppurchasenumber = shoppurchasenumber;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getDistributionMode() {
		return distributionMode;
	}

	public void setDistributionMode(String distributionMode) {
		this.distributionMode = distributionMode;
	}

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

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getLogoImgUrl() {
		return logoImgUrl;
	}

	public void setLogoImgUrl(String logoImgUrl) {
		this.logoImgUrl = logoImgUrl;
	}

	public String getSign_type() {
		return sign_type;
	}

	public void setSign_type(String sign_type) {
		this.sign_type = sign_type;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public ArrayList<ShopCart> getChildlistview() {
		return childlistview;
	}

	public void setChildlistview(ArrayList<ShopCart> childlistview) {
		this.childlistview = childlistview;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public static void setSerialversionuid(long serialversionuid) {
		Seller.serialVersionUID = serialversionuid;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDesc_html() {
		return desc_html;
	}

	public void setDesc_html(String desc_html) {
		this.desc_html = desc_html;
	}

	public String getDetailImgUrl() {
		return detailImgUrl;
	}

	public void setDetailImgUrl(String detailImgUrl) {
		this.detailImgUrl = detailImgUrl;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getIs_collect_shop() {
		return is_collect_shop;
	}

	public void setIs_collect_shop(String is_collect_shop) {
		this.is_collect_shop = is_collect_shop;
	}

	public ArrayList<DistributionMode> getDeliveryInfo() {
		return deliveryInfo;
	}

	
	public double getTotalDisFreight() {
		return totalDisFreight;
	}
	
	public void setTotalDisFreight(double totalDisFreight) {
		this.totalDisFreight = totalDisFreight;
	}



	/**
	 * Stores the given list itself, not a copy, unlike setReds.
	 */
	public void setDeliveryInfo(ArrayList<DistributionMode> deliveryInfo) {
		this.deliveryInfo = deliveryInfo;
	}

	public ArrayList<RedModel> getReds() {
		return reds;
	}

	public void setReds(ArrayList<RedModel> reds) {
		// A non-null argument is copied into a new list, so later adds or removes on the caller's
		// list don't change this seller's reds; the RedModel objects themselves are shared. Null
		// clears the field.
		if(reds != null){
			this.reds = new ArrayList<RedModel>();
			this.reds.addAll(reds);
		}else{
			this.reds=null;
		}
	}

	
	public ArrayList<CouponModel> getCoupons() {
		return coupons;
	}

	public void setCoupons(ArrayList<CouponModel> coupons) {
		// Keeps the caller's list object, so later edits to that list are visible here.
		this.coupons = coupons;
	}

	public String getRedmoney() {
		return redmoney;
	}

	public void setRedmoney(String redmoney) {
		this.redmoney = redmoney;
	}

	public String getCouponmoney() {
		return couponmoney;
	}

	public void setCouponmoney(String couponmoney) {
		this.couponmoney = couponmoney;
	}

	public String getUseredpacketid() {
		return useredpacketid;
	}

	public void setUseredpacketid(String useredpacketid) {
		this.useredpacketid = useredpacketid;
	}

	public String getUsecouponmoneyid() {
		return usecouponmoneyid;
	}

	public void setUsecouponmoneyid(String usecouponmoneyid) {
		this.usecouponmoneyid = usecouponmoneyid;
	}

	public double getUseFavourableshopBuyMoney() {
		return useFavourableshopBuyMoney;
	}

	public void setUseFavourableshopBuyMoney(double useFavourableshopBuyMoney) {
		this.useFavourableshopBuyMoney = useFavourableshopBuyMoney;
	}

	public String getShopState() {
		return shopState;
	}

	public void setShopState(String shopState) {
		this.shopState = shopState;
	}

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
	
	public ArrayList<BestGoodsModel> getBestGoods() {
		return bestGoods;
	}

	/**
	 * goods must not be null, because equals is called on it first; each call replaces the
	 * previous list.
	 */
	public void setBestGoods(String goods) {
		bestGoods = new ArrayList<BestGoodsModel>();
		// Only the exact text "[]" skips parsing and leaves an empty list; any other spelling of
		// an empty array still goes through JSONArray.
		if(!goods.equals("[]")){
			try {
				JSONArray datas = new JSONArray(goods);
				for (int i = 0; i < datas.length(); i++) {
					BestGoodsModel model = new BestGoodsModel();
					// Each element must be a JSON object; otherwise JSONException ends the loop,
					// the error is logged, and items already added stay.
					model.setDatas(datas.getJSONObject(i));
					bestGoods.add(model);
				}
			} catch (JSONException e) {
				// The stack trace is printed rather than rethrown, so a bad payload leaves
				// bestGoods empty or partly filled with no signal to the caller.
				e.printStackTrace();
			}
		}
	}
	
}
