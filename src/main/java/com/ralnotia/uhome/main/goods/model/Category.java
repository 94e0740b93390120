/*
 * Id and name pair for a category. The no-argument constructor leaves both null for later setters,
 * while the two-argument one sets both at once.
 */
package com.ralnotia.uhome.main.goods.model;

import com.renrelin.frame.models.BaseModel;

/**
 * A goods or shop category. Lists put the "全部" entry, id "0", first with the two-argument
 * constructor.
 */
public class Category extends BaseModel {
private String id;
private String name;

public Category() {
}
public Category(String id, String name) {
	this.id = id;
	this.name = name;
}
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

}
