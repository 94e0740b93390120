/*
 * Holds one review's author portrait, name, score, text and pictures. Only the picture list has
 * logic: setPicList parses JSON array text into it.
 */
package com.ralnotia.uhome.main.goods.model;

import com.renrelin.frame.models.BaseModel;
import com.renrelin.frame.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One review of a good (/1.0/goodsReview, goods_reviews). picList is built from the JSON array
 * of picture URLs and is never null.
 */
public class GoodUserComment extends BaseModel {
private String customer_portrait;//用户头像
private String customer_name;
private String total_score;//评分
private String content;
private ArrayList<String> picList = new ArrayList<String>();

public String getCustomer_portrait() {
	return customer_portrait;
}
public void setCustomer_portrait(String customer_portrait) {
	this.customer_portrait = customer_portrait;
}
public String getCustomer_name() {
	return customer_name;
}
public void setCustomer_name(String customer_name) {
	this.customer_name = customer_name;
}
public String getTotal_score() {
	return total_score;
}
public void setTotal_score(String total_score) {
	this.total_score = total_score;
}
public String getContent() {
	return content;
}
public void setContent(String content) {
	this.content = content;
}
public ArrayList<String> getPicList() {
	return picList;
}
/**
 * Replaces the list with the URLs of the JSON array text. "null" or malformed text leaves it
 * empty.
 */
public void setPicList(String pics) {
	// A fresh list is made first, so old pictures are dropped even on empty or bad input. A list
	// handed out earlier by getPicList is left unchanged.
	picList = new ArrayList<String>();
	// These inputs return without parsing and leave the list at size 0.
	if (pics == null || pics.equals("null") || pics.equals("[]")) {
		return;
	}
	try {
		JSONArray array = new JSONArray(pics);
		for (int i = 0; i < array.length(); i++) {
			// optString turns each element into text, so ["a.jpg","b.jpg"] yields two entries and
			// non-string elements also end up as strings.
			picList.add(array.optString(i));
		}
	} catch (JSONException e) {
		// The constructor throws before any add, so the list stays empty and only the log records
		// the failure.
		LogUtil.e("评论图片", e.getMessage());
	}
}

}
