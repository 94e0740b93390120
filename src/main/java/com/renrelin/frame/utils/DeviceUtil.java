/*
 * Static helpers that read device state through a Context: display density and size from the
 * window manager's default display, network connectivity, external storage mount state, and the
 * installed package's versionName.
 */
package com.renrelin.frame.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 设备相关工具：屏幕尺寸、单位换算、网络与存储卡状态、版本号
 */
public class DeviceUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest value for positive inputs: at
		// density 1.5, 3 dp gives 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static DisplayMetrics getScreenPixels(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// A new DisplayMetrics is filled on every call, so getScreenWidth and getScreenHeight each
		// query the display afresh.
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public static int getScreenWidth(Context context) {
		return getScreenPixels(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return getScreenPixels(context).heightPixels;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without the service the answer is false rather than an exception.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network, as when no connection exists, also counts as unavailable.
		return info != null && info.isConnected();
	}

	public static boolean isSdcardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	public static String getAppVesionName(Context context)
			throws PackageManager.NameNotFoundException {
		// Looks up this app's own package, and NameNotFoundException is left for the caller to
		// handle.
		return context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0).versionName;
	}
}
