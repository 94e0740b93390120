/*
 * Holds one red packet's data as strings: name, amount, shop, validity times, rule, picture,
 * state, remark and an expiry marker, plus an int selection flag. The class has no logic beyond
 * getters and setters. Instances are either filled field by field or built with the three-argument
 * constructor.
 */
package com.ralnotia.uhome.order.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

public class RedModel extends BaseModel implements Serializable{
	/**
	 * Instance field with its own setter, so each object carries its own tag and serializes it
	 * with the rest of its fields.
	 */
	private String TAG = "RedModel";
	
	private String red_name;//红包名
	private String red_money;
	private String shop_id;//店铺id
	private String start_time;//开始时间
	private String end_time;//结束时间
	private String red_rule;//红包规则
	private String pic; //红包背景
	private String state;//状态
	private String delect;//0-离结束时间>3天，1-<3天 ，-1-结束
	private String remark;//备注
	/**
	 * 0 means not selected; other values come only from callers through setIscheck, and nothing
	 * here checks the range.
	 */
	private int ischeck = 0;//默认没有选中
	private String shop_name;
	private String id;
	private String overdeu ;//是否过期
	
	
	/**
	 * Leaves every String field null and ischeck at 0, so fields are then set one by one.
	 */
	public RedModel(){
		
	}
	
	/**
	 * Sets only id, name and amount; shop, times, rule and the rest stay null, so code reading
	 * them must handle null.
	 */
	public RedModel(String rid,String redname,String redmoney){
		this.id=rid;
		this.red_name = redname;
		this.red_money = redmoney;
	}
	
	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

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

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDelect() {
		return delect;
	}

	public void setDelect(String delect) {
		this.delect = delect;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRed_name() {
		return red_name;
	}

	public void setRed_name(String red_name) {
		this.red_name = red_name;
	}

	public String getRed_rule() {
		return red_rule;
	}

	public void setRed_rule(String red_rule) {
		this.red_rule = red_rule;
	}

	public String getRed_money() {
		return red_money;
	}

	public void setRed_money(String red_money) {
		this.red_money = red_money;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public int getIscheck() {
		return ischeck;
	}

	public void setIscheck(int ischeck) {
		this.ischeck = ischeck;
	}

	public String getOverdeu() {
		return overdeu;
	}

	public void setOverdeu(String overdeu) {
		this.overdeu = overdeu;
	}
	
	
	
}
