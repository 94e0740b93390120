/*
 * Lists the property bills for the room saved under jiaofei_room_id and lets the user choose which
 * to pay. onCreate finds the views, wires sure_pay and starts loadDate, whose GET response fills
 * origindata and calls creatView to build one checkable row per bill. Each row's checkbox carries
 * its model as a tag, so onCheckedChanged writes the choice back into origindata. Pressing
 * sure_pay sends the checked bills to ParkActivity. When the activity is brought back with
 * from=success, onNewIntent drops the checked bills and redraws.
 */
package com.ralnotia.uhome.payment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.payment.model.NewDetailBillingModel;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业缴费
 *
 */
public class NewPropertyDetailActivity extends CommonActivity implements CompoundButton.OnCheckedChangeListener {

    private Button sure_pay;
    private LinearLayout content_ll;
    /**
     * Bills from the latest response, shared by creatView, getrResult and onNewIntent; it stays
     * null until onSuccess runs and holds each bill's checked state.
     */
    private List<NewDetailBillingModel> origindata;
    /**
     * Loading dialog; both callbacks dismiss and null it, so a later request would show no dialog.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newpropertydetail);
        findtop("物业缴费");
        // initViews must run first because initEvents and the request callbacks use sure_pay and
        // content_ll.
        initViews();
        initEvents();
        loadDate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String from = intent.getStringExtra("from");
        if (from != null && from.equals("success")) {
            // Using the Iterator lets checked bills be removed inside the loop: with bills A, B
            // and C where A and C are checked, only B is left and redrawn.
            Iterator<NewDetailBillingModel> it = origindata.iterator();
            while (it.hasNext()) {
                NewDetailBillingModel newDetailBillingModel = it.next();
                if (newDetailBillingModel.isChecked()) {
                    it.remove();
                }
            }
            // 重新绘制
            creatView();
        }
    }

    private void initEvents() {
        sure_pay.setOnClickListener(onclick);
    }

    private void initViews() {
        dialog = Tool.createLoadingDialogCanCancle(NewPropertyDetailActivity.this);
        content_ll = (LinearLayout) findViewById(R.id.content_ll);
        sure_pay = (Button) findViewById(R.id.sure_pay);
    }

    /**
     * 获取选择的结果
     */
    private List<NewDetailBillingModel> getrResult() {
        // Collects clone() of every checked bill in list order; a null origindata yields an empty
        // list, which onMyClick treats as nothing selected.
        List<NewDetailBillingModel> result = new ArrayList<NewDetailBillingModel>();
        if (origindata == null) {
            return result;
        }
        for (NewDetailBillingModel newBillModel : origindata) {
            if (newBillModel.isChecked()) {
                result.add(newBillModel.clone());
            }
        }
        return result;
    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        if (v == sure_pay) {
            List<NewDetailBillingModel> result = getrResult();
            if (result.size() == 0) {
                ToastUtils.showShort(mcontext, "请选择缴费账单");
            } else {
                Intent parkIntent = new Intent(NewPropertyDetailActivity.this,
                        ParkActivity.class);
                // The ArrayList is passed whole as a Serializable extra named "array" for
                // ParkActivity.
                parkIntent.putExtra("array", (Serializable) result);
                startActivity(parkIntent);
            }
        }
    }

    private void loadDate() {
        // A request that has not yet failed, succeeded or been cancelled is cancelled, so only one
        // load is in flight.
        if (httphandler1 != null
                && httphandler1.getState() != HttpHandler.State.FAILURE
                && httphandler1.getState() != HttpHandler.State.SUCCESS
                && httphandler1.getState() != HttpHandler.State.CANCELLED) {
            httphandler1.cancel();
        }
        HttpUtils http = new HttpUtils();
        String room_id = sharedPreferences.getString("jiaofei_room_id", "");
        // Without a saved room id no request is sent and the list area is never drawn.
        if ("".equals(room_id)) {
            ToastUtils.showShort(NewPropertyDetailActivity.this, "找不到房间id");
        } else {
            String url = new URLWebApi(NewPropertyDetailActivity.this)
                    .getParam("/1.0/propertyFees/queryProperty?room_id=" + room_id);
            RequestCallBack<String> callback = new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException error, String msg) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // Only an error toast is shown; origindata and the rows stay as they were.
                    ToastUtils.HttpToast(error.getExceptionCode(), getApplicationContext(), 0);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    try {
                        JSONObject obj = new JSONObject(responseInfo.result);
                        String resultcode = obj.optJSONObject("result")
                                .optString("resultCode");
                        // A fresh list replaces the old one before the code check, so any other
                        // resultCode draws the empty "暂无数据" view.
                        origindata = new ArrayList<NewDetailBillingModel>();
                        // Both "0" and "1" count as usable and their "list" entries are parsed; a
                        // missing list leaves origindata empty.
                        if ("0".equals(resultcode) || "1".equals(resultcode)) {
                            NewDetailBillingModel model;
                            JSONArray array = obj.optJSONArray("list");
                            if (array != null) {
                                int length = array.length();
                                for (int i = 0; i < length; i++) {
                                    model = new NewDetailBillingModel();
                                    JSONObject json = array.getJSONObject(i);
                                    model.setDatas(json);
                                    origindata.add(model);
                                }
                            }
                        }
                        // 绘制界面
                        creatView();

                    } catch (JSONException e) {
                        // creatView is not reached, so the screen keeps its previous rows even
                        // though origindata may already hold a new, partial list.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            };
            // The handler is kept so that a later loadDate can cancel this request.
            httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, callback);
        }
    }

    /**
     * Builds the centred 15sp placeholder shown when there are no bills.
     */
    private View createEmptyView(String content) {
        TextView empty = new TextView(mcontext);
        empty.setText(content);
        empty.setTextColor(getResources().getColor(R.color.tv_common));
        empty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        empty.setGravity(Gravity.CENTER);
        return empty;
    }

    private void creatView() {
        // sure_pay is disabled first and enabled again only when at least one bill is drawn, so an
        // empty list leaves it unclickable.
        sure_pay.setClickable(false);
        content_ll.removeAllViews();
        if (origindata != null && origindata.size() > 0) {
            sure_pay.setClickable(true);
            for (NewDetailBillingModel model : origindata) {
                // Inflated without a parent; the row is attached by addView below once it is
                // filled.
                final View view = getLayoutInflater().inflate(R.layout.item_newproperty, null);
                // check
                CheckBox select_check = (CheckBox) view.findViewById(R.id.select_check);
                // The model travels as the checkbox tag so onCheckedChanged can update it without
                // an index lookup.
                select_check.setTag(model);
                select_check.setOnCheckedChangeListener(this);
                // price
                TextView all_price = (TextView) view.findViewById(R.id.all_price);

                String price = String.valueOf(model.getTotal_fee()) + "元";
                Spannable WordtoSpan = new SpannableString(price);
                // The 24dip size covers every character except the trailing 元: for a total of
                // 128.5 the text "128.5元" has 6 characters and the span covers indices 0 to 5,
                // "128.5".
                WordtoSpan.setSpan(new AbsoluteSizeSpan(24, true), 0,
                        price.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                all_price.setText(WordtoSpan);
                // type
                TextView property_name = (TextView) view
                        .findViewById(R.id.property_name);
                property_name.setText(model.getCharge_name());
                // startTime
                TextView startTime = (TextView) view.findViewById(R.id.startTime);
                startTime.setText("开始时间: " + model.getStart_time());
                // endTime
                TextView endTime = (TextView) view.findViewById(R.id.endTime);
                endTime.setText("结束时间: " + model.getEnd_time());

                content_ll.addView(view);
            }
        } else {
            // The empty message spans the screen width and the screen height less
            // DeviceUtil.dip2px(mcontext, 75).
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DeviceUtil.getScreenWidth(mcontext),
                    DeviceUtil.getScreenHeight(mcontext)
                            - DeviceUtil.dip2px(mcontext, 75));
            content_ll.addView(createEmptyView("暂无数据"), params);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        NewDetailBillingModel tag = (NewDetailBillingModel) buttonView.getTag();
        if (tag != null) {
            // Writes the toggle back into the shared model, which getrResult and onNewIntent read
            // later.
            tag.setChecked(isChecked);
        }
    }
}
