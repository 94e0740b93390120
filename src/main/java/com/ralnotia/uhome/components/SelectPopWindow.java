/*
 * Bottom popup that offers three buttons: take a photo, pick an image from the gallery, or cancel.
 * A single no-double-click listener handles all three and then dismisses the popup. The camera and
 * gallery results come back to the host activity's onActivityResult under request codes 1 and 2.
 */
package com.ralnotia.uhome.components;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.renrelin.frame.utils.FileUtils;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.NoDoubleOnClickListener;
import com.ralnotia.uhome.util.ToastUtils;

import java.io.File;

/**
 *说明  拍照或从相册选择图片的弹窗
 *
 */
public class SelectPopWindow extends PopupWindow {

	private Button btnChange, btnView, btnCancel;
	private View view = null;
	private NoDoubleOnClickListener listener;
	/**
	 * The Activity is required because both choices use startActivityForResult, so results go to
	 * that activity.
	 */
	public SelectPopWindow(final Activity context) {
		super(context);
		listener = new NoDoubleOnClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				switch (v.getId()) {
					// 拍照
					case R.id.btn_popup_change_icon:
						Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// With EXTRA_OUTPUT set, the camera app writes the photo to this one fixed
						// file, replacing any earlier pic.png.
						Uri uri = Uri.fromFile(new File(FileUtils.getAppImageFilePath (context)+ "pic.png"));
						cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
						try {
							cameraintent.putExtra("return-data", true);
							// Request code 1 lets the activity tell a camera result from a gallery
							// result, which uses 2.
							context.startActivityForResult(cameraintent, 1);
						} catch (ActivityNotFoundException ext) {
							ToastUtils.showShort(context,"该手机摄像头存在问题!");
						}
						break;
					// 从相册选择
					case R.id.btn_popup_view_icon:
						Intent intent=new Intent(
								Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						context.startActivityForResult(intent, 2);
						break;
					default:
						break;
				}
				// Runs for every button, including cancel, which falls to default.
				SelectPopWindow.this.dismiss();
			}
		};
		view = LayoutInflater.from(context).inflate(R.layout.select_popwindow, null);
		btnChange = (Button) view.findViewById(R.id.btn_popup_change_icon);
		btnView = (Button) view.findViewById(R.id.btn_popup_view_icon);
		btnCancel = (Button) view.findViewById(R.id.btn_popup_cancel);
		
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
		
		btnChange.setOnClickListener(listener);
		btnView.setOnClickListener(listener);
		btnCancel.setOnClickListener(listener);
		
	}

	public NoDoubleOnClickListener getListener() {
		return listener;
	}

	/**
	 * Rebinds all three buttons; the new listener replaces the built-in camera and gallery
	 * handling entirely.
	 */
	public void setListener(NoDoubleOnClickListener listener) {
		this.listener = listener;
		btnChange.setOnClickListener(listener);
		btnView.setOnClickListener(listener);
		btnCancel.setOnClickListener(listener);
	}
	
	
}
