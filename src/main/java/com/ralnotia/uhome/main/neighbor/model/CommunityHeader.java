/*
 * Holds a community's header data: its name, a topic count, and two lists built from JSON array
 * strings. Each list setter replaces its list with a new one. It then turns every array element
 * into a model object through setDatas. A getter therefore returns null until its setter has run.
 */
package com.ralnotia.uhome.main.neighbor.model;

import com.renrelin.frame.models.BaseModel;
import com.renrelin.frame.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CommunityHeader extends BaseModel implements Serializable {
	private String community_name;
	private String topic_count;
	private ArrayList<CommunityFreshNews> freshNewslists; // 新闻列表
	private ArrayList<CommunityTopicType> categoryLists; // 话题列表

	public String getCommunity_name() {
		return community_name;
	}

	public void setCommunity_name(String community_name) {
		this.community_name = community_name;
	}

	public String getTopic_count() {
		return topic_count;
	}

	public void setTopic_count(String topic_count) {
		this.topic_count = topic_count;
	}

	public ArrayList<CommunityFreshNews> getFreshNewslists() {
		return freshNewslists;
	}

	/**
	 * The argument must not be null, since equals is called on it. Only the exact text "[]" skips
	 * parsing. A parse error is logged, and the list keeps the items added before the error.
	 */
	public void setFreshNewslists(String sfreshNewslists) {
		this.freshNewslists = new ArrayList<CommunityFreshNews>();
		boolean isNull = sfreshNewslists.equals("[]");
		try {
			if (!isNull) {
				JSONArray arrayNewSlists = new JSONArray(sfreshNewslists);
				for (int i = 0; i < arrayNewSlists.length(); i++) {
					CommunityFreshNews freshnews = new CommunityFreshNews();
					freshnews.setDatas(arrayNewSlists.getJSONObject(i));
					freshNewslists.add(freshnews);
				}
			}
		} catch (JSONException e) {
			LogUtil.e("社区公告", e.getMessage());
		}
	}

	public ArrayList<CommunityTopicType> getCategoryLists() {
		return categoryLists;
	}

	/**
	 * Follows the same steps as setFreshNewslists but builds CommunityTopicType items, so an input
	 * of "[{...},{...}]" ends with two entries.
	 */
	public void setCategoryLists(String scategoryLists) {
		this.categoryLists = new ArrayList<CommunityTopicType>();
		boolean isNull = scategoryLists.equals("[]");
		try {
			if (!isNull) {
				JSONArray arrayCategroyLists = new JSONArray(scategoryLists);
				for (int i = 0; i < arrayCategroyLists.length(); i++) {
					CommunityTopicType topicType = new CommunityTopicType();
					topicType.setDatas(arrayCategroyLists.getJSONObject(i));
					categoryLists.add(topicType);
				}
			}
		} catch (JSONException e) {
			LogUtil.e("话题", e.getMessage());
		}
	}

}
