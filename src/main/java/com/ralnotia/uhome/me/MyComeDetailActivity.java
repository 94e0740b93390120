/*
 * Shows the details of one visitor code and lets its allowed use count be changed. The code id
 * comes from the "id" intent extra. A GET request fills a ComAndOutModel, which initData copies
 * into the text views, a visit-record list and a spinner. The title-bar right button toggles
 * isedit. In view mode the main button opens a QR code screen. In edit mode the spinner offers 1
 * to 5 and the main button posts the chosen number. The model, isedit and the two spinner adapters
 * are the state shared between the network callbacks and the click handler.
 */
package com.ralnotia.uhome.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrelin.frame.image.core.Arrays;
import com.renrelin.frame.utils.DeviceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述 : 我的-来访码
 */
public class MyComeDetailActivity extends CommonActivity {
    private TextView contacts;
    private Button get_btn;
    private Dialog dialog;
    private Dialog updateDialog;
    /**
     * Code id from the intent; used in the detail query, the QR message and the update request
     * body.
     */
    private String id;
    /**
     * Stays null until the detail request returns resultCode "0"; initData and onMyClick both read
     * it.
     */
    private ComAndOutModel model;
    /**
     * Single-item adapter showing the current use count while not editing; rebuilt after each
     * successful update.
     */
    private ArrayAdapter<String> no_edit;
    /**
     * Five-choice adapter, created on the first switch into edit mode and reused after that.
     */
    private ArrayAdapter<String> edit;

    private LinearLayout comment_ll, record_ll;
    /**
     * Order must match the tvs indices used in initData: 0 start time, 1 end time, 2 people, 3
     * list, 4 name, 5 mobile, 6 car, 7 comment.
     */
    private int[] tv_ids = {R.id.from_time, R.id.to_time, R.id.num_people,
            R.id.apply_list, R.id.apply_name, R.id.apply_tel, R.id.apply_car,
            R.id.apply_comment};
    private TextView tvs[] = new TextView[tv_ids.length];
    private Spinner num_use;
    /**
     * Decides whether get_btn opens the QR screen or sends an update.
     */
    private boolean isedit = false;

    private TextView address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycomdetail);
        findtop("访客码详情");
        // initViews must run before getData, because getData shows the dialog and fills views
        // created there.
        initViews();
        initEvents();
        id = getIntent().getStringExtra("id");
        // Without an id no request is made and the screen stays empty.
        if (id != null) {
            getData(id);
        }
    }

    /**
     * 函数 : getData(获取来访/离开详情)
     */
    private void getData(String id) {
        HttpUtils http = new HttpUtils();
        String url = new URLWebApi(this).getParam("/1.0/caller/Getcallerdetail?callerid="
                + id);
        // Dismissed in both callbacks, so it closes whether the request succeeds or fails.
        dialog.show();
        httphandler1 = http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.dismiss();
                        ToastUtils.HttpToast(error.getExceptionCode(),
                                mcontext, 0);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            // Any code other than "0" leaves the content and the right button as
                            // they were, with no message shown.
                            if (obj.optJSONObject("result").optString("resultCode")
                                    .equals("0")) {
                                comment_ll.setVisibility(View.VISIBLE);
                                // The edit button only becomes visible once a model exists for
                                // onMyClick to read.
                                btn_right.setVisibility(View.VISIBLE);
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
            tvs[2].setText(model.getPeople());
            tvs[3].setText(model.getList());
            tvs[4].setText(model.getName());
            tvs[5].setText(model.getMobile());
            tvs[6].setText(model.getCar());
            tvs[7].setText(model.getComment());
            address.setText(model.getUserAddress());
            // The visit log arrives as a JSON array string inside the model.
            addHeaderViewToRecorder(model.getCallerLog());

            // In view mode the spinner holds just one entry, the stored number, so nothing else
            // can be picked.
            no_edit = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, Arrays.asList(new String[]{model
                    .getNumber()}));
            num_use.setAdapter(no_edit);
        }
    }

    /**
     * 函数 : addHeaderViewToRecorder(添加头部 包含 “来访记录” 提示)
     */
    private void addHeaderViewToRecorder(String recorderlog) {
        // A null or empty log adds neither the header nor any rows.
        if (recorderlog == null || recorderlog.equals("")) {
            return;
        }
        try {
            JSONArray array = new JSONArray(recorderlog);
            // For a log of 3 entries this adds one header row reading "3次", then 3 record rows; an
            // empty array adds nothing.
            if (array.length() > 0) {
                View view = getLayoutInflater().inflate(
                        R.layout.item_comdetail_recorder, null);
                TextView item_left_tv = (TextView) view
                        .findViewById(R.id.item_left_tv);
                // The header reuses the record row layout, restyled to 14sp with a different
                // colour so it reads as a title.
                item_left_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                item_left_tv.setTextColor(getResources().getColor(
                        R.color.addresstext1));
                item_left_tv.setText("来访记录");
                TextView item_right_tv = (TextView) view
                        .findViewById(R.id.item_right_tv);
                item_right_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                item_right_tv.setTextColor(getResources().getColor(
                        R.color.addresstext1));
                item_right_tv.setText(array.length() + "次");

                record_ll.addView(view);
                addViewToRecorder(array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 函数 : addViewToRecorder(添加来访/离开 记录的数据View)
     */
    @SuppressWarnings("deprecation")
    private void addViewToRecorder(JSONArray array) {
        try {
            if (array == null) {
                return;
            }
            // One params object is shared by every record row, giving each an 8dp top margin; the
            // header is added without it.
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = DeviceUtil.dip2px(mcontext, 8f);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                View view = getLayoutInflater().inflate(
                        R.layout.item_comdetail_recorder, null);
                TextView item_left_tv = (TextView) view
                        .findViewById(R.id.item_left_tv);
                // optString yields an empty string when "log" or "employee" is missing, so such
                // rows show blank text.
                item_left_tv.setText(obj.optString("log"));
                TextView item_right_tv = (TextView) view
                        .findViewById(R.id.item_right_tv);
                item_right_tv.setText("确认人:" + obj.optString("employee"));
                record_ll.addView(view, params);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        // Two loading dialogs: the first covers the detail fetch, the second covers the update
        // post.
        dialog = Tool.createLoadingDialogCanCancle(this);
        updateDialog = Tool.createLoadingDialog(this);
        btn_right.setText("编辑");
        btn_right.setTextColor(getResources().getColor(
                R.color.jiaofer_sure_press));
        contacts = (TextView) findViewById(R.id.contacts);
        // The first character is rendered in white, which pads the label.
        contacts.setText(Html.fromHtml("<font color='#ffffff'>额</font>联系人:"));
        get_btn = (Button) findViewById(R.id.btn_sure);
        comment_ll = (LinearLayout) findViewById(R.id.comment_ll);

        record_ll = (LinearLayout) findViewById(R.id.record_ll);
        // Each TextView is looked up by the id in the same position of tv_ids.
        for (int i = 0; i < tvs.length; i++) {
            tvs[i] = (TextView) findViewById(tv_ids[i]);
        }
        num_use = (Spinner) findViewById(R.id.num_use);
        address = (TextView) findViewById(R.id.address);
    }

    private void initEvents() {
        get_btn.setOnClickListener(onclick);
    }


    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        // The same button does two jobs, chosen by isedit.
        if (v == get_btn) {
            if (!isedit) {
                Intent intent = new Intent(mcontext, QrCodeActivity.class);
                // With id "12" this gives "tc-visit-12-" followed by the name, "-" and the mobile
                // number.
                String message = "tc-visit-" + id + "-" + model.getName() + "-" + model.getMobile();
                intent.putExtra("message", message);
                intent.putExtra("title", "访客二维码");
                startActivity(intent);
            } else {
                updata();
            }

        } else if (v == btn_right) {
            // Cancelling restores the read-only adapter, so any choice made in the five-item list
            // is dropped and the stored number shows again.
            if (isedit) {
                isedit = false;
                btn_right.setText("编辑");
                num_use.setAdapter(no_edit);
                num_use.setClickable(false);
                get_btn.setText("查看二维码");
            } else {
                isedit = true;
                btn_right.setText("取消");
                num_use.setClickable(true);

                if (edit == null) {
                    edit = new ArrayAdapter<String>(this,
                            R.layout.code_simple_spinner_item, Arrays.asList(new String[]{
                            "1", "2", "3", "4", "5"}));
                    edit.setDropDownViewResource(R.layout.my_select_dialog_singlechoice);
                }
                // A stored number of 3 selects index 2, which is "3". Values outside 1 to 5, such
                // as 0 or 7, fall back to index 0, which is "1".
                int selected = Integer.parseInt(model.getNumber());
                num_use.setAdapter(edit);
                // The adapter must be set before setSelection so the index refers to the five-item
                // list.
                num_use.setSelection(selected > 0 && selected < 6 ? selected - 1
                                : 0,
                        true);
                get_btn.setText("修改");
            }
        }
    }

    /**
     * 函数 : updata(更改使用次数)
     */
    private void updata() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        // While editing, the selected item is one of "1" to "5" from the edit adapter.
        params.addBodyParameter("number", num_use.getSelectedItem().toString());
        String url = new URLWebApi(this).postParam("/1.0/caller/update");
        // The edit state changes only on a successful response, so a failed post leaves the screen
        // in edit mode.
        updateDialog.show();
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        updateDialog.dismiss();
                        ToastUtils.HttpToast(error.getExceptionCode(),
                                mcontext, 0);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        updateDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            // Read as an int here, while getData compares the string "0"; both
                            // accept a code of 0.
                            int resultCode = obj.optJSONObject("result")
                                    .optInt("resultCode");
                            if (resultCode == 0) {
                                isedit = false;
                                btn_right.setText("编辑");
                                // The model and the read-only adapter both take the selected
                                // value, so a later edit starts from it and cancelling shows it.
                                model.setNumber(num_use.getSelectedItem()
                                        .toString());

                                no_edit = new ArrayAdapter<String>(mcontext,
                                        android.R.layout.simple_spinner_item,
                                        Arrays.asList(new String[]{num_use.getSelectedItem()
                                                .toString()}));
                                num_use.setAdapter(no_edit);
                                num_use.setClickable(false);
                                get_btn.setText("查看二维码");
                            }
                            // The server's resultMessage is shown whether or not the code was 0,
                            // so failures are reported through this toast too.
                            ToastUtils.showShort(
                                    mcontext,
                                    obj.optJSONObject("result").optString(
                                            "resultMessage"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
