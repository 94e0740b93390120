/*
 * Fetches one pass record by the "id" extra, shows its nine fields, and turns it into a QR code
 * message on request. When the extra is present, onCreate sends a GET for the release detail. A
 * resultCode of "0" fills a ComAndOutModel from the "list" object, reveals the detail section and
 * copies the model's fields into the views. The confirm button joins the model's id, name and
 * mobile into a message for QrCodeActivity.
 */
package com.ralnotia.uhome.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.me.model.ComAndOutModel;
import com.ralnotia.uhome.sendcode.QrCodeActivity;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出行条详情
 */
public class MyOutDetailActivity extends CommonActivity {

    private Button get_btn;
    private LinearLayout comment_ll;
    private Dialog dialog;
    private ComAndOutModel model;
    private TextView contacts;

    /**
     * tv_ids and tvs are parallel: tvs[i] is bound to tv_ids[i] in initViews. initData relies on
     * this order, index 0 for the start time through index 8 for the comment.
     */
    private int[] tv_ids = new int[]{R.id.from_time, R.id.to_time, R.id.apply_goods, R.id.apply_people, R.id.apply_list,
            R.id.apply_name, R.id.apply_tel, R.id.apply_car, R.id.apply_comment};

    private TextView[] tvs = new TextView[tv_ids.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myoutdetail);
        initViews();
        initEvents();
        findtop("出行条详情");
        // Without the "id" extra no request is sent, and the views keep their layout contents.
        String id = getIntent().getStringExtra("id");
        if (id != null) {
            getData(id);
        }

    }

    private void getData(String id) {
        HttpUtils http = new HttpUtils();
        // The id is concatenated directly into the releaseid query parameter.
        String url = new URLWebApi(this).getParam("/1.0/release/Getreleasedetail?releaseid=" + id);
        dialog.show();
        // The request handle is kept in the inherited httphandler1 field.
        httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {

                dialog.dismiss();
                ToastUtils.HttpToast(error.getExceptionCode(), mcontext, 0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    // Only resultCode "0" reveals comment_ll and fills the views; any other code
                    // leaves the screen unchanged. JSON errors are only printed.
                    if (obj.optJSONObject("result").optString("resultCode").equals("0")) {
                        comment_ll.setVisibility(View.VISIBLE);
                        model = new ComAndOutModel();
                        model.setDatas(obj.optJSONObject("list"));
                        initData();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void initData() {
        if (model != null) {
            tvs[0].setText(model.getStartTime());
            tvs[1].setText(model.getEndTime());
            tvs[2].setText(model.getArticle());
            tvs[3].setText(model.getPeople());
            tvs[4].setText(model.getList());
            tvs[5].setText(model.getName());
            tvs[6].setText(model.getMobile());
            tvs[7].setText(model.getCar());
            tvs[8].setText(model.getComment());
        }
    }

    private void initViews() {
        dialog = Tool.createLoadingDialogCanCancle(this);
        contacts = (TextView) findViewById(R.id.contacts);
        // The first character is drawn in white, ahead of the visible label.
        contacts.setText(Html.fromHtml("<font color='#ffffff'>额</font>联系人:"));
        get_btn = (Button) findViewById(R.id.btn_sure);
        comment_ll = (LinearLayout) findViewById(R.id.comment_ll);
        for (int i = 0; i < tvs.length; i++) {
            tvs[i] = (TextView) findViewById(tv_ids[i]);
        }

    }

    private void initEvents() {
        get_btn.setOnClickListener(onclick);
    }

    public void onMyClick(View v) {
        super.onMyClick(v);
        if (v == get_btn) {
            Intent intent = new Intent(mcontext, QrCodeActivity.class);
            // The message joins its parts with dashes after the "tc-out-" prefix; for example, id
            // "7", name "A" and mobile "100" give "tc-out-7-A-100".
            String message = "tc-out-" + model.getId() + "-" + model.getName() + "-" + model.getMobile();
            intent.putExtra("message", message);
            intent.putExtra("title", "放行条二维码");
            startActivity(intent);
        }
    }


}
