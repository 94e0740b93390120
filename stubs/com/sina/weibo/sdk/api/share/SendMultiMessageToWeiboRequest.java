/*
 * Stand-in for the Sina Weibo share SDK (sign-in/share service, not on Maven Central as a plain
 * jar): shares a multi-part message.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {

	public WeiboMultiMessage multiMessage;
}
