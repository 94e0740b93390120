/*
 * Stand-in for the WeChat open SDK (share service, not on Maven Central as a plain jar). Answers
 * as a phone without the WeChat client: not installed, and nothing is sent.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import android.content.Context;

public class WXAPIFactory {

	/**
	 * Context, appId and checkSignature are ignored here, unlike the real factory.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return id != null;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				return false;
			}
		};
	}
}
