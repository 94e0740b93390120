/*
 * Plain holder for one menu button. Each of its three values has a getter and setter and stays
 * null or zero until set.
 */
package com.ralnotia.uhome.components.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一个按钮: 背景、宽度(像素)和图标.
 */
public class SwipeMenuItem {

	private Context context;
	private Drawable background;
	private int width;
	/**
	 * This is an int rather than a Drawable like background, and it stays 0 if setIcon is never
	 * called.
	 */
	private int icon;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
