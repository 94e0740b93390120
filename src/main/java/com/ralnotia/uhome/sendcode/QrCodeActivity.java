/*
 * Shows a QR code generated from the "message" extra at three quarters of the screen width, under
 * the "title" extra or a default title. A long press on the image dims the window and shows a
 * one-item save popup. Tapping that item writes the bitmap under the external storage directory.
 * The outcome is reported through handler as a toast. The bitmap is kept in a field so the save
 * step can reach it and onDestroy can recycle it.
 */
package com.ralnotia.uhome.sendcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.util.BitmapUtil;
import com.ralnotia.uhome.util.ToastUtils;

import java.io.File;

public class QrCodeActivity extends CommonActivity implements
		OnLongClickListener {

	private ImageView code_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		String title = getIntent().getStringExtra("title");
		if (title == null) {
			findtop("二维码");
		} else {
			findtop(title);
		}
		initViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	private void initViews() {
		code_img = (ImageView) findViewById(R.id.code_img);
		String message = getIntent().getStringExtra("message");
		// With no message extra, nothing is drawn and no long-press listener is attached.
		if (message != null) {
			int width = DeviceUtil.getScreenWidth(this) * 3 / 4;
			bitmap = BitmapUtil.createQRCodeBitmap(this, message, width, null);
			// The long-press listener is attached only when a bitmap was created, so saving is
			// reachable only with a non-null bitmap.
			if (bitmap == null) {
				code_img.setImageBitmap(null);
			} else {
				code_img.setOnLongClickListener(this);
				code_img.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The popup is built on the first long press and reused after that.
		if (popup == null)
			popup = createSave();
		LayoutParams lp = getWindow().getAttributes();
		// Alpha 0.3 dims the whole window while the popup shows. The popup's dismiss listener
		// restores it to 1.
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
		popup.showAtLocation(v, Gravity.CENTER, 0, 0);
		// Returning true consumes the long press.
		return true;
	}

	private Bitmap bitmap;
	private PopupWindow popup;

	private PopupWindow createSave() {
		TextView tv = new TextView(this);
		tv.setBackgroundColor(getResources().getColor(R.color.white));
		// onMyClick switches on this id to recognise a tap on the save item.
		tv.setId(17185);
		tv.setText("保存");
		tv.setTextColor(getResources().getColor(R.color.black));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		tv.setOnClickListener(onclick);
		tv.setPadding(DeviceUtil.dip2px(mcontext, 15f), 0, 0, 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tv.setLayoutParams(params);

		PopupWindow popup = new PopupWindow(tv);
		popup.setWidth((int) (DeviceUtil.getScreenWidth(this) * 0.75));
		popup.setHeight(DeviceUtil.dip2px(this, 35f));
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		// With focus, outside-touch and a background drawable set, a tap outside closes the popup,
		// which also restores the window alpha.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

		return popup;
	}

	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		switch (v.getId()) {
		case 17185:
			// The popup is dismissed before saving, which brings the window back to full alpha.
			popup.dismiss();
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				StringBuilder sb = new StringBuilder();
				File path = Environment.getExternalStorageDirectory();
				sb.append(path.getAbsolutePath()).append("/优享家/save");
				String filepath = BitmapUtil
						.saveBitmapFile(bitmap, sb.toString());
				// An empty path from saveBitmapFile is treated as a failure and reported with code
				// 2.
				if ("".equals(filepath)) {
					handler.sendEmptyMessage(2);
				} else {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = filepath;
					handler.sendMessage(msg);
				}
			} else {
				handler.sendEmptyMessage(3);
			}
			break;
		}
	}

	/**
	 * Maps message codes to toasts: 1 means saved and shows the path in obj, 2 means the save
	 * failed, and 3 means external storage is not mounted.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				ToastUtils.showShort(mcontext,
						"图片已保存至" + msg.obj.toString());
			} else if (msg.what == 2) {
				ToastUtils.showShort(mcontext, "图片保存失败,SD卡不存在或空间不足");
			} else if (msg.what == 3) {
				ToastUtils.showShort(QrCodeActivity.this.mcontext,
						"SD卡已卸载或不存在");
			}
		};
	};
}
