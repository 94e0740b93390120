package com.renrelin.frame.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 以list为数据的适配器；changeDatas直接持有调用方的list，子类只需实现bindView
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class CommonListAdapter extends BaseAdapter {

	public List list;

	public CommonListAdapter() {
	}

	/**
	 * 换成新的数据（保留调用方list的引用）并刷新
	 */
	public void changeDatas(List datas) {
		this.list = datas;
		notifyDataSetChanged();
	}

	/**
	 * 追加数据并刷新
	 */
	public void addDatas(List datas) {
		if (list == null) {
			list = new ArrayList();
		}
		if (datas != null && datas != list) {
			list.addAll(datas);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	public abstract View bindView(int position, View convertView, ViewGroup parent);
}
