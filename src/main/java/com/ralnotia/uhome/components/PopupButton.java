/*
 * Toggles a PopupWindow anchored below the button on each click and reports show and hide through
 * PopupButtonListener. setPopupView must be called before clicks do anything. Every dismissal,
 * whether by click, outside touch or hidePopup, reaches the listener through onDismiss.
 */
package com.ralnotia.uhome.components;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * 带下拉弹窗的按钮: 点击时在按钮下方展开 setPopupView 设置的内容, 再点或点外部收起.
 */
public class PopupButton extends Button implements PopupWindow.OnDismissListener {

	private PopupWindow popupWindow;
	private PopupButtonListener listener;

	public PopupButton(Context context) {
		this(context, null);
	}

	public PopupButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no popup set, the click is ignored.
				if (popupWindow == null) {
					return;
				}
				if (popupWindow.isShowing()) {
					hidePopup();
				} else {
					showPopup();
				}
			}
		});
	}

	/**
	 * 设置弹出的内容
	 */
	public void setPopupView(View view) {
		// Replacing the content dismisses the old window first, and that also fires onHide through
		// the old window's dismiss listener.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// Focusable and outside-touchable, together with a transparent background drawable, let
		// touches outside the window and the back key dismiss it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOnDismissListener(this);
	}

	public void setListener(PopupButtonListener listener) {
		this.listener = listener;
	}

	private void showPopup() {
		popupWindow.showAsDropDown(this);
		if (listener != null) {
			// onShow is called only here, after the window is shown.
			listener.onShow();
		}
	}

	/**
	 * 收起弹窗
	 */
	public void hidePopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onDismiss() {
		if (listener != null) {
			listener.onHide();
		}
	}
}
