/*
 * Reads and writes one string under a fixed key in a private preferences file, so the last refresh
 * time survives app restarts. Both methods open the same file.
 */
package com.ralnotia.uhome.components.swipemenulistview.pulltorefresh;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 列表上次刷新的时间, 保存在偏好设置中.
 */
public class RefreshTime {

	private static final String PREFS_NAME = "swipemenu_refresh_time";
	private static final String KEY = "refresh_time";

	/**
	 * @return 上次刷新的时间, 没有刷新过时为 ""
	 */
	public static String getRefreshTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY, "");
	}

	public static void setRefreshTime(Context context, String time) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// commit writes to disk before returning rather than in the background.
		prefs.edit().putString(KEY, time).commit();
	}
}
