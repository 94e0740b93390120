/*
 * Click listener base class that drops repeat clicks; subclasses put their work in
 * onNoDoubleClick.
 */
package com.ralnotia.uhome.common;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击：上次点击后间隔时间（默认1秒）内的再次点击不处理
 */
public abstract class NoDoubleOnClickListener implements View.OnClickListener {

	private int min_click_delay_time = 1000;
	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		long currentTime = SystemClock.elapsedRealtime();
		// elapsedRealtime doesn't follow wall-clock changes. A dropped click doesn't move
		// lastClickTime. For example, with the default 1000 ms: handled at 5000, dropped at 5600,
		// handled at 6000.
		if (lastClickTime == 0 || currentTime - lastClickTime >= min_click_delay_time) {
			lastClickTime = currentTime;
			onNoDoubleClick(v);
		}
	}

	/**
	 * 设置两次点击的最小间隔（毫秒）
	 */
	public void setMin_click_delay_time(int min_click_delay_time) {
		this.min_click_delay_time = min_click_delay_time;
	}

	public abstract void onNoDoubleClick(View v);
}
