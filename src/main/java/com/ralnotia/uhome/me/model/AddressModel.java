/*
 * Serializable shipping address: receiver, phone, postcode, province, city, county, detail line
 * and a default flag, all kept as strings. Every field is null until set, and no accessor
 * validates or formats its value.
 */
package com.ralnotia.uhome.me.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 收货地址，由 setDatas 按 JSON 键填充。
 */
public class AddressModel extends BaseModel implements Serializable {
	/**
	 * Fixed serialization version id; changing it breaks reading of objects serialized before the
	 * change.
	 */
	private static final long serialVersionUID = 1L;
	private String id;// 地址id
	private String receiver;// 收货人
	private String receiver_mobile;// 收货人手机号
	private String receiver_code;// 邮政编码
	private String address_province;// 省
	private String address_city;// 市
	/**
	 * Because the county may be absent, code that joins province, city, county and detail has to
	 * skip a null or empty county.
	 */
	private String address_county;// 区县，可为空
	private String address_detail;// 详细地址
	/**
	 * This is a string, not a boolean, so checks compare text; for example
	 * "1".equals(getIs_default()) also stays false when the field is null.
	 */
	private String is_default;// 是否默认地址，1是 0否

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiver_mobile() {
		return receiver_mobile;
	}

	public void setReceiver_mobile(String receiver_mobile) {
		this.receiver_mobile = receiver_mobile;
	}

	public String getReceiver_code() {
		return receiver_code;
	}

	public void setReceiver_code(String receiver_code) {
		this.receiver_code = receiver_code;
	}

	public String getAddress_province() {
		return address_province;
	}

	public void setAddress_province(String address_province) {
		this.address_province = address_province;
	}

	public String getAddress_city() {
		return address_city;
	}

	public void setAddress_city(String address_city) {
		this.address_city = address_city;
	}

	public String getAddress_county() {
		return address_county;
	}

	public void setAddress_county(String address_county) {
		this.address_county = address_county;
	}

	public String getAddress_detail() {
		return address_detail;
	}

	public void setAddress_detail(String address_detail) {
		this.address_detail = address_detail;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}
}
