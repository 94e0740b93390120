/*
 * Looks up courier tracking for one order and shows the HTML the server returns in a web view.
 * onCreate binds the views, then loadData sends a GET with the intent's id as a query parameter.
 * When the code is "0" and "obj" is non-empty, the string is HTML-decoded and passed to initData;
 * otherwise a toast says no logistics information is available yet. The loading dialog is
 * dismissed after both the success and the failure callback.
 */
package com.ralnotia.uhome.order;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import com.renrelin.frame.utils.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.components.TbWebView;
import com.ralnotia.uhome.util.HTMLDecoder;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查快递作为物流
 */
public class OrderLogisticsActivity extends CommonActivity {
    private TbWebView wvAdvertDetail = null;
    private Dialog dialog;
    private URLWebApi webApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertnotice);
        findtop("订单物流");
        initView();
        loadData();
    }

    private void initData(String content) {
        // The content is loaded as inline HTML, with UTF-8 declared in the MIME type, rather than
        // from a URL.
        wvAdvertDetail.loadData(content,
                "text/html;charset=UTF-8", null);
    }

    private void initView() {
        dialog = Tool.createLoadingDialog(this, "加载中...");
        wvAdvertDetail = (TbWebView) findViewById(R.id.wvAdvertDetail);
        webApi = new URLWebApi(this);
    }

    private void loadData() {
        HttpUtils http = new HttpUtils();
        // The intent's id is sent as the query parameter "id=<value>".
        String url = webApi.getParamById("/1.0/advert/kuaiDi", "id=" + getIntent().getStringExtra("id"));
        http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        dialog.show();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        String value = responseInfo.result.toString();
                        try {
                            JSONObject objResult = new JSONObject(value);
                            // optString gives "" when "obj" is missing, and a JSON null can come
                            // through as the text "null", which is why both are checked below.
                            String content = objResult.optString("obj");
                            try {
                                // Here the code is read from the top level, not from a nested
                                // "result"; a missing code throws and the inner handler only logs
                                // it.
                                if (objResult.getString("code") != null && objResult.getString("code").equals("0")) {
                                    if (!content.equals("null") && !content.equals("")) {
                                        // The content is entity-decoded before display.
                                        content = HTMLDecoder.decode(content);
                                        initData(content);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "暂时查询不到物流信息", Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    Toast.makeText(getApplicationContext(), "暂时查询不到物流信息", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                LogUtil.e("JSONException", e.getMessage());
                            }

                        } catch (JSONException e) {
                            LogUtil.e("JSONException", e.getMessage());
                        }
                        // Dismissal runs after both JSON handlers, so a parse error still closes
                        // the dialog.
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(OrderLogisticsActivity.this, R.string.fail, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });

    }
}
