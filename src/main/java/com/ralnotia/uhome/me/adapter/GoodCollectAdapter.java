/*
 * Lists a user's collected goods, each row showing the product image, trimmed name and price; the
 * list is supplied at construction and can be swapped with changeDatas, which triggers a redraw.
 */
package com.ralnotia.uhome.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.me.model.CollectGood;

import java.util.List;

public class GoodCollectAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflate;
	private List<CollectGood> mCollectGood;

	public GoodCollectAdapter(Context context, List<CollectGood> cGoods) {
		mContext = context;
		mInflate = LayoutInflater.from(mContext);
		mCollectGood = cGoods;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view simply shows no rows.
		return mCollectGood == null ? 0 : mCollectGood.size();
	}

	@Override
	public Object getItem(int position) {
		return mCollectGood.get(position);
	}

	/**
	 * Stores the given list reference and redraws, so later changes to that same list show up on
	 * the next refresh.
	 */
	public void changeDatas(List<CollectGood> list) {
		this.mCollectGood = list;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectGoodHolder aGoodHolder;
		if (convertView == null) {
			aGoodHolder = new CollectGoodHolder();
			// Inflating with the parent but without attaching lets the root keep its layout params
			// from XML.
			convertView = mInflate.inflate(R.layout.lv_collect_goods, parent, false);
			aGoodHolder.ivCollectPic = (ImageView) convertView.findViewById(R.id.ivCollectPic);
			aGoodHolder.tvGoodName = (TextView) convertView.findViewById(R.id.tvGoodName);
			aGoodHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			aGoodHolder.ivRightIndacator = (ImageView) convertView.findViewById(R.id.ivRightIndacator);
			convertView.setTag(aGoodHolder);
		} else {
			aGoodHolder = (CollectGoodHolder) convertView.getTag();
		}
		CollectGood aCollectGood = mCollectGood.get(position);
		// Glide loads the image asynchronously into the row's ImageView, tied to mContext.
		Glide.with(mContext).load(aCollectGood.getGoodImgUrl()).into(aGoodHolder.ivCollectPic);
		aGoodHolder.tvGoodName.setText(aCollectGood.getGoods_name().trim());
		// Price is shown after a full-width yen sign, with no formatting of the value.
		aGoodHolder.tvPrice.setText("￥" + aCollectGood.getCustomer_price());
		return convertView;
	}

	static class CollectGoodHolder {
		ImageView ivCollectPic;
		TextView tvGoodName;
		TextView tvPrice;
		ImageView ivRightIndacator;
	}

}
