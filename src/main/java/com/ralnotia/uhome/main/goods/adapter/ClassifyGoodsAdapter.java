/*
 * Adapter that binds Good items to rows showing the goods image, name, price, a discount badge, a
 * star rating and the shop name. The list comes from the two-argument constructor or from
 * changeDatas, which keep the caller's list by reference. addAll and setDatas change that held
 * list in place and redraw; clearDatas empties it without redrawing.
 */
package com.ralnotia.uhome.main.goods.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrelin.frame.utils.StringUtil;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.main.goods.model.Good;

import java.util.List;

/**
 * Adapter for category of goods
 */
public class ClassifyGoodsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * This is null after the one-argument constructor. getCount treats null as empty, but addAll,
     * setDatas and clearDatas call the list directly, so a list must first come from changeDatas
     * or the two-argument constructor.
     */
    private List<Good> mCategoryGoods;
    private LayoutInflater mInflate;

    public ClassifyGoodsAdapter(Context context) {
        super();
        mContext = context;
        mInflate = LayoutInflater.from(mContext);
    }

    public ClassifyGoodsAdapter(Context context, List<Good> categorys) {
        super();
        mContext = context;
        mCategoryGoods = categorys;
        mInflate = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the caller's list rather than a copy, so later changes the caller makes to it appear
     * on the next redraw.
     */
    public void changeDatas(List<Good> datas) {
        Log.i("CommonAdapter", "数量" + datas.size());
        mCategoryGoods = datas;
        notifyDataSetChanged();
    }

    public void addAll(List<Good> infoDatas) {
        mCategoryGoods.addAll(infoDatas);
        notifyDataSetChanged();
    }

    /**
     * Changes whatever list is held, which may be a list the caller passed in earlier. If
     * infoDatas is that same list, clear() empties it first and nothing is added back.
     */
    public void setDatas(List<Good> infoDatas) {
        mCategoryGoods.clear();
        mCategoryGoods.addAll(infoDatas);
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the rows on screen stay until something else triggers
     * a redraw.
     */
    public void clearDatas() {
        mCategoryGoods.clear();
    }

    @Override
    public int getCount() {
        return (mCategoryGoods == null ? 0 : mCategoryGoods.size());
    }

    @Override
    public Object getItem(int position) {
        return mCategoryGoods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodHolder goodholder;
        if (convertView == null) {
            goodholder = new GoodHolder();
            convertView = mInflate.inflate(R.layout.lv_sellergood_item, parent, false);
            goodholder.ivGoodsPicpath = (ImageView) convertView.findViewById(R.id.ivGoodsPicpath);
            goodholder.tvGoodsname = (TextView) convertView.findViewById(R.id.tvGoodsname);
            goodholder.rbSellerranking = (RatingBar) convertView.findViewById(R.id.rbSellerranking);
            goodholder.tvCustomPrice = (TextView) convertView.findViewById(R.id.tvCustomPrice);
            goodholder.tvSellerName = (TextView) convertView.findViewById(R.id.tvSellerName);
            goodholder.hui_image = (ImageView) convertView.findViewById(R.id.hui_image);
            convertView.setTag(goodholder);
        } else {
            goodholder = (GoodHolder) convertView.getTag();
        }

        Good agood = mCategoryGoods.get(position);
        // Setting the placeholder first stops a recycled row from showing the previous item's
        // image while Glide loads the new one.
        goodholder.ivGoodsPicpath.setImageResource(R.drawable.empty_photo);
        Glide.with(mContext).load(agood.getGoodImgUrl()).into(goodholder.ivGoodsPicpath);
        if (agood.getName()!=null){
            goodholder.tvGoodsname.setText(agood.getName());
        } else {
            goodholder.tvGoodsname.setText("");
        }
        String customerprice=agood.getCustomer_price();
        // The price string is appended as is after the currency text, so a null price shows as
        // that text followed by "null".
        goodholder.tvCustomPrice.setText(mContext.getResources().getString(R.string.money_unit)+customerprice);

        //显示优惠标志
        if(agood.getAudit_cheap()!=null&&agood.getAudit_cheap().equals("1")){
            // The badge shows only when audit_cheap equals "1". Any other value, including null,
            // hides it, which also clears a badge left on a recycled row.
            goodholder.hui_image.setVisibility(View.VISIBLE);
            goodholder.hui_image.setImageResource(R.drawable.hui);
        }else{
            goodholder.hui_image.setVisibility(View.GONE);
        }

        // A null score shows 0 stars. Any other score is converted by StringUtil.toFloat.
        String score=agood.getScore();
        if (score!=null) {
            float flascore = StringUtil.toFloat(score);
            goodholder.rbSellerranking.setRating(flascore);
        } else {
            goodholder.rbSellerranking.setRating(0);
        }

        if(agood.getShopName()!=null){
            goodholder.tvSellerName.setText(agood.getShopName());
        }

        return convertView;
    }

    public class GoodHolder {
        ImageView ivGoodsPicpath;
        TextView tvGoodsname;
        RatingBar rbSellerranking;
        TextView tvCustomPrice;
        TextView tvSellerName;
        ImageView hui_image;
    }

}
