/*
 * Shows each RedModel as a row with its remark, start and end times on two lines, the amount
 * prefixed by the money_unit string, and a background picked from the overdeu and state fields.
 */
package com.ralnotia.uhome.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.order.model.RedModel;

public class MyRedAdapter extends CommonListAdapter {

    private Context mContext;

    private LayoutInflater inflater;

    public MyRedAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        if (convertView == null) {
            viewholder = new ViewHolder();
            // Inflated without a parent, so any layout params on the layout's root are not
            // applied.
            convertView = inflater.inflate(R.layout.item_myreds, null);
            viewholder.remark = (TextView) convertView.findViewById(R.id.remark);
            viewholder.time = (TextView) convertView.findViewById(R.id.time);
            viewholder.price = (TextView) convertView.findViewById(R.id.price);
            viewholder.red_bg = (RelativeLayout) convertView
                    .findViewById(R.id.red_bg);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        RedModel model = (RedModel) list.get(position);
        viewholder.remark.setText("使用说明:" + model.getRemark());
        // Start and end times are joined with a newline so they appear on two lines in one
        // TextView.
        viewholder.time.setText("开始时间:" + model.getStart_time() + "\n" + "结束时间:"
                + model.getEnd_time());
        viewholder.price.setText(mContext.getResources().getString(
                R.string.money_unit)
                + model.getRed_money());
        // Overdeu "0" chooses between the uused and use drawables by state ("1" gives uused,
        // anything else gives use); any other overdeu value gives out_of_date. Every branch sets a
        // background, so a recycled row never keeps an old one.
        if (model.getOverdeu().equals("0")) {
            if (model.getState().equals("1")) {
                viewholder.red_bg
                        .setBackgroundResource(R.drawable.uused);
            } else {
                viewholder.red_bg.setBackgroundResource(R.drawable.use);
            }
        } else {
            viewholder.red_bg.setBackgroundResource(R.drawable.out_of_date);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView remark;
        TextView time;
        TextView price;
        RelativeLayout red_bg;
    }

}
