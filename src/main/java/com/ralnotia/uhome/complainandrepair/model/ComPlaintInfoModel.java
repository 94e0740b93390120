/*
 * Holds one complaint or repair work order's details as plain strings, which the rest of the app
 * reads and fills through getter and setter pairs. No accessor converts or checks anything, so
 * codes such as state and pay_state and the three ratings stay text and must be compared as
 * strings. Any field left unset reads as null.
 */
package com.ralnotia.uhome.complainandrepair.model;

import com.renrelin.frame.models.BaseModel;

public class ComPlaintInfoModel extends BaseModel {
    private String customer_id;// id
    private String customer_tel;// 手机号
    private String appointment_time;// 预约时间
    private String complain_repairs_id;// 工单id
    private String complain_address;// 地址
    private String complain_content;// 描述
    /**
     * model, sn and images are kept as raw strings; nothing here parses them into codes or splits
     * images into separate paths.
     */
    private String model;
    private String sn;
    private String images;
    /**
     * Like the three ratings below, this is kept as the string received, with no range or format
     * check, so "5", "" and null are all accepted.
     */
    private String pay_state;// 是否需要缴费
    private String service_efficiency;// 服务效率
    private String service_attitude;// 服务态度
    private String professional_level;// 专业水平
    /**
     * Not mapped to display text here; any screen that shows it has to translate the code itself.
     */
    private String state;// 状态码
    private String final_evaluate_note;// 评论内容

    /**
     * Each setter stores the reference it is given and each getter returns it unchanged, so
     * setting a field to null clears it.
     */
    public String getFinal_evaluate_note() {
        return final_evaluate_note;
    }

    public void setFinal_evaluate_note(String final_evaluate_note) {
        this.final_evaluate_note = final_evaluate_note;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getProfessional_level() {
        return professional_level;
    }

    public void setProfessional_level(String professional_level) {
        this.professional_level = professional_level;
    }

    public String getService_attitude() {
        return service_attitude;
    }

    public void setService_attitude(String service_attitude) {
        this.service_attitude = service_attitude;
    }

    public String getService_efficiency() {
        return service_efficiency;
    }

    public void setService_efficiency(String service_efficiency) {
        this.service_efficiency = service_efficiency;
    }

    public String getPay_state() {
        return pay_state;
    }

    public void setPay_state(String pay_state) {
        this.pay_state = pay_state;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getCustomer_tel() {
        return customer_tel;
    }

    public void setCustomer_tel(String customer_tel) {
        this.customer_tel = customer_tel;
    }

    public String getAppointment_time() {
        return appointment_time;
    }

    public void setAppointment_time(String appointment_time) {
        this.appointment_time = appointment_time;
    }

    public String getComplain_repairs_id() {
        return complain_repairs_id;
    }

    public void setComplain_repairs_id(String complain_repairs_id) {
        this.complain_repairs_id = complain_repairs_id;
    }

    public String getComplain_address() {
        return complain_address;
    }

    public void setComplain_address(String complain_address) {
        this.complain_address = complain_address;
    }

    public String getComplain_content() {
        return complain_content;
    }

    public void setComplain_content(String complain_content) {
        this.complain_content = complain_content;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

}
