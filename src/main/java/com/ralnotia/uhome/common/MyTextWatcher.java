/*
 * Watches an input field and shows or hides its clear button based on whether the text is empty.
 */
package com.ralnotia.uhome.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

/**
 * 输入框有内容时显示清除按钮，没有内容时隐藏
 */
public class MyTextWatcher implements TextWatcher {

	private ImageButton clearButton;

	public MyTextWatcher(ImageButton clearButton) {
		this.clearButton = clearButton;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (clearButton != null) {
			// INVISIBLE rather than GONE keeps the button's space, so the field doesn't shift
			// while typing. A null button makes this a no-op.
			clearButton.setVisibility(s.length() > 0 ? View.VISIBLE
					: View.INVISIBLE);
		}
	}
}
