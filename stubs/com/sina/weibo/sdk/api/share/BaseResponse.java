/*
 * Stand-in for the Sina Weibo share SDK (sign-in/share service, not on Maven Central as a plain
 * jar): the Weibo client's answer to a request (errCode from WBConstants.ErrorCode).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String errMsg;
}
