/*
 * Renders CouponModel items from the inherited list into item_coupon rows that show the amount,
 * the spending threshold, the validity period and the remark. On every bind the checkbox and state
 * image are hidden and the background is set to ticket_1, so all coupons here look the same. Row
 * views are cached in a SellerCouponViewHolder kept in each row's tag.
 */
package com.ralnotia.uhome.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.order.model.CouponModel;

/**
 * seller coupon lists adapter
 */
public class SellerCouponListAdapter extends CommonListAdapter {

    private LayoutInflater layoutInflater;
    private Context context;

    public SellerCouponListAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        SellerCouponViewHolder holder;
        if (convertView == null) {
            holder = new SellerCouponViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_coupon, parent, false);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.tvFavorable = (TextView) convertView.findViewById(R.id.tvFavorable);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
            holder.imgState = (ImageView) convertView.findViewById(R.id.imgState);
            holder.linearBack = (LinearLayout) convertView.findViewById(R.id.linearBack);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (SellerCouponViewHolder) convertView.getTag();
        }
        CouponModel model = new CouponModel();
        // Every element of the list must be a CouponModel, or this cast throws ClassCastException.
        model = (CouponModel) list.get(position);
        // These are applied on every bind, not only when the row is inflated, so a recycled row
        // always ends up hidden and on the same background, whatever state it had before.
        holder.checkbox.setVisibility(View.GONE);
        holder.imgState.setVisibility(View.GONE);
        holder.linearBack.setBackgroundResource(R.drawable.ticket_1);

        // Each text is built by string concatenation, so a null field appears as "null".
        holder.tvDetail.setText("使用说明:  " + model.getRemark());
        holder.tvTime.setText("有限期限:  " + model.getStart_time() + "至" + model.getEnd_time());
        // For example, coupon_money "10" and coupon_rule "100" give "￥10" and "满100可用".
        holder.tvPrice.setText("￥" + model.getCoupon_money());
        holder.tvFavorable.setText("满" + model.getCoupon_rule() + "可用");
        return convertView;
    }

    class SellerCouponViewHolder {
        CheckBox checkbox;
        TextView tvPrice;
        TextView tvFavorable;
        TextView tvTime;
        TextView tvDetail;
        ImageView imgState;
        LinearLayout linearBack;
    }
}
