/*
 * Supplies PullToRefreshBase with a plain ListView and forwards adapter and item-click setup to
 * it, so callers can configure the list without calling getRefreshableView themselves.
 */
package com.renrelin.frame.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的ListView。列表里有一个刷新头条目，条目点击的position要减1才是数据下标。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// Built with the context only, so the attrs given to the widget are not applied to this
		// inner ListView.
		return new ListView(context);
	}

	public void setAdapter(ListAdapter adapter) {
		// Each call replaces the inner list's adapter, the one that getRefreshableView returns.
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// Positions reach the listener as the inner ListView counts them.
		getRefreshableView().setOnItemClickListener(listener);
	}
}
