/*
 * Holds one shop's data together with its ShopCart lines, delivery choices and featured goods, and
 * takes part in a two-level check-box scheme through java.util.Observable and Observer.
 * changeChecked flips the shop's own flag and notifies observers with the new value, while update
 * recomputes the flag from the checked state of the ShopCart entries in childlistview. Setting
 * either delivery list copies the first entry's fee and id into totalDisFreight and
 * distributionMode, so the later of the two calls wins. setBestGoods turns JSON text into
 * BestGoodsModel items.
 */
package com.ralnotia.uhome.main.goods.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;

public class Seller extends Observable implements Serializable,Observer {
	private static long serialVersionUID=1L;
	private String shop_id;
	private String shopName;
	private String shopState;
	private String contact;
	private String mobile;
	private String tel;
	private String address;//地址
	private String desc;//描述
	private String brief;//简介
	private String logoImgUrl;
	private String detailImgUrl;
	private String sign_type;//1-开启签到 0-关闭签到
	private String score;
	private String is_collect_shop;//0、未收藏，1、收藏
	private String total;//总金额 
	/**
	 * Holds the fee of the first entry of whichever delivery list was set last with a non-empty
	 * list; stays 0.0 if neither setter received one.
	 */
	private double totalDisFreight;//配送运费
	private String desc_html;//帮助信息详情
	private String lat;
	private String lng; 
	private String name;
	/**
	 * Overwritten with the first delivery entry's id by setDeliveryInfo and setSellerdeliveryInfo,
	 * replacing any value set through setDistributionMode.
	 */
	private String distributionMode;//配送方式id 
	private String paymentType;//支付方式id
	private double shoppurchasemoney;
	private double shoppurchasenumber;

	
	public double getShoppurchasemoney() {
		return shoppurchasemoney;
	}
	public void setShoppurchasemoney(double shoppurchasemoney) {
		this.shoppurchasemoney = shoppurchasemoney;
	}
	public double getShoppurchasenumber() {
		return shoppurchasenumber;
	}
	public void setShoppurchasenumber(double shoppurchasenumber) {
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
	/**
	 * Starts as an empty list so update can iterate it before any setter call. setChildlistview
	 * stores the caller's list reference, so later changes to that list are seen here.
	 */
	private ArrayList<ShopCart> childlistview=new ArrayList<ShopCart>();
	public ArrayList<ShopCart> getChildlistview(){
		return childlistview;
	}
	
	public void setChildlistview(ArrayList<ShopCart> childs){
		childlistview=childs;
	}
	/**
	 * Defaults to false. setChecked changes it without notifying observers, unlike changeChecked.
	 */
	private boolean isChecked;
	public boolean isChecked(){
		return isChecked;
	}
	public void setChecked(boolean check){
		isChecked=check;
	}
	/**
	 * setChanged must precede notifyObservers, or Observable skips the notification. Observers
	 * receive the new flag as a Boolean argument.
	 */
	public void changeChecked(){
		isChecked=!isChecked;
		setChanged();
		notifyObservers(isChecked);
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public static void setSerialversionuid(long serialversionuid) {
		serialVersionUID = serialversionuid;
	}
	 
	public Seller() {
		super();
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
	/**
	 * Null until setDeliveryInfo is called.
	 */
	private ArrayList<DistributionMode> deliveryInfo;
 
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
	 * Example: a first entry with fee "8.5" and id "3" sets totalDisFreight to 8.5 and
	 * distributionMode to "3". A null or empty list leaves both unchanged, and a null or
	 * non-numeric fee makes Double.parseDouble throw.
	 */
	public void setDeliveryInfo(ArrayList<DistributionMode> deliveryInfos) {
		this.deliveryInfo = deliveryInfos;
		if(deliveryInfo!=null&&deliveryInfo.size()>0){
			totalDisFreight = Double.parseDouble( deliveryInfos.get(0).getDelivery_fee()); 
			distributionMode=deliveryInfos.get(0).getId();
		}
	}
	/**
	 * Both arguments are ignored. The flag becomes true only when no child is unchecked, so
	 * children [checked, unchecked] give false and an empty list gives true.
	 */
	@Override
	public void update(Observable observable, Object data) { 
			boolean flag=true;
			for(ShopCart child:childlistview){ 
				if(!child.isChecked())  
					flag=false; 
			} 
			// Assigned directly rather than through changeChecked, so this Seller's own observers
			// are not notified of the recomputed value.
			isChecked=flag;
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
	 
	private ArrayList<BestGoodsModel> bestGoods;
	public ArrayList<BestGoodsModel> getBestGoods() {
		return bestGoods;
	}
	/**
	 * The goods argument must be non-null. A literal "[]" skips parsing, and a JSONException ends
	 * the loop silently, keeping any items parsed before it and logging nothing.
	 */
	public void setBestGoods(String goods) {
		bestGoods=new ArrayList<BestGoodsModel>();
		if(!goods.equals("[]")){
			try{
			JSONArray array=new JSONArray(goods);
			for(int i=0;i<array.length();i++){
				BestGoodsModel item =new BestGoodsModel();
				item.setDatas(array.getJSONObject(i));
				bestGoods.add(item);
			}
		}catch(JSONException e){
 
		} 
	}
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	private ArrayList<DistributionMode> sellerdeliveryInfo;
	
	public ArrayList<DistributionMode> getSellerdeliveryInfo() {
		return sellerdeliveryInfo;
	}
	/**
	 * Applies the same first-entry rule as setDeliveryInfo but stores its list in a separate
	 * field. Both setters write totalDisFreight and distributionMode, so the later call wins.
	 */
	public void setSellerdeliveryInfo(ArrayList<DistributionMode> sellerdeliveryInfo) {
		this.sellerdeliveryInfo = sellerdeliveryInfo;
		if(sellerdeliveryInfo!=null&&sellerdeliveryInfo.size()>0){
			totalDisFreight = Double.parseDouble( sellerdeliveryInfo.get(0).getDelivery_fee());
			distributionMode=sellerdeliveryInfo.get(0).getId();
		}
	} 
}
