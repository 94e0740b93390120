/*
 * Shows one notice, fetched by the "id" extra of the launching intent. onCreate binds the views
 * and calls initData only when an id is present. initData requests the notice and fills the body,
 * title, author, publish time and validity period from the first element of the returned JSON
 * array. The loading dialog is shown before the request and dismissed in both callbacks. The
 * request handle is kept so that onDestroy can cancel it before the WebView is detached and
 * destroyed.
 */
package com.ralnotia.uhome.main.home;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.main.home.model.NoticeModel;
import com.ralnotia.uhome.util.HTMLUtils;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;

import org.json.JSONArray;
import org.json.JSONException;

public class NoticeInfoActivity extends CommonActivity {
	private RelativeLayout contain_rel;
	private WebView wbInfo;
	private String id;
	private TextView tvName, tvTitleText, tvBtwTime, tvTime;
	private Dialog dialog;
	private HttpHandler<String> httphandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticeinfo);
		findtop("详情");
		
		initViews();
		// Without an id no request is made, and the screen keeps its empty layout.
		id = getIntent().getStringExtra("id");
		if(id!=null)
			initData();
	}
	
	private void initViews() {
		dialog=Tool.createLoadingDialogCanCancle(this);
		contain_rel = (RelativeLayout) findViewById(R.id.contain_rel);
		wbInfo = (WebView) findViewById(R.id.wb_info);
		// JavaScript is enabled so that scripts inside the loaded rich-text body can run.
		wbInfo.getSettings().setJavaScriptEnabled(true);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvTitleText = (TextView) findViewById(R.id.tv_title_text);
		tvBtwTime= (TextView) findViewById(R.id.tv_btw_time);
		tvTime = (TextView) findViewById(R.id.tv_time);
	}
	
	private void initData() {
		HttpUtils http = new HttpUtils();
		// The notice id is appended to the path, and URLWebApi.get turns the path into the URL
		// that is sent.
		String url = "/1.0/freshNews/"+id;
		url = new URLWebApi(this).get(url);
		 dialog.show();
		httphandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				 dialog.dismiss();
				try {
					String result = responseInfo.result.toString();
					JSONArray jsonArray = new JSONArray(result);
					NoticeModel model = new NoticeModel();
					// Only the first array element is used. An empty array or non-array text
					// throws JSONException, which is shown as a toast.
					model.setDatas(jsonArray.getJSONObject(0));
					if (model != null) {
						// The body goes through HTMLUtils.setImageSize and is loaded with a null
						// base URL; an empty or null body leaves the WebView blank.
						if (!"".equals(model.getContent())&&model.getContent()!=null)
							wbInfo.loadDataWithBaseURL(null, HTMLUtils.setImageSize(model.getContent()), "text/html", "utf-8", null);// 加载富文本
						if (!"".equals(model.getTitle())&&model.getTitle()!=null)
							tvTitleText.setText(model.getTitle());
						// The text "null" counts as missing, just like null or "", and shows the
						// anonymous label instead.
						if ("".equals(model.getAuthor())||model.getAuthor()==null||model.getAuthor().equals("null"))
							tvName.setText("匿名");
						else
							tvName.setText(model.getAuthor());
						if (!"".equals(model.getCreate_time())&&model.getCreate_time()!=null)
							tvTime.setText(getResources().getString(
									R.string.home_notice_publictime)
									+ model.getCreate_time());
						// The period line appears only when both start and end are non-empty and
						// not the text "null"; if either is missing, the whole line is hidden.
						if (model.getStart_time()!=null&&!model.getStart_time().equals("null")&&!model.getStart_time().equals("")
								&& null!=model.getEnd_time()&&!model.getEnd_time().equals("null")&&!model.getEnd_time().equals(""))
							tvBtwTime.setText(getResources().getString(R.string.home_notice_canusertime)
									+ model.getStart_time()
									+ getResources().getString(R.string.zhi)
									+ model.getEnd_time());
						else
							tvBtwTime.setVisibility(View.GONE);												
					}
				} catch (JSONException e) {
					ToastUtils.showShort(mcontext,e.getMessage());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				 // The toast text is chosen from the HTTP exception code.
				 ToastUtils.HttpToast(error.getExceptionCode(), mcontext,0);
			}
		});

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A reply that comes after this would reach a closed window.
		if (httphandler != null) {
			httphandler.cancel();
		}
		// Closes the loading dialog in case the screen is left while the request is still pending.
		dialog.dismiss();
		if(wbInfo!=null){
			// The WebView is removed from contain_rel before destroy, so the layout no longer
			// holds it.
			contain_rel.removeView(wbInfo);
			wbInfo.removeAllViews();
			wbInfo.destroy();
		}
	}
}
