/*
 * Moves a ViewPager forward one page at a time on a timer. startAutoScroll posts a Runnable that
 * turns to the next page and posts itself again while isAutoScroll stays true. A touch pauses the
 * timer and release resumes it. Horizontal drags past the first or last page can jump to the other
 * end or be handed to the parent, depending on slideBorderMode. Detaching removes the pending task
 * but keeps isAutoScroll, so reattaching resumes scrolling.
 */
package com.ralnotia.uhome.components.autoscroll;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动翻页的 ViewPager: startAutoScroll 后每隔 interval 毫秒翻到下一页.
 */
public class AutoScrollViewPager extends ViewPager {

	/** 滑到边界时: 不处理 */
	public static final int SLIDE_BORDER_MODE_NONE = 0;
	/** 滑到边界时: 跳到另一端 */
	public static final int SLIDE_BORDER_MODE_CYCLE = 1;
	/** 滑到边界时: 交给父控件处理 */
	public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

	private long interval = 1500;
	private boolean isCycle = true;
	private boolean stopScrollWhenTouch = true;
	private int slideBorderMode = SLIDE_BORDER_MODE_NONE;

	private boolean isAutoScroll = false;
	private boolean isStoppedByTouch = false;
	private float downX;

	/**
	 * The flag is checked after each page change, so stopAutoScroll ends the loop; interval is
	 * read at each post, so setInterval applies from the next step.
	 */
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			if (isAutoScroll) {
				postDelayed(this, interval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing first stops repeated starts from queuing several tasks that would each turn the
		// page.
		removeCallbacks(scrollTask);
		postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		removeCallbacks(scrollTask);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		// With no adapter or a single page there is nothing to scroll, but the task still posts
		// itself again.
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= adapter.getCount()) {
			// At the last page with cycling off, the pager stays where it is while the timer keeps
			// firing.
			if (isCycle) {
				setCurrentItem(0, true);
			}
		} else {
			setCurrentItem(next, true);
		}
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (stopScrollWhenTouch) {
			// Only a touch that actually stopped scrolling restarts it on release, so a pager
			// stopped from code stays stopped.
			if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
				isStoppedByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStoppedByTouch) {
				isStoppedByTouch = false;
				startAutoScroll();
			}
		}
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (action == MotionEvent.ACTION_MOVE && slideBorderMode != SLIDE_BORDER_MODE_NONE && getAdapter() != null) {
			int count = getAdapter().getCount();
			int current = getCurrentItem();
			float dx = ev.getX() - downX;
			// Matches a right drag on page 0 or a left drag on the last page; with 4 pages in
			// CYCLE mode, a left drag on page 3 jumps to page 0.
			if ((current == 0 && dx > 0) || (current == count - 1 && dx < 0)) {
				if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
					// Lets the parent intercept the rest of the gesture.
					getParent().requestDisallowInterceptTouchEvent(false);
				} else if (count > 1) {
					setCurrentItem(current == 0 ? count - 1 : 0, true);
					// Resetting downX makes the next move measure from here, so a single drag does
					// not keep jumping between the ends.
					downX = ev.getX();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
