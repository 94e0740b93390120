/*
 * Non-instantiable holder of a static HttpUtils and a HttpToast method whose body is empty.
 */
package com.ralnotia.uhome.util;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;

public class HttpErronMessage {
	private HttpErronMessage() {
	}

	private static HttpUtils http = new HttpUtils();

	public static void HttpToast(String error, Context mContext) {
	}

}
