/*
 * Holds one topic post: plain string fields for the post and its owner, plus an image list and a
 * comment list built from JSON array strings. Those two setters each start a fresh list and fill
 * it from the parsed array, so their getters return null until the setter runs. Counts and ids are
 * kept as strings and never parsed here.
 */
package com.ralnotia.uhome.main.neighbor.model;

import com.renrelin.frame.models.BaseModel;
import com.renrelin.frame.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CommunityTopic extends BaseModel implements Serializable {
	private String id;
	private String createDate;
	private String ownername;
	private String ownerAlias;//用户别名
	private String userId;
	private String ownertopicontent;
	private String ownerPhoto;
	private String ownerTitle;
	/**
	 * Filled by setImages, with one string per array element.
	 */
	private ArrayList<String> images;
	/**
	 * Filled by setCommentLists, with one TopicModel per array object.
	 */
	private ArrayList<TopicModel> commentLists;
	private String commentNum;
	private String praiseNum;
	private String categroy_id;
	private String community_id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	/**
	 * The argument must not be null, and only the exact text "[]" skips parsing. optString turns
	 * each element into text, so ["a.jpg", 5] yields "a.jpg" and "5". A malformed string is
	 * logged, and the list keeps whatever was read before the error.
	 */
	public void setImages(String simages) {
		this.images = new ArrayList<String>();
		boolean isNull = simages.equals("[]");
		try {
			if (!isNull) {
				JSONArray arrayCount = new JSONArray(simages);
				for (int i = 0; i < arrayCount.length(); i++) {
					String imageurl = arrayCount.optString(i);
					images.add(imageurl);
				}
			}
		} catch (JSONException e) {
			LogUtil.e("图片连接", e.getMessage());
		}
	}

	public String getOwnertopicontent() {
		return ownertopicontent;
	}

	public void setOwnertopicontent(String ownertopicontent) {
		this.ownertopicontent = ownertopicontent;
	}

	public String getOwnername() {
		return ownername;
	}

	public void setOwnername(String ownername) {
		this.ownername = ownername;
	}

	public String getOwnerAlias() {
		return ownerAlias;
	}

	public void setOwnerAlias(String ownerAlias) {
		this.ownerAlias = ownerAlias;
	}

	public String getOwnerPhoto() {
		return ownerPhoto;
	}

	public void setOwnerPhoto(String ownerPhoto) {
		this.ownerPhoto = ownerPhoto;
	}

	public String getOwnerTitle() {
		return ownerTitle;
	}

	public void setOwnerTitle(String ownerTitle) {
		this.ownerTitle = ownerTitle;
	}

	public ArrayList<TopicModel> getCommentLists() {
		return commentLists;
	}

	/**
	 * Each array element must be a JSON object, because getJSONObject throws otherwise. The loop
	 * then stops, logs the error and keeps the TopicModel items already added.
	 */
	public void setCommentLists(String comments) {
		this.commentLists = new ArrayList<TopicModel>();
		boolean isNull = comments.equals("[]");
		try {
			if (!isNull) {
				JSONArray arrayCategroyLists = new JSONArray(comments);
				for (int i = 0; i < arrayCategroyLists.length(); i++) {
					TopicModel topic = new TopicModel();
					topic.setDatas(arrayCategroyLists.getJSONObject(i));
					commentLists.add(topic);
				}
			}
		} catch (JSONException e) {
			LogUtil.e("话题", e.getMessage());
		}
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getCategroy_id() {
		return categroy_id;
	}

	public void setCategroy_id(String categroy_id) {
		this.categroy_id = categroy_id;
	}

	public String getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
