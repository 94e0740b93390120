/*
 * Fetches one order by the id passed in the intent and fills the detail screen with it. initViews
 * binds the views and then starts loadData right away. The GET callback checks the status code in
 * the nested "result" object, builds an OrderModel from the top-level "obj" and passes it to
 * initData. initData writes the header fields and the payment line, adding a red-packet note when
 * one applies, then adds one inflated row per ordered item through createView. The detail block is
 * made visible only in initData, after a successful response.
 */
package com.ralnotia.uhome.order;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.main.neighbor.model.ResultModel;
import com.ralnotia.uhome.order.model.GoodInfoModel;
import com.ralnotia.uhome.order.model.OrderModel;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderInfoActivity extends CommonActivity {

    private URLWebApi webApi;

    private LinearLayout linearLayout = null;
    private TextView tvOrderState = null;
    private TextView tvAddressName = null;
    private TextView tvAddress = null;
    private TextView tvBusinessName = null;
    private TextView tvDeliverPrice = null;
    private TextView tvPrice = null;
    private TextView tvOrderNumber = null;
    private TextView tvCreateTime = null;
    private ArrayList<GoodInfoModel> goodList = null;
    private String id;
    /**
     * Indexed by the server status minus one, so status 1 maps to the first label and status 10 to
     * the last.
     */
    private String[] oderstate = {"未付款", "待发货", "待收货", "待评价", "已评价"
            , "已备货", "交易成功", "待退款", "已取消订单", "已退款"};

    private Dialog dialog;
    private LinearLayout llayout_visibility;
    private TextView really_tvPrice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        findtop("订单详情");
        initViews();
    }

    private void initViews() {
        webApi = new URLWebApi(this);
        // The loading dialog is shown in onStart and dismissed on both success and failure.
        dialog = Tool.createLoadingDialogCanCancle(this);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        llayout_visibility = (LinearLayout) findViewById(R.id.llayout_visibility);
        tvOrderState = (TextView) findViewById(R.id.tvOrderState);
        tvAddressName = (TextView) findViewById(R.id.tvAddressName);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvBusinessName = (TextView) findViewById(R.id.tvBusinessName);
        tvDeliverPrice = (TextView) findViewById(R.id.tvDeliverPrice);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvOrderNumber = (TextView) findViewById(R.id.tvOrderNumber);
        tvCreateTime = (TextView) findViewById(R.id.tvCreateTime);
        really_tvPrice = (TextView) findViewById(R.id.really_tvPrice);
        // Loading starts as soon as the views are bound, so the callbacks can write to any of
        // them.
        loadData();
    }


    private void loadData() {
        id = getIntent().getStringExtra("id");
        HttpUtils http = new HttpUtils();
        // The order id is appended as a path segment.
        String url = webApi.get("/1.0/order/" + id);
        http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        dialog.show();
                        super.onStart();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The dialog is dismissed before parsing, so a JSON error still leaves the
                        // screen usable; such errors are only logged, with no toast.
                        dialog.dismiss();
                        String value = responseInfo.result.toString();
                        try {
                            JSONObject objResult = new JSONObject(value);
                            JSONObject realResult = objResult.optJSONObject("result");
                            ResultModel result = new ResultModel();
                            OrderModel or = new OrderModel();
                            result.setDatas(realResult);
                            if (result.getResultCode().equals("0") || result.getResultCode().equals("1")) {
                                // The status comes from "result", but the order itself is read
                                // from the top-level "obj", not from inside "result".
                                realResult = objResult.optJSONObject("obj");
                                or.setDatas(realResult);
                                initData(or);

                            } else {
                                // A non-success code shows the server's own message.
                                ToastUtils.showLong(mcontext, result.getResultMessage());
                            }
                        } catch (JSONException e) {
                            LogUtil.e("JSONException", e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.dismiss();
                        // The exception code is passed to the shared toast helper, which picks the
                        // message.
                        ToastUtils.HttpToast(error.getExceptionCode(), OrderInfoActivity.this, 0);
                    }
                });
    }

    private void initData(OrderModel model) {

        llayout_visibility.setVisibility(View.VISIBLE);
        // For example, status "3" gives index 2 and the third label; any status outside 1 to 10
        // leaves the state text as laid out.
        int orderstate = Integer.parseInt(model.getStatus()) - 1;
        if (orderstate >= 0 && orderstate < 10)
            tvOrderState.setText(oderstate[orderstate]);
        tvAddressName.setText("收货人 : " + model.getReceiver());
        tvAddress.setText("收货地址 : " + model.getReceiver_address());
        tvBusinessName.setText(model.getShop_name());
        tvDeliverPrice.setText(getResources().getString(R.string.money_unit) + model.getDelivery_fee());
        // The red-packet note is added only when the amount is present, is not the literal string
        // "null" and parses to a nonzero number; bank pay 18 with a red packet of 2 shows the 18,
        // then the 2 in brackets.
        if (model.getUsed_red_price() != null && !model.getUsed_red_price().equals("null")
                && StringUtil.toDouble(model.getUsed_red_price()) != 0){
            really_tvPrice.setText(getResources().getString(R.string.money_unit)
                    + model.getBank_pay()
                    + "(使用红包"+ model.getUsed_red_price()+ getResources().getString(R.string.money_unit_word)+")");
        }else{
            really_tvPrice.setText(getResources().getString(R.string.money_unit)
                    + model.getBank_pay());
        }

        tvPrice.setText(getResources().getString(R.string.money_unit) + model.getAmount());
        tvOrderNumber.setText("订单编号:   " + model.getOrder_sn());
        tvCreateTime.setText("创建时间:   " + model.getOrder_time());
        goodList = new ArrayList<GoodInfoModel>();
        goodList = model.getGoods_list();
        int size = goodList.size();
        // Rows are appended to linearLayout in list order.
        for (int i = 0; i < size; i++) {
            GoodInfoModel good = new GoodInfoModel();
            good = goodList.get(i);
            // Only the last row gets isMax set to true.
            if (i == size - 1) {
                linearLayout.addView(createView(true, good));
            } else {
                linearLayout.addView(createView(false, good));
            }
        }
    }

    /**
     * 创建view
     */
    private View createView(Boolean isMax, GoodInfoModel model) {

        // Each call inflates a fresh row, and Glide loads its image asynchronously.
        View view = LayoutInflater.from(this).inflate(R.layout.item_order_info, null);
        ImageView imageGood = (ImageView) view.findViewById(R.id.image_good);
        TextView tvGoodsName = (TextView) view.findViewById(R.id.tv_goodsname);
        TextView tvMoney = (TextView) view.findViewById(R.id.tv_money);
        TextView tvNumber = (TextView) view.findViewById(R.id.tvNum);
        Glide.with(mcontext).load(model.getGoods_img())
                .into(imageGood);
        tvGoodsName.setText(model.getGood_name());
        tvMoney.setText(getResources().getString(R.string.money_unit) + model.getGoods_prce());
        tvNumber.setText("数量: x" + model.getGoods_num());
        // For the final item the v1 view is set to GONE, so it takes no space.
        if (isMax) {
            view.findViewById(R.id.v1).setVisibility(View.GONE);
        }
        return view;
    }
}
