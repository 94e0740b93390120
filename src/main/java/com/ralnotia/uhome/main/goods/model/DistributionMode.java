/*
 * Describes one delivery option as strings. Good.setDeliveryInfo fills each one from a JSON object
 * through the inherited setDatas. Seller receives them in lists and reads the fee and id of the
 * first entry only.
 */
package com.ralnotia.uhome.main.goods.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

public class DistributionMode extends BaseModel implements Serializable {
private String id;
private String delivery_name;
/**
 * Seller parses this with Double.parseDouble when the option is first in its list, so that entry
 * needs a numeric string; null or non-numeric text throws there.
 */
private String delivery_fee;
private String delivery_option;//0默认 1上门自取 2送货上门
private String is_default;//是否默认
private String descs;//配送说明
private String show_descs;//商品详情中展示

public String getShow_descs() {
	return show_descs;
}
public void setShow_descs(String show_descs) {
	this.show_descs = show_descs;
}
public String getId() {
	return id;
}
public void setId(String id) {
	this.id = id;
}
public String getDelivery_name() {
	return delivery_name;
}
public void setDelivery_name(String delivery_name) {
	this.delivery_name = delivery_name;
}
public String getDelivery_fee() {
	return delivery_fee;
}
public void setDelivery_fee(String delivery_fee) {
	this.delivery_fee = delivery_fee;
}
public String getDelivery_option() {
	return delivery_option;
}
public void setDelivery_option(String delivery_option) {
	this.delivery_option = delivery_option;
}
public String getIs_default() {
	return is_default;
}
public void setIs_default(String is_default) {
	this.is_default = is_default;
}
public String getDescs() {
	return descs;
}
public void setDescs(String descs) {
	this.descs = descs;
}

}
