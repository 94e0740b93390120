/*
 * Stand-in for the QQ open SDK (Tencent sign-in/share service, not on Maven Central as a plain
 * jar). Answers as a phone without the QQ client: each share is answered on the main thread with
 * onError "您还未安装QQ客户端"; no QQ screen is started, so no activity result is ever one of its answers.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

	/** UiError code: the QQ client is not on this phone. */
	public static final int ERROR_NOT_INSTALLED = -1;

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * The activity and params are ignored: the real SDK passes them to the QQ client, but here
	 * every share fails the same way.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	/** Hands a QQ screen's result to the listener; false, as no QQ screen is ever started. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		return false;
	}

	private void notInstalled(final IUiListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(ERROR_NOT_INSTALLED, "您还未安装QQ客户端", "appId " + appId));
			}
		});
	}
}
