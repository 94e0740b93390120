/*
 * Serializable record of one comment row: ids, names, two texts and a time, all strings with plain
 * accessors. The class stores every field whatever the type, leaving the choice of fields to the
 * reader. With no serialVersionUID declared, the runtime derives one from the class shape.
 */
package com.ralnotia.uhome.main.neighbor.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * One comment of a topic. type "1" is a comment on the topic by userName; any other type is a
 * reply, written by replyUserFullName (replyUserId) to userName, with its text in replyContent.
 */
public class TopicModel extends BaseModel implements Serializable {
	private String comment_id;
	/**
	 * Compared as text by readers, for example "1".equals(getType()), which also stays false when
	 * type is null; this class never branches on it.
	 */
	private String type;
	private String userId;
	private String userName;
	/**
	 * userPublishContent and replyContent are separate fields, so a reader takes the one that
	 * matches type instead of one shared text.
	 */
	private String userPublishContent;
	private String replyUserId;
	private String replyUserFullName;
	private String replyContent;
	/**
	 * Free text with no format or ordering enforced here.
	 */
	private String replytime;

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPublishContent() {
		return userPublishContent;
	}

	public void setUserPublishContent(String userPublishContent) {
		this.userPublishContent = userPublishContent;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getReplyUserFullName() {
		return replyUserFullName;
	}

	public void setReplyUserFullName(String replyUserFullName) {
		this.replyUserFullName = replyUserFullName;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getReplytime() {
		return replytime;
	}

	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}
}
