/*
 * Stand-in for xUtils 2's HttpUtils (outside library, not on Maven Central): sends real HTTP
 * requests with HttpURLConnection on a small pool of background threads and reports to the
 * RequestCallBack on the main thread (see HttpHandler).
 */
package com.lidroid.xutils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

	/** Connect and read timeout when none is given, in ms. */
	public static final int DEFAULT_TIMEOUT = 15 * 1000;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				private int count;

				@Override
				public synchronized Thread newThread(Runnable r) {
					Thread t = new Thread(r, "HttpUtils #" + (++count));
					t.setDaemon(true);
					return t;
				}
			});

	/** Connect and read timeout in ms; 0 means no limit. */
	private int timeout;

	public HttpUtils() {
		this(DEFAULT_TIMEOUT);
	}

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/** Accepted; no responses are cached, every request goes to the server. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiryMs) {
		// xUtils 2 keeps the text of GET answers for this many milliseconds and answers repeats of
		// the same request from that cache.
		return this;
	}

	/** Accepted; no responses are cached, every request goes to the server. */
	public HttpUtils configHttpCacheSize(int size) {
		return this;
	}

	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url,
			RequestCallBack<String> callBack) {
		return send(method, url, null, callBack);
	}

	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url,
			RequestParams params, RequestCallBack<String> callBack) {
		HttpHandler<String> handler = new HttpHandler<String>(method, url, params, timeout, callBack);
		EXECUTOR.execute(handler);
		return handler;
	}
}
