/*
 * Binds a list of billing records to an expandable list where each record is one group with
 * exactly one child row. The group row shows the charge name, total fee, date range and an arrow
 * for the expanded state. The child row shows the pay time and the late fee, then either an area
 * with a unit price or a repair cost, depending on the record's flag. The list is handed in
 * through changeDatas, which refreshes the view. Until then the list is null and the adapter
 * reports no groups, so the adapter can be attached before any data arrives.
 */
package com.ralnotia.uhome.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.payment.model.MyBillingModel;

import java.util.List;

public class JiaoFeiExpandableAdapter extends BaseExpandableListAdapter{

	/**
	 * Shared by the group and child views. It stays null until changeDatas is called.
	 */
	private List<MyBillingModel> jiaofeidata;
	private LayoutInflater inflater;
	
	public JiaoFeiExpandableAdapter(Context mContext){
		this.inflater = LayoutInflater.from(mContext);  
	}
	/**
	 * Keeps the caller's list itself rather than a copy. Later edits the caller makes to that list
	 * show up after the next notifyDataSetChanged.
	 */
	public void changeDatas(List<MyBillingModel> jiaofeidata){
		this.jiaofeidata = jiaofeidata;
		notifyDataSetChanged();
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Each group has a single child, so the child is the group's own record and childPosition
		// is ignored.
		return jiaofeidata.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildrenViewHolder children = null;
		// Builds the row and caches its views in the tag once; recycled rows reuse the holder
		// instead of looking the views up again.
		if(convertView == null){
			children = new ChildrenViewHolder();
			convertView = inflater.inflate(R.layout.item_jiaofei_children, null);
			children.mianji = (TextView) convertView.findViewById(R.id.mianji);
			children.unite = (TextView) convertView.findViewById(R.id.unite);
			children.unit_attention = (TextView) convertView.findViewById(R.id.unit_attention);
			children.delay_ll = (RelativeLayout) convertView.findViewById(R.id.delay_ll);
			children.delay_tv = (TextView) convertView.findViewById(R.id.delay_tv);
			children.create_time = (TextView) convertView.findViewById(R.id.create_time);
			children.mianji_ll = (RelativeLayout) convertView.findViewById(R.id.mianji_ll);
			convertView.setTag(children);
		}else{
			children = (ChildrenViewHolder) convertView.getTag();
		}
		MyBillingModel model = jiaofeidata.get(groupPosition);
		// The pay time must be non-null. An empty string hides the line. Every branch below sets
		// visibility because a recycled row may still carry another record's state.
		if(!model.getPay_time().equals("")){
			children.create_time.setVisibility(View.VISIBLE);
			children.create_time.setText("缴费时间 :"+model.getPay_time());
		}else{
			children.create_time.setVisibility(View.GONE);
		}
		// The late fee is parsed as a number, so "0" and "0.00" both hide the row, while "5.5"
		// shows "5.5元". A non-numeric string throws NumberFormatException.
		if(Double.parseDouble(model.getDelaying_fee())==0){
			children.delay_ll.setVisibility(View.GONE);
		}else{
			children.delay_ll.setVisibility(View.VISIBLE);
			children.delay_tv.setText(model.getDelaying_fee()+"元");
		}
		// A flag of "1" switches the row to repair-cost mode: the area row is hidden and the total
		// fee is shown under the repair label. Any other value shows the area in m² and the unit
		// price.
		if(model.getIs_compair_free().equals("1")){
			children.mianji_ll.setVisibility(View.GONE);
			children.unit_attention.setText("维修费用");
			children.unite.setText(model.getTotal_fee()+"元");
		}else{
			children.mianji_ll.setVisibility(View.VISIBLE);
			children.mianji.setText(model.getLine_c()+"m²");
			children.unit_attention.setText("单价");
			children.unite.setText(model.getUnit_price()+"元");	
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Exactly one child per group, whatever the record holds.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return jiaofeidata.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// A null list counts as empty, so the list can render before changeDatas.
		return jiaofeidata==null?0:jiaofeidata.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ParentViewHolder viewholder = null;
		if(convertView == null){
			viewholder = new ParentViewHolder();
			convertView = inflater.inflate(R.layout.item_jiaofei_parent, null);
			viewholder.jiaofei_category = (TextView) convertView.findViewById(R.id.jiaofei_category);
			viewholder.jiaofei_price = (TextView) convertView.findViewById(R.id.jiaofei_price);
			viewholder.jiaofei_month = (TextView) convertView.findViewById(R.id.jiaofei_month);
			viewholder.myexpan_img = (ImageView) convertView.findViewById(R.id.myexpan_img);
			convertView.setTag(viewholder);
		}else{
			viewholder = (ParentViewHolder) convertView.getTag();
		}
		MyBillingModel model = jiaofeidata.get(groupPosition);
		viewholder.jiaofei_category.setText(model.getCharge_name());
		viewholder.jiaofei_price.setText(model.getTotal_fee()+"元");
		// Shows the range as start, then "至", then end, for example "2023-01至2023-03".
		viewholder.jiaofei_month.setText(model.getStart_time()+"至"+model.getEnd_time());
		// The arrow is set on every bind, because recycled rows keep the previous image.
		if(isExpanded){
			viewholder.myexpan_img.setImageResource(R.drawable.arrow_up);
		}else{
			viewholder.myexpan_img.setImageResource(R.drawable.arrow_down);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Cached in the group row's tag by getGroupView.
	 */
	private class ParentViewHolder{
		TextView jiaofei_category;
		TextView jiaofei_price;
		TextView jiaofei_month;
		ImageView myexpan_img;
	}
	private class ChildrenViewHolder{
		TextView mianji;
		TextView unite;
		TextView unit_attention;
		RelativeLayout delay_ll;
		TextView delay_tv;
		TextView create_time;
		RelativeLayout mianji_ll;
	}
}
