/*
 * Holds a notice's title, author, content and three time strings, all passed through unchanged by
 * plain accessors.
 */
package com.ralnotia.uhome.main.home.model;

import com.renrelin.frame.models.BaseModel;

/**
 * A notice read in full by NoticeInfoActivity. content is HTML; a missing value arrives as the
 * text "null".
 */
public class NoticeModel extends BaseModel {
	private String title;
	private String author;
	/**
	 * No conversion happens here, so code that renders this HTML has to handle absent values
	 * itself.
	 */
	private String content;
	private String create_time;//发布时间
	/**
	 * start_time and end_time bound the validity period. Both are free text, and no format or
	 * order between them is checked here.
	 */
	private String start_time;//有效期开始
	private String end_time;//有效期结束

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
}
