/*
 * A ScrollView that never intercepts touches from its children, but on a move that is more
 * vertical than horizontal it lets its parent intercept again.
 */
package com.ralnotia.uhome.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScroolView extends ScrollView {

	private float DownX = 0;
	private float DownY = 0;

	private float TouchX = 0;
	private float TouchY = 0;

	public MyScroolView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		TouchX = ev.getX();
		TouchY = ev.getY();

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			DownX = TouchX;
			DownY = TouchY;
			break;

		case MotionEvent.ACTION_MOVE:

			float dx = TouchX - DownX;
			float dy = TouchY - DownY;

			// E.g. down at (10,10), move to (15,40): dx=5, dy=30, so the parent is allowed to
			// intercept.
			if (Math.abs(dx) < Math.abs(dy)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;

		}
		return false;
	}

}
