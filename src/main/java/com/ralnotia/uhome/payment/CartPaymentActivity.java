/*
 * Monthly vehicle payment screen that inflates its layout, sets the header and fills the history
 * list on creation. initViews inflates the item_history row into history_ll seven times, and
 * initEvents registers nothing.
 */
package com.ralnotia.uhome.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;

/**
 * 车辆月保缴费
 *
 */
public class CartPaymentActivity extends CommonActivity {
    private LinearLayout history_ll;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpaymnt);
        findtop("车辆月保缴费");
        initViews();
        initEvents();
    }

    private void initViews() {
        inflater = LayoutInflater.from(CartPaymentActivity.this);
        history_ll = (LinearLayout) findViewById(R.id.history_ll);
        // Fixed count of seven rows; no data is read or bound to the rows here.
        for (int i = 0; i < 7; i++) {
            creatView();
        }
    }

    private void initEvents() {

    }

    private void creatView() {
        // Passing history_ll as the root attaches each inflated row to it straight away.
        final View view = inflater.inflate(R.layout.item_history, history_ll);
        TextView tv = (TextView) view.findViewById(R.id.history_tv);
        TextView history_time = (TextView) view.findViewById(R.id.history_time);
        CheckBox state = (CheckBox) findViewById(R.id.history_state);
    }

}
