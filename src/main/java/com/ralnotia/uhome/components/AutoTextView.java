/*
 * One-line notice board built on TextSwitcher. The constructor registers this class as the factory
 * for both child TextViews and builds the two slide animations once. next() installs them, so the
 * following setText slides the new line up into place while the old one leaves upward. Before
 * next() is called, setText switches with no animation.
 */
package com.ralnotia.uhome.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * 单行滚动公告: next() 之后的 setText 让新文字从下方滚入, 旧文字向上滚出.
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

	private static final long DURATION = 400;

	private Animation inUp;
	private Animation outUp;

	public AutoTextView(Context context) {
		this(context, null);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFactory(this);
		inUp = createAnim(1f, 0f);
		outUp = createAnim(0f, -1f);
	}

	/**
	 * RELATIVE_TO_SELF makes Y a fraction of the view's own height. (1, 0) starts one height below
	 * and ends in place; (0, -1) ends one height above.
	 */
	private Animation createAnim(float fromY, float toY) {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		anim.setDuration(DURATION);
		return anim;
	}

	@Override
	public View makeView() {
		// ViewSwitcher calls this for each of its two children, so both get the same single-line,
		// ellipsized 14sp style.
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setTextSize(14);
		tv.setTextColor(0xff333333);
		return tv;
	}

	/**
	 * 下一条: 之后 setText 的文字向上滚入
	 */
	public void next() {
		// Identity checks mean repeated calls reuse the same animation objects instead of
		// reinstalling them.
		if (getInAnimation() != inUp) {
			setInAnimation(inUp);
		}
		if (getOutAnimation() != outUp) {
			setOutAnimation(outUp);
		}
	}
}
