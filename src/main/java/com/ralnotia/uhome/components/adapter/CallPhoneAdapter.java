/*
 * Feeds a list of WaterModel entries to an AdapterView as one plain TextView row per entry,
 * showing each entry's getNumber() value. Rows are built in code rather than inflated: getView
 * creates a centered, fixed-height TextView only when no recycled view is passed in, and otherwise
 * reuses that view and only replaces its text.
 */
package com.ralnotia.uhome.components.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.ralnotia.uhome.components.autoscroll.WaterModel;

import java.util.List;

public class CallPhoneAdapter extends BaseAdapter {
	
	List<WaterModel> popupdata;
	Context context;
	LayoutInflater inflater;
	public CallPhoneAdapter(List<WaterModel> popupdata, Context context) {
		super();
		this.popupdata = popupdata;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view never calls getView or getItem for it.
		return popupdata == null ? 0 : popupdata.size();
	}

	@Override
	public Object getItem(int position) {
		return popupdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = null;
		if (convertView == null) {
			tv = new TextView(context);
			tv.setTextSize(14);
			tv.setTextColor(Color.parseColor("#2372d1"));
			tv.setBackgroundColor(Color.parseColor("#ffffff"));
			tv.setGravity(Gravity.CENTER);
			// Height is 40dp converted to pixels for the current device, and the width fills the
			// list.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(context, 40));
			tv.setLayoutParams(params);

		} else {
			tv = (TextView) convertView;

		}
		WaterModel watetmodle = popupdata.get(position);
		tv.setText(watetmodle.getNumber());
		return tv;
	}

}
