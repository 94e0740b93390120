/*
 * Stand-in for xUtils 2's RequestCallBack (outside library, not on Maven Central): the callbacks
 * of one HttpUtils request, all called on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** The request has left the queue and is about to be sent. */
	public void onStart() {
	}

	/** Progress of the request body being sent: current of total bytes. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	/** A 2xx answer; result holds the body. */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** A non-2xx answer (code = HTTP status) or a network failure (code 0). */
	public abstract void onFailure(HttpException error, String msg);
}
