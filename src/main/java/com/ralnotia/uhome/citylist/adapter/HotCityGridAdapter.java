/*
 * Shows each CityModel in the list as one city_hot_item_layout cell whose text is the city name.
 * Item ids are list positions.
 */
package com.ralnotia.uhome.citylist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.me.model.CityModel;

import java.util.List;

/**
 * 城市列表项适配器
 * 
 */
public final class HotCityGridAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Must be non-null, since getCount calls size on it.
	 */
	private List<CityModel> list = null;
	private LayoutInflater mInflater;

	public HotCityGridAdapter(Context context, List<CityModel> list) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public final int getCount() {
		return list.size();
	}

	@Override
	public final Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		MyHolder myHolder = null;
		// Inflating with the parent and false gives the cell the parent's layout params without
		// attaching it; the adapter view adds it itself.
		if (convertView == null) {
			myHolder = new MyHolder();
			convertView = mInflater.inflate(R.layout.city_hot_item_layout,
					parent, false);
			myHolder.textView = (TextView) convertView
					.findViewById(R.id.city_hot_text);
			convertView.setTag(myHolder);
		} else {
			myHolder = (MyHolder) convertView.getTag();
		}

		// Set on every call, so a recycled cell always shows the name for its current position.
		myHolder.textView.setText(list.get(position).getCityname());

		return convertView;
	}

	/**
	 * Keeps the cell's TextView in the tag, so findViewById runs only once per inflated cell.
	 */
	private final class MyHolder {
		TextView textView;
	}
}
