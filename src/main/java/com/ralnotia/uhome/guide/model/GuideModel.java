/*
 * Serializable record of one notice, so it can be written as a serialized object along with its
 * id, title, HTML content, image address and time.
 */
package com.ralnotia.uhome.guide.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 公告
 */
public class GuideModel extends BaseModel implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes objects serialized earlier
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every field starts as "", so getters return text rather than null until a setter passes
	 * null.
	 */
	private String id = "";
	private String title = "";
	private String content = "";// HTML内容
	private String image = "";// 图片地址
	private String create_time = "";// 发布时间

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
