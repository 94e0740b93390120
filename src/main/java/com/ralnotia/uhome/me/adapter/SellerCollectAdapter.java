/*
 * Shows a list of collected sellers. Each row shows a logo loaded through Glide, the shop name, a
 * rating bar set from the score string, and the shop category. The adapter keeps the caller's list
 * by reference. changeDatas swaps in a new list and asks the attached list view to redraw. Rows
 * are recycled through a CollectSellerHolder stored in each view's tag.
 */
package com.ralnotia.uhome.me.adapter;

import android.content.Context;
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
import com.ralnotia.uhome.me.model.CollectSeller;

import java.util.List;

public class SellerCollectAdapter extends BaseAdapter {
    private LayoutInflater mInflate;
    private Context mContext;
    /**
     * May be null, in which case getCount reports 0 and so getItem and getView are never asked for
     * a position.
     */
    private List<CollectSeller> mCollectSeller;

    public SellerCollectAdapter(Context context, List<CollectSeller> cSellers) {
        mContext = context;
        mInflate = LayoutInflater.from(mContext);
        this.mCollectSeller = cSellers;
    }

    @Override
    public int getCount() {
        return mCollectSeller == null ? 0 : mCollectSeller.size();
    }


    /**
     * Replaces the list reference rather than copying it. notifyDataSetChanged makes the list view
     * query getCount and getView again with the new data.
     */
    public void changeDatas(List<CollectSeller> mCollectSeller) {
        this.mCollectSeller = mCollectSeller;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mCollectSeller.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after changeDatas the same id can refer to a different
        // seller.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectSellerHolder aSellerHolder = null;
        if (convertView == null) {
            aSellerHolder = new CollectSellerHolder();
            // Inflated with a null parent, so the layout_* attributes on the root of
            // lv_collect_seller are not applied.
            convertView = mInflate.inflate(R.layout.lv_collect_seller, null);
            aSellerHolder.ivCollectSellerPic = (ImageView) convertView
                    .findViewById(R.id.ivCollectSellerPic);
            aSellerHolder.tvSellerName = (TextView) convertView
                    .findViewById(R.id.tvSellerName);
            aSellerHolder.rbSellerranking = (RatingBar) convertView
                    .findViewById(R.id.rbSellerranking);
            aSellerHolder.tvSellerType = (TextView) convertView
                    .findViewById(R.id.tvSellerType);
            convertView.setTag(aSellerHolder);
        } else {
            aSellerHolder = (CollectSellerHolder) convertView.getTag();
        }
        CollectSeller aCollectSeller = mCollectSeller.get(position);
        // Glide binds the request to the ImageView, so on a recycled row the new logo load takes
        // the place of the previous seller's one.
        Glide.with(mContext).load(aCollectSeller.getLogoImgUrl())
                .into(aSellerHolder.ivCollectSellerPic);
        // A missing name or score clears what a recycled row showed.
        if (aCollectSeller.getShop_name() != null) {
            aSellerHolder.tvSellerName.setText(aCollectSeller.getShop_name());
        } else {
            aSellerHolder.tvSellerName.setText("");
        }
        if (aCollectSeller.getScore() != null) {
            // The score string is turned into a float by StringUtil.toFloat before it sets the
            // stars.
            float rank = StringUtil.toFloat(aCollectSeller.getScore());
            aSellerHolder.rbSellerranking.setRating(rank);
        } else {
            aSellerHolder.rbSellerranking.setRating(0);
        }
        // When the category is null, the text view is left unchanged, so it keeps whatever it
        // showed before.
        if (aCollectSeller.getShop_category_name() != null) {
            aSellerHolder.tvSellerType.setText(aCollectSeller.getShop_category_name());
        }
        return convertView;
    }

    static class CollectSellerHolder {
        ImageView ivCollectSellerPic;
        TextView tvSellerName;
        RatingBar rbSellerranking;
        TextView tvSellerType;
    }
}
