/*
 * Data holder for one community entry, an id and a community name, loaded through BaseModel.
 */
package com.ralnotia.uhome.citylist.model;

import com.renrelin.frame.models.BaseModel;

/**
 * A selectable community (/1.0/initialCommunity/region, list).
 */
public class CommunityProject extends BaseModel {
	private String id;
	private String communityname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCommunityname() {
		return communityname;
	}

	public void setCommunityname(String communityname) {
		this.communityname = communityname;
	}
}
