package com.ralnotia.uhome.util;

/**
 * WebView显示富文本用
 */
public class HTMLUtils {

	private static final String HEAD = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
			+ "<style>img{max-width:100%;height:auto;}</style>";

	/**
	 * 让内容里的图片按屏幕宽度缩放
	 */
	public static String setImageSize(String html) {
		return HEAD + (html == null ? "" : html);
	}
}
