/*
 * Holds one row's slide-out menu buttons in the order they are added. The row's view type can be
 * set only from within this package.
 */
package com.ralnotia.uhome.components.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单, 由 SwipeMenuCreator 按这一行的视图类型填入菜单项.
 */
public class SwipeMenu {

	private Context context;
	/**
	 * getMenuItems returns this same list, so a caller that edits it changes the menu.
	 */
	private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();
	private int viewType;

	public SwipeMenu(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}

	/**
	 * @return 这一行在列表适配器中的 getItemViewType
	 */
	public int getViewType() {
		return viewType;
	}

	void setViewType(int viewType) {
		this.viewType = viewType;
	}
}
