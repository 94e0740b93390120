/*
 * A WebView with JavaScript and DOM storage turned on and UTF-8 as the default text encoding. Its
 * WebViewClient keeps http and https navigation inside the view and sends every other scheme to
 * the system as an ACTION_VIEW intent.
 */
package com.ralnotia.uhome.components;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 应用内网页. 自己打开 JavaScript(页面通过 addJavascriptInterface 的 jsObj 回调应用),
 * 网页链接在本控件内打开, tel:/mailto: 等交给系统处理.
 */
public class TbWebView extends WebView {

	public TbWebView(Context context) {
		this(context, null);
	}

	public TbWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		setWebChromeClient(new WebChromeClient());
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the page itself.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					return false;
				}
				try {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
		});
	}
}
