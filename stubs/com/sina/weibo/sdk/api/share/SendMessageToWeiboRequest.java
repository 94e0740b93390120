/*
 * Stand-in for the Sina Weibo share SDK (sign-in/share service, not on Maven Central as a plain
 * jar): shares a single-object message.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {

	public WeiboMessage message;
}
