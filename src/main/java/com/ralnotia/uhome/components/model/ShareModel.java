/*
 * A Serializable value object holding a share's title, text and link with plain getters and
 * setters, so it can be placed in an Intent or Bundle.
 */
package com.ralnotia.uhome.components.model;

import java.io.Serializable;

/**
 * 分享内容: 标题、文字和链接
 */
public class ShareModel implements Serializable {

	/**
	 * Fixed, so serialized instances stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String text;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
