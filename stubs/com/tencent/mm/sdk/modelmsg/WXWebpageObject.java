/*
 * Stand-in for the WeChat open SDK (share service, not on Maven Central as a plain jar): a web
 * page to share.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

	public String webpageUrl;
}
