package com.ralnotia.uhome.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ToastUtils {

	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * 按网络请求的错误码（HTTP状态码，0为网络不通）提示
	 */
	public static void HttpToast(int code, Context context, int duration) {
		String message;
		switch (code) {
		case 0:
			message = "网络异常，请检查网络";
			break;
		case 400:
			message = "请求参数错误";
			break;
		case 401:
			message = "没有权限，请重新登录";
			break;
		case 403:
			message = "服务器拒绝访问";
			break;
		case 404:
			message = "请求的资源不存在";
			break;
		case 408:
			message = "请求超时，请稍后再试";
			break;
		case 500:
			message = "服务器内部错误";
			break;
		case 502:
		case 503:
		case 504:
			message = "服务器繁忙，请稍后再试";
			break;
		default:
			message = "请求失败(" + code + ")";
			break;
		}
		Toast.makeText(context, message, duration).show();
	}
}
