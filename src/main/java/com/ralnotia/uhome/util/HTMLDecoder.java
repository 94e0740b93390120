package com.ralnotia.uhome.util;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 服务器返回的转义HTML的还原与显示处理
 */
public class HTMLDecoder {

	/**
	 * 还原HTML实体（&amp;lt; &amp;amp; &amp;#39; …）
	 */
	public static String decode(String html) {
		if (html == null) {
			return "";
		}
		return StringEscapeUtils.unescapeHtml(html);
	}

	/**
	 * 图片宽度不超过屏幕
	 */
	public static String setImageSize(String html) {
		return HTMLUtils.setImageSize(html);
	}
}
