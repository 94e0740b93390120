package com.renrelin.frame.adapters;

import android.widget.BaseAdapter;

/**
 * 列表适配器基类，子类自己提供数据与条目视图
 */
public abstract class CommonAdapter extends BaseAdapter {

	public CommonAdapter() {
	}
}
