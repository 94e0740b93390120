/*
 * Models one bill made of detail items. It tracks a comma-joined id string, a running total and a
 * checked flag that follows its children. Ids and prices are added one at a time through addIds
 * and addPrice as details are gathered. The details call mynotify whenever one of them is clicked,
 * and mynotify recomputes the bill's own flag from all of them.
 */
package com.ralnotia.uhome.payment.model;

import com.renrelin.frame.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 账单
 * 
 */
public class NewBillModel implements Serializable{

	private boolean checked = false;
	/**
	 * Starts as the empty string from the initializer block, so addIds can append without a null
	 * check.
	 */
	private String ids;//合并账单id
	private String payment_name;//账单名称
	private double payment_allprice;//总价格
	private String start_time;
	private String end_time;
	private List<NewDetailBillingModel> detail;//账单明细
	
	{
		ids = "";
	}
	public NewBillModel() {
	}
	public NewBillModel(String payment_name) {
		super();
		this.payment_name = payment_name;
	}
	
	
	public String getIds() {
		return ids;
	}
	public void setIds(String ids) {
		this.ids = ids;
	}
	/**
	 * Every id gets a trailing comma: addIds("12") then addIds("15") gives "12,15,".
	 */
	public void addIds(String ids){
		this.ids += ids + ",";
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public String getPayment_name() {
		return payment_name;
	}
	public void setPayment_name(String payment_name) {
		this.payment_name = payment_name;
	}
	public double getPayment_allprice() {
		return payment_allprice;
	}
	public void setPayment_allprice(double payment_allprice) {
		this.payment_allprice = payment_allprice;
	}
	public List<NewDetailBillingModel> getDetail() {
		// Returns null until addDetail or setDetail has been called, so callers must handle null.
		return detail ;
	}
	public void addDetail(NewDetailBillingModel detailmodel){
		if(detail == null){
			detail = new ArrayList<NewDetailBillingModel>();
		}
		detail.add(detailmodel);
	}
	public void setDetail(List<NewDetailBillingModel> detail) {
		this.detail = detail;
	}
	
	public void addPrice(double price){
		// The sum is delegated to StringUtil.add instead of using the + operator on doubles.
		payment_allprice = StringUtil.add(payment_allprice, price);
	}
	
	/**
	 * Passing false unchecks the bill directly. Passing true checks it only if every detail is
	 * checked: with three details and one unchecked, the loop stops at that detail and the bill
	 * stays unchecked. With no detail list, nothing changes.
	 */
	public void mynotify(boolean childrenischecked){
		if(detail != null){
			if(childrenischecked){//如果为true
				for(int i =0;i<detail.size();i++){
					if(!detail.get(i).isChecked()){
						childrenischecked = false;
						break;
					}
				}
			}
			checked = childrenischecked;
		}
		
	}
	
	@Override
	public NewBillModel clone(){
		NewBillModel clonemodel = new NewBillModel();
		clonemodel.setPayment_name(payment_name);
		clonemodel.setPayment_allprice(payment_allprice);
		clonemodel.setIds(ids);
		return clonemodel;
	}
}
