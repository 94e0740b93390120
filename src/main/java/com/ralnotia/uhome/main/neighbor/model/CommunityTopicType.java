/*
 * Serializable id and name of a topic category. Both are strings, null until set. With no
 * serialVersionUID declared, the runtime derives one from the class shape.
 */
package com.ralnotia.uhome.main.neighbor.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * A topic category of the community (/1.0/topicCategory, obj.categoryLists).
 */
public class CommunityTopicType extends BaseModel implements Serializable {
	private String id;
	private String name;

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
