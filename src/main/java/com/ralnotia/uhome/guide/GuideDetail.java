/*
 * Shows one GuideModel passed as a serializable "model" intent extra. Its title goes in the top
 * bar, its content is shown as HTML in a WebView after HTMLDecoder.setImageSize, and its image is
 * loaded with Glide.
 */
package com.ralnotia.uhome.guide;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.guide.model.GuideModel;
import com.ralnotia.uhome.util.HTMLDecoder;

/**
 *  公告详情
 */
public class GuideDetail extends CommonActivity {

	private LinearLayout parent_view;
	private WebView guidetal_webview;
	private GuideModel guidemodel;
	private ImageView guid_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidedetail);
		guidemodel = (GuideModel) getIntent().getSerializableExtra("model");
		findtop(guidemodel.getTitle());
		initViews();
	}

	private void initViews() {
		parent_view = (LinearLayout) findViewById(R.id.parent_view);
		guidetal_webview = (WebView) findViewById(R.id.guidetal_webview);
		guid_image = (ImageView) findViewById(R.id.guid_image);
		guidetal_webview.loadDataWithBaseURL(null, HTMLDecoder.setImageSize(guidemodel.getContent()), "text/html", "utf-8", null);
		String url = guidemodel.getImage();
		if(!url.startsWith("http://")&&!url.startsWith("https://")){
			url = "http://"+url;
		}
		Glide.with(mcontext).load(url).fitCenter().into(guid_image);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (guidetal_webview != null) {
			// The WebView is detached from its parent before destroy so the layout no longer holds
			// it.
			parent_view.removeView(guidetal_webview);
			guidetal_webview.removeAllViews();
			guidetal_webview.destroy();
		}
	}

}
