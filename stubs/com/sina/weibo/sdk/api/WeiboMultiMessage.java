/*
 * Stand-in for the Sina Weibo share SDK (sign-in/share service, not on Maven Central as a plain
 * jar): a multi-part message.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public WebpageObject mediaObject;
}
