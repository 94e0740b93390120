/*
 * Stand-in for xUtils 2's HttpRequest (outside library, not on Maven Central): only the request
 * method enum the app passes to HttpUtils.send.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST, PUT, DELETE
	}
}
