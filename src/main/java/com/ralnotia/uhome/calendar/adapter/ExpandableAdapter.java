/*
 * Feeds an ExpandableListView with one header row per TopModel and, under it, one row per
 * BottomModel. The children for group i are childers.get(i), so the two lists are matched by
 * index. Both row kinds reuse recycled views through a holder kept in the view's tag. The group
 * row swaps its arrow image to show whether the group is expanded.
 */
package com.ralnotia.uhome.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.calendar.model.BottomModel;
import com.ralnotia.uhome.calendar.model.TopModel;

import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<TopModel> tops;
	/**
	 * Must hold a list for every index of tops, or getChildrenCount and getChildView throw for
	 * that group.
	 */
	private List<List<BottomModel>> childers;
	private LayoutInflater inflater;

	public ExpandableAdapter(Context context, List<TopModel> tops,
			List<List<BottomModel>> childers) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.tops = tops;
		this.childers = childers;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childers.get(groupPosition).get(childPosition);
	}

	/**
	 * The id is unique only within its group; hasStableIds returns false, so the list does not
	 * treat ids as stable keys.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildrenViewHolder childHolder = null;
		// A null convertView means no recycled row exists: inflate it, look up the three text
		// views once and store them in the tag. Later calls reuse them through getTag.
		if (convertView == null) {
			childHolder = new ChildrenViewHolder();
			// A null root means the layout's own root layout params are not applied from a parent.
			convertView = inflater.inflate(R.layout.expand_children, null);
			childHolder.detail_time = (TextView) convertView
					.findViewById(R.id.detail_time);
			childHolder.bottom_mid_tv = (TextView) convertView
					.findViewById(R.id.bottom_mid_tv);
			childHolder.bottom_right_tv = (TextView) convertView
					.findViewById(R.id.bottom_right_tv);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildrenViewHolder) convertView.getTag();
		}
		// Every field is set again on each call, so a recycled row never shows the previous
		// child's text.
		BottomModel child = childers.get(groupPosition).get(childPosition);
		childHolder.detail_time.setText(child.getTime());
		childHolder.bottom_mid_tv.setText(child.getMid());
		childHolder.bottom_right_tv.setText(child.getRight());
		return convertView;
	}

	/**
	 * Caches the child row's text views so findViewById runs only when a row is first inflated.
	 */
	class ChildrenViewHolder {
		TextView detail_time;
		TextView bottom_mid_tv;
		TextView bottom_right_tv;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childers.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return tops.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return tops.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressWarnings("unused")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TopViewholder topholder = null;
		// Same recycling as getChildView, using the calendar_top layout.
		if (convertView == null) {
			topholder = new TopViewholder();
			convertView = inflater.inflate(R.layout.calendar_top, null);
			topholder.icon = (ImageView) convertView
					.findViewById(R.id.calendardetail_icon);
			topholder.top_tv = (TextView) convertView.findViewById(R.id.top_tv);
			topholder.isexpanded = (ImageView) convertView
					.findViewById(R.id.top_right_image);
			convertView.setTag(topholder);
		} else {
			topholder = (TopViewholder) convertView.getTag();
		}
		TopModel top = tops.get(groupPosition);

		topholder.icon.setImageResource(top.getIcon());
		topholder.top_tv.setText(top.getTv());
		// The arrow is chosen on every bind, so recycled headers show the state of the group they
		// now hold.
		if (isExpanded) {
			topholder.isexpanded.setImageResource(R.drawable.icon_arrows_on);
		} else {
			topholder.isexpanded.setImageResource(R.drawable.icon_arrows_off);
		}

		return convertView;
	}

	class TopViewholder {
		ImageView icon;
		TextView top_tv;
		ImageView isexpanded;

	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
