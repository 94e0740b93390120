/*
 * Pair of strings, key and value, each null until its setter runs, with no other behavior.
 */
package com.ralnotia.uhome.main.goods.model;

import com.renrelin.frame.models.BaseModel;

/**
 * One product parameter of a good, a name (key) and its value.
 */
public class GoodDataModel extends BaseModel {
private String key;
private String value;

public String getKey() {
	return key;
}
public void setKey(String key) {
	this.key = key;
}
public String getValue() {
	return value;
}
public void setValue(String value) {
	this.value = value;
}

}
