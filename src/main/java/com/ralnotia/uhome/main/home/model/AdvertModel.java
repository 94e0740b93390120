/*
 * Holds three strings for one advert: the image address, the link and the title. Each has a plain
 * getter and setter and is null until set.
 */
package com.ralnotia.uhome.main.home.model;

import com.renrelin.frame.models.BaseModel;

/**
 * One banner of the home carousel (/1.0/advert/indexOne). AutoScrollView shows ad_img and opens
 * ad_link with adv_title as the page title.
 */
public class AdvertModel extends BaseModel {
	private String ad_img;//图片地址
	private String ad_link;//跳转链接
	private String adv_title;//广告标题

	public String getAd_img() {
		return ad_img;
	}
	public void setAd_img(String ad_img) {
		this.ad_img = ad_img;
	}
	public String getAd_link() {
		return ad_link;
	}
	public void setAd_link(String ad_link) {
		this.ad_link = ad_link;
	}
	public String getAdv_title() {
		return adv_title;
	}
	public void setAdv_title(String adv_title) {
		this.adv_title = adv_title;
	}
}
