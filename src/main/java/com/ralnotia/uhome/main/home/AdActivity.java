/*
 * Shows a web page inside the app. onCreate reads the title and url extras, sets up the WebView,
 * then loads the url. The back key walks back through page history before leaving, and onDestroy
 * detaches and destroys the WebView.
 */
package com.ralnotia.uhome.main.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;

/**
 * 广告链接（应用内浏览）
 */
public class AdActivity extends CommonActivity {

	private WebView wvAd;
	private ProgressBar pbAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		String title = getIntent().getStringExtra("title");
		// Without a title extra the bar shows the fixed default text.
		findtop(title == null ? "广告信息" : title);
		initViews();
		String url = getIntent().getStringExtra("url");
		// With no url extra nothing is loaded and the page stays blank.
		if (url != null) {
			wvAd.loadUrl(url);
		}
	}

	private void initViews() {
		pbAd = (ProgressBar) findViewById(R.id.pb_ad);
		wvAd = (WebView) findViewById(R.id.wv_ad);
		wvAd.getSettings().setJavaScriptEnabled(true);
		wvAd.getSettings().setDomStorageEnabled(true);
		// 链接在本页内打开
		wvAd.setWebViewClient(new WebViewClient());
		wvAd.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pbAd.setProgress(newProgress);
				// The bar hides once progress reaches 100 and shows again when a later page starts
				// loading below that.
				pbAd.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the previous page while there is one. On the first page it falls through
		// to the normal key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && wvAd.canGoBack()) {
			wvAd.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((ViewGroup) wvAd.getParent()).removeView(wvAd);
		wvAd.destroy();
	}
}
