package com.renrelin.frame.components;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 只有"确定"按钮的提示框
 */
public class AlertDialogUtil {

	public static void showDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
