/*
 * Shows advert, check-in, shop-notice or inline HTML content in a TbWebView, chosen by the "type"
 * intent extra each time the screen resumes. Link types load the given URL with customer_id and a
 * seconds timestamp appended, type "2" fetches a notice by id and renders its title and rich-text
 * body, and any other type renders the decoded "content" extra. Pages call back through the
 * "jsObj" bridge to ask for login, open a product or shop, or show an alert.
 */
package com.ralnotia.uhome.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.renrelin.frame.utils.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.components.CustomAlertView;
import com.ralnotia.uhome.components.TbWebView;
import com.ralnotia.uhome.main.goods.GoodDetailActivity;
import com.ralnotia.uhome.main.neighbor.model.ParseJsonModelTask;
import com.ralnotia.uhome.seller.SellerInfoActivity;
import com.ralnotia.uhome.seller.model.SellerNotice;
import com.ralnotia.uhome.util.ApplicationSetting;
import com.ralnotia.uhome.util.HTMLDecoder;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;

public class HomeAdvertActivity extends CommonActivity {

	/**
	 * Values of the "type" extra that initData branches on.
	 */
	private static String ADVERT_LINK_TYPE = "0";
	private static String SIGN = "签到";
	private static int WEB_TYPE = 2;
	private static String NOTICE_HTML_TYPE = "2";
	private static String ORDER_WEB_TYPE = "3";
	private TbWebView wvAdvertDetail = null;
	private String type = "0";
	private String link = "";

	private String content = "";
	private URLWebApi webApi;
	/**
	 * Set to true when the page calls Login and reset on every initData.
	 */
	private Boolean isClose = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertnotice);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate reloads the page whenever the screen comes back to
		// the foreground, such as after returning from LoginActivity.
		initData();
	}

	private void initData() {
		isClose = false;
		Intent intent = getIntent();
		// The extra is required: without it type is null and the equals calls below throw.
		type = intent.getStringExtra("type");
			  // Re-registered on every resume under "jsObj", the name page scripts use to reach
			  // the methods built in getHtmlObject.
			  wvAdvertDetail.addJavascriptInterface(getHtmlObject(), "jsObj");
		if (type.equals(ADVERT_LINK_TYPE)) {
			top_title.setText("广告信息");
			link = intent.getStringExtra("link");
			// With community id 7 and time 1234567890 s this appends
			// "?customer_id=7&ve=1234567890"; the id is "0" when none is stored.
			link +=  "?customer_id=" + new UserPreferences(mcontext).loadCommunity_id("0") + "&ve=" + System.currentTimeMillis()/1000;
			wvAdvertDetail.loadUrl(link);
		}
		else if (type.equals(NOTICE_HTML_TYPE)) {
			   String noticeid = intent.getStringExtra("noticeid");
				showNoticeDetail(noticeid);
		} else if (type.equals(SIGN)) {
			   top_title.setText(SIGN);
//			   显示签到
			   link = intent.getStringExtra("link");
			   link +=  "?customer_id=" + new UserPreferences(mcontext).loadCommunity_id("0") + "&ve=" + System.currentTimeMillis()/1000;
			   wvAdvertDetail.loadUrl(link);
		} else {
			top_title.setText("广告信息");
			content = intent.getStringExtra("content");

			// The extra goes through HTMLDecoder.decode before loading; no base URL is given, so
			// only absolute links in it resolve.
			wvAdvertDetail.loadData(HTMLDecoder.decode(content),
					"text/html;charset=UTF-8", "utf-8");
		}
	}

	private void initView() {
		findtop("");
		wvAdvertDetail = (TbWebView) findViewById(R.id.wvAdvertDetail);
		webApi = new URLWebApi(this);


	}

	private void showNoticeDetail(String noticeid) {

		wvAdvertDetail.setVisibility(View.VISIBLE);
		HttpUtils http = new HttpUtils();

		StringBuilder sb = new StringBuilder();
		sb.append("/1.0/advert/shopNotice?id=");
		sb.append(noticeid);
		// For id 15 the path is "/1.0/advert/shopNotice?id=15"; webApi.getParam turns it into the
		// URL actually requested.
		String url = webApi.getParam(sb.toString());
		LogUtil.e("url", url);
		http.send(HttpRequest.HttpMethod.GET,
				url, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				Log.i("responseInfo.result.toLowerCase()",
						responseInfo.result.toString());
				String result = responseInfo.result.toString();
				ParseJsonModelTask task = new ParseJsonModelTask(
						SellerNotice.class, 2);

				SellerNotice notice = (SellerNotice) task
						.parseStringValue(result);

				// The title bar starts empty from findtop("") and takes the notice title here.
				top_title.setText(notice.getTitle());
				String noticecontent = notice.getContent();// 富文本格式
				if (noticecontent != null) {
					// The API base URL lets relative image and link paths in the rich text resolve
					// against the server; a null body leaves the page blank.
					wvAdvertDetail.loadDataWithBaseURL(
							ApplicationSetting.API_URL,
							noticecontent, "text/html", "utf-8", null);
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	private Object getHtmlObject(){
		Object insertObj = new Object(){

				@JavascriptInterface
				public void Login(){
					isClose = true;
				// the bridge calls on its own thread; dialogs are built on the UI thread
				runOnUiThread(new Runnable() { public void run() {
				    Dialog dialogLogin = CustomAlertView.showAlertView(HomeAdvertActivity.this, getResources().getString(R.string.tip_messgae),
							getResources().getString(R.string.unlogin),
							getResources().getString(R.string.sure_msg),
							new CustomAlertView.OnAlertViewClickListener() {
								@Override
								public void OnAlertViewClick() {
									Intent loginIntent = new Intent(HomeAdvertActivity.this,LoginActivity.class);
									startActivity(loginIntent);
								}
							},
							null, null, true);
				   dialogLogin.setOnKeyListener(new Dialog.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Back on the login prompt closes this screen too; returning false
							// still lets the dialog handle the key itself.
							if (keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0) {
								finish();
							}
							return false;
						}
					});
				}});
				}

			@JavascriptInterface
			public void IntentGoods(String param){
//				跳转到商品详情界面
				if(!param.equals("")){
					// Reached only for a non-empty id; the product detail opens and this screen
					// finishes, so back does not come back here.
					Intent intent = new Intent(HomeAdvertActivity.this, GoodDetailActivity.class);
					intent.putExtra("goodid", param);
					startActivity(intent);
					finish();
				}
			}

			@JavascriptInterface
			public void IntentShop(String param){
//				跳转到商家详情页面
				if(!param.equals("")){
					Intent intent = new Intent(HomeAdvertActivity.this, SellerInfoActivity.class);
					intent.putExtra("id", param);
					startActivity(intent);
					finish();
				}

			}

			@JavascriptInterface
			public void Alert(final String param){
				// Built on the UI thread like the login prompt; the button listener is empty, so
				// the only effect is showing the page's message text.
				runOnUiThread(new Runnable() { public void run() {
				CustomAlertView.showAlertView(HomeAdvertActivity.this,
						getResources().getString(R.string.tip_messgae),
						param,
						getResources().getString(R.string.sure_msg),
						new CustomAlertView.OnAlertViewClickListener() {
							@Override
							public void OnAlertViewClick() {

							}

						},null, null, true);
				}});
			}
		};
		return insertObj;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
