/*
 * Shows a shop's description page. onCreate reads "shopid" from the intent, sets the title and
 * back button, then sends a GET for /1.0/shop/<shopid> with pagesize=10. The response is parsed by
 * ParseJsonModelTask into a SellerModel, and its desc_html is loaded into the web view. The start
 * and failure callbacks do nothing, so on error the web view simply stays empty.
 */
package com.ralnotia.uhome.seller;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrelin.frame.utils.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.components.TbWebView;
import com.ralnotia.uhome.main.neighbor.model.ParseJsonModelTask;
import com.ralnotia.uhome.seller.model.SellerModel;
import com.ralnotia.uhome.util.ApplicationSetting;
import com.ralnotia.uhome.util.URLWebApi;

public class SellerDetailActivity extends CommonActivity implements
		View.OnClickListener {

	private static final long serialVersionUID = 1L;

	private TextView tvTopTitle;

	private ImageButton ibtnLeft;
	private TbWebView wvAdvertDetail = null;
	private String shopid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertnotice);

		// Must be read before showShopDetail, which builds the path from it; a missing extra is
		// appended by StringBuilder as the text "null".
		shopid = this.getIntent().getStringExtra("shopid");

		initView();
		initEvent();
		showShopDetail();

	}

	private void initEvent() {

		ibtnLeft.setOnClickListener(this);

	}

	private void initView() {

		wvAdvertDetail = (TbWebView) findViewById(R.id.wvAdvertDetail);
		ibtnLeft = (ImageButton) findViewById(R.id.ibtn_left);
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText("商家详情");

	}

	private void showShopDetail() {

		wvAdvertDetail.setVisibility(View.VISIBLE);
		HttpUtils http = new HttpUtils();

		String path = new StringBuilder().append("/1.0/shop/").append(shopid)
				.toString();

		StringBuilder paramStr = new StringBuilder();
		paramStr.append("pagesize=10");
		URLWebApi urlWebApi = new URLWebApi(this);
		// The query string "pagesize=10" is combined with the shop path by URLWebApi.getParamById.
		String url = urlWebApi.getParamById(path, paramStr.toString());
		LogUtil.e("url", url);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("responseInfo.result.toLowerCase()",
								responseInfo.result.toString());
						String datas = responseInfo.result.toString();

						ParseJsonModelTask task = new ParseJsonModelTask(
								SellerModel.class, 2);
						// The parse result is cast to SellerModel; when it is null the web view is
						// left as it was.
						SellerModel model = (SellerModel) task
								.parseStringValue(datas);

						if (model != null) {

							// ApplicationSetting.API_URL is used as the base URL, so relative
							// links and images in the HTML resolve against it.
							wvAdvertDetail.loadDataWithBaseURL(
									ApplicationSetting.API_URL,
									model.getDesc_html(), "text/html", "utf-8",
									null);

						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Every click finishes the screen; the back button is the only view registered.
		this.finish();
	}

}
