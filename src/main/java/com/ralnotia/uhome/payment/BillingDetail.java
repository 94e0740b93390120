/*
 * Shows one month's bill breakdown from the BillingModel passed in the launching Intent under
 * "model". onCreate hides the title bar, inflates the layout and sets the header, then initViews
 * binds the month label and finds the fee views. initData fills each fee with a 元 or m² suffix and
 * hides the late-fee row when that fee is zero.
 */
package com.ralnotia.uhome.payment;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.payment.model.BillingModel;

/**
 * 账单明细查看
 *
 */
public class BillingDetail extends CommonActivity {
    private TextView billing_detail_top_tv;
    private TextView lajif, wuyef, zhinaj, heji, mianji, danjia;
    private RelativeLayout rezhilajin;
    /**
     * Bill handed over by the caller; initData skips all fee binding when it is null.
     */
    private BillingModel model;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_billingdetial);
        findtop("明细查看");
        initViews();
    }

    private void initViews() {
        model = (BillingModel) getIntent().getSerializableExtra("model");
        billing_detail_top_tv = (TextView) findViewById(R.id.billing_detail_top_tv);
        billing_detail_top_tv.setText(model.getMonths());
        lajif = (TextView) findViewById(R.id.lajif);
        wuyef = (TextView) findViewById(R.id.wuyef);
        zhinaj = (TextView) findViewById(R.id.zhinaj);
        heji = (TextView) findViewById(R.id.heji);
        mianji=(TextView)findViewById(R.id.mianji);
        danjia = (TextView) findViewById(R.id.danjia);
        rezhilajin= (RelativeLayout) findViewById(R.id.rezhilajin);
        // Runs last because initData writes into every view found above.
        initData();
    }

    private void initData() {
        if(model!=null) {
            lajif.setText(model.getGarbage_fee()+"元");// 垃圾费
            wuyef.setText(model.getArea_fee()+"元");// 物业费
            mianji.setText(model.getArea()+"m²");// 面积
            danjia.setText(model.getUnit_price()+"元");// 单价
            // A late fee such as "0.00" parses to 0 and hides the whole late-fee row, while "12.5"
            // shows "12.5元" instead.
            if(Double.parseDouble(model.getDelaying_fee())==0) {//判断是否有滞纳金
                rezhilajin.setVisibility(View.GONE);
            }else {
                zhinaj.setText(model.getDelaying_fee()+"元");// 滞纳金
            }
            heji.setText(model.getTotal_fee()+"元");// 合计
        }
    }
}
