/*
 * Holds a shop's id, name, logo image address and score, all as strings passed through unchanged
 * by plain accessors.
 */
package com.ralnotia.uhome.main.goods.model;

import com.renrelin.frame.models.BaseModel;

/**
 * A shop of the nearby list (/1.0/shop, ShopList). score is the rating as a numeric string.
 */
public class Commercialtenant extends BaseModel {
private String id;
private String name;
private String logoImgUrl;//商家图标
/**
 * Kept as a String, so any numeric use must parse it first and cope with null or non-numeric text.
 */
private String score;//商家评分

public String getId() {
	return id;
}
public void setId(String id) {
	this.id = id;
}
public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
}
public String getLogoImgUrl() {
	return logoImgUrl;
}
public void setLogoImgUrl(String logoImgUrl) {
	this.logoImgUrl = logoImgUrl;
}
public String getScore() {
	return score;
}
public void setScore(String score) {
	this.score = score;
}

}
