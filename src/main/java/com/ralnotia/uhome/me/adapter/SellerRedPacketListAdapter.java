/*
 * Renders RedModel items from the inherited list into item_red rows that show the amount, the
 * validity period and the remark. The checkbox in the layout is hidden on every bind. Row views
 * are cached in a SellerRedPacketViewHolder kept in each row's tag, so the lookups run once per
 * row view.
 */
package com.ralnotia.uhome.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.order.model.RedModel;

/**
 * seller red packet lists adapter
 */
public class SellerRedPacketListAdapter extends CommonListAdapter {

    private LayoutInflater layoutInflater;
    private Context context;

    public SellerRedPacketListAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        SellerRedPacketViewHolder holder;
        if (convertView == null) {
            holder = new SellerRedPacketViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_red, parent, false);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (SellerRedPacketViewHolder) convertView.getTag();
        }
        RedModel model = new RedModel();
        // Every element of the list must be a RedModel, or this cast throws ClassCastException.
        model = (RedModel) list.get(position);
        // Hidden on every bind, not only at inflation, so a recycled row never shows the checkbox.
        holder.checkbox.setVisibility(View.GONE);

        // The texts are joined by concatenation, so a null remark or date appears as "null".
        holder.tv_detail.setText("使用说明:  " + model.getRemark());
        holder.tv_time.setText("有限期限:  " + model.getStart_time() + "至" + model.getEnd_time());
        // For example, red_money "5" is shown as "￥5".
        holder.tv_money.setText("￥" + model.getRed_money());
        return convertView;
    }

    class SellerRedPacketViewHolder {
        CheckBox checkbox;
        TextView tv_money;
        TextView tv_time;
        TextView tv_detail;
    }
}
