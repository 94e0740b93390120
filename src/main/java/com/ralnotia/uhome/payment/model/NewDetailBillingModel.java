/*
 * Models one charge line of a bill. Its amounts, dates and room data are kept as strings. The line
 * carries its own checked flag and a back reference to the parent NewBillModel. notifyclick sets
 * this line's flag and then asks the parent to recompute its own, which keeps a bill's checkbox in
 * step with its lines.
 */
package com.ralnotia.uhome.payment.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 具体账单
 * 
 */
public class NewDetailBillingModel extends BaseModel implements Serializable{

	private boolean checked = false;
	private String charge_name;
	private String id;//账单明细id 
	/**
	 * Amounts are kept as the strings given, and nothing here parses them.
	 */
	private String total_fee;//费用
    private String community;//小区
    private String months;//月份
    private String load_name;//房号
    private String unit_price;//价格
    private String line_c;//面积
    private String start_time;
    private String end_time;
    private String remark;
    private String delaying_fee;//滞纳金
    private String cost_fee;//本金
    private String create_time;//缴费时间
    private String area;
    private String room_id;
    /**
     * The parent bill, set through setModel. While it is null, notifyclick updates only this line.
     */
    private NewBillModel model;
    
    public NewDetailBillingModel() {
	}
    
	/**
	 * Used by clone, and fills only these three fields.
	 */
	public NewDetailBillingModel(String charge_name, String id, String total_fee) {
		super();
		this.charge_name = charge_name;
		this.id = id;
		this.total_fee = total_fee;
	}
	
	public String getCharge_name() {
		return charge_name;
	}
	public void setCharge_name(String charge_name) {
		this.charge_name = charge_name;
	}
	public String getLine_c() {
		return line_c;
	}
	public void setLine_c(String line_c) {
		this.line_c = line_c;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getCommunity() {
		return community;
	}
	public void setCommunity(String community) {
		this.community = community;
	}
	public String getLoad_name() {
		return load_name;
	}
	public void setLoad_name(String load_name) {
		this.load_name = load_name;
	}
	public String getUnit_price() {
		return unit_price;
	}
	public void setUnit_price(String unit_price) {
		this.unit_price = unit_price;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMonths() {
		return months;
	}
	public void setMonths(String months) {
		this.months = months;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getCost_fee() {
		return cost_fee;
	}
	public void setCost_fee(String cost_fee) {
		this.cost_fee = cost_fee;
	}
	public String getTotal_fee() {
		return total_fee;
	}
	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}
	public String getDelaying_fee() {
		return delaying_fee;
	}
	public void setDelaying_fee(String delaying_fee) {
		this.delaying_fee = delaying_fee;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getRoom_id() {
		return room_id;
	}
	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}
	public NewBillModel getModel() {
		return model;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	/**
	 * Unlike setChecked, this method also updates the parent. The own flag is set first so the
	 * parent's loop sees the new value. For example, if this is the last unchecked line and it is
	 * clicked to true, the parent finds every line checked and becomes checked.
	 */
	public void notifyclick(boolean checked){
		
		this.checked = checked;
		if(model != null){
			model.mynotify(checked);
		}
	}
	public void setModel(NewBillModel model) {
		this.model = model;
	}
	
	@Override
	public NewDetailBillingModel clone(){
		return new NewDetailBillingModel(charge_name, id, total_fee);
	}
}
