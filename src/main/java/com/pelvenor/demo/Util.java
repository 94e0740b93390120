/*
 * Helper that builds a loading dialog around the frame_loading_dialog layout and returns it
 * without showing it.
 */
package com.pelvenor.demo;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralnotia.uhome.R;

public class Util {

	/**
	 * 加载中对话框（未显示）
	 *
	 * @param msg 提示文字
	 * @param cancelable 能否按返回键取消
	 * @param theme 对话框主题样式，0为默认
	 */
	public static Dialog createLoadingDialog(Context context, String msg,
			boolean cancelable, int theme) {
		View v = LayoutInflater.from(context).inflate(R.layout.frame_loading_dialog, null);
		TextView tvMsg = (TextView) v.findViewById(R.id.frame_loading_msg);
		tvMsg.setText(msg);
		// Per the Dialog constructor, theme 0 falls back to the context's default dialog theme.
		Dialog dialog = new Dialog(context, theme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(cancelable);
		// Touching outside never dismisses the dialog. Only the back key can, and only when
		// cancelable is true.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(v);
		return dialog;
	}
}
