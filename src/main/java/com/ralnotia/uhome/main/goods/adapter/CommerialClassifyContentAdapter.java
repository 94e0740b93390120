/*
 * Adapter that binds Commercialtenant items to rows showing a logo, a name and a star rating. When
 * no list is held, addAll and setDatas take the given list itself instead of copying from it.
 * Neither of them calls notifyDataSetChanged, so the caller must redraw after using them.
 * clearDatas redraws only when a list is present.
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
import com.ralnotia.uhome.main.goods.model.Commercialtenant;

import java.util.List;

public class CommerialClassifyContentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This is null after the one-argument constructor; getCount then returns 0 and no rows are
     * drawn.
     */
    private List<Commercialtenant> mCategoryGoods;
    private LayoutInflater mInflate;

    public CommerialClassifyContentAdapter(Context context, List<Commercialtenant> categorys) {
        super();
        mContext = context;
        mCategoryGoods = categorys;
        mInflate = LayoutInflater.from(mContext);
    }

    public CommerialClassifyContentAdapter(Context context) {
        super();
        mContext = context;
        mInflate = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the caller's list by reference and redraws at once.
     */
    public void changeDatas(List<Commercialtenant> datas) {
        Log.i("CommonAdapter", "数量" + datas.size());
        mCategoryGoods = datas;
        notifyDataSetChanged();
    }

    /**
     * When a list is already held, the new items are appended to it. Otherwise the given list
     * becomes the held list, and later appends change the caller's list too.
     */
    public void addAll(List<Commercialtenant> infoDatas) {
        if (mCategoryGoods != null) {
            mCategoryGoods.addAll(infoDatas);
        }else{
            mCategoryGoods = infoDatas;
        }
    }

    /**
     * When a list is held, its contents are replaced. Otherwise the given list is taken by
     * reference. Either way nothing redraws until the caller calls notifyDataSetChanged.
     */
    public void setDatas(List<Commercialtenant> infoDatas) {
        if (mCategoryGoods != null) {
            mCategoryGoods.clear();
            mCategoryGoods.addAll(infoDatas);
        }else{
            mCategoryGoods = infoDatas;
        }
    }

    /**
     * When nothing is held there is nothing to clear, and no redraw is made.
     */
    public void clearDatas() {
        if(mCategoryGoods!=null){
            mCategoryGoods.clear();
            notifyDataSetChanged();
        }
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
        CommerialtenantHolder commerialtenantHolder;
        if (convertView == null) {
            commerialtenantHolder = new CommerialtenantHolder();
            convertView = mInflate.inflate(R.layout.lv_commerialtenant_item, parent, false);
            commerialtenantHolder.ivCommerialPicpath = (ImageView)convertView.findViewById(R.id.ivCommerialPicpath);
            commerialtenantHolder.tvCommerialtenantname = (TextView)convertView.findViewById(R.id.tvCommerialtenantname);
            commerialtenantHolder.rbCommerialranking = (RatingBar)convertView.findViewById(R.id.rbCommerialranking);
            convertView.setTag(commerialtenantHolder);
        } else {
            commerialtenantHolder = (CommerialtenantHolder) convertView.getTag();
        }

        Commercialtenant atenant = mCategoryGoods.get(position);
        // No placeholder is set here, so a recycled row keeps its old logo until Glide replaces
        // it.
        Glide.with(mContext).load(atenant.getLogoImgUrl()).into(commerialtenantHolder.ivCommerialPicpath);
        // A missing or non-numeric score shows 0 stars.
        commerialtenantHolder.rbCommerialranking.setRating(StringUtil.toFloat(atenant.getScore()));
        if(atenant.getName()!=null){
            commerialtenantHolder.tvCommerialtenantname.setText(atenant.getName());
        }
        return convertView;
    }

    public class CommerialtenantHolder{
        ImageView ivCommerialPicpath;
        TextView tvCommerialtenantname;
        RatingBar rbCommerialranking;
    }
}
