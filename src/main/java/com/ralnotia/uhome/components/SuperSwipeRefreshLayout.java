/*
 * Lays out a single content child to fill the padded area, with a header stacked directly above
 * it, and moves both down together by offset pixels as the user pulls. A pull starts only when the
 * content cannot scroll further up. Dragging updates offset at half the finger speed. Releasing
 * past the trigger distance keeps the header shown, sets refreshing and calls onRefresh. While
 * refreshing, all touches are ignored until setRefreshing(false) animates the offset back to 0.
 */
package com.ralnotia.uhome.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 下拉刷新布局: 包住一个可滚动的内容控件(布局中的唯一子控件). 内容滚到顶部后继续下拉,
 * setHeaderView 设置的头部随之露出; 拉过头部高度时松手开始刷新, 调用 setRefreshing(false) 收起.
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

	public interface OnPullRefreshListener {
		/** 松手开始刷新 */
		void onRefresh();

		/** 下拉的距离(像素) */
		void onPullDistance(int distance);

		/** true: 松手即可刷新; false: 距离不够 */
		void onPullEnable(boolean enable);
	}

	/**
	 * Offset grows at half the finger travel, so 200px of drag past the slop pulls 100px.
	 */
	private static final float DRAG_RATE = 0.5f;
	private static final int ANIM_DURATION = 250;

	private View target;
	private View headerView;
	private OnPullRefreshListener listener;

	private final int touchSlop;
	private final int defaultTrigger;
	/**
	 * Pixels by which the content and header are shifted down; at 0 the header sits just above the
	 * visible area. Both onLayout and setOffset read it, so a relayout keeps the current pull.
	 */
	private int offset = 0;
	private boolean refreshing = false;
	private boolean beingDragged = false;
	/**
	 * Last state sent through onPullEnable, so that callback fires only when the pull crosses the
	 * trigger distance.
	 */
	private boolean pullEnable = false;
	private float initialX, initialY;
	private ValueAnimator animator;

	public SuperSwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		defaultTrigger = (int) (64 * getResources().getDisplayMetrics().density);
	}

	public void setHeaderView(View view) {
		// The old header is removed before the new one is added, so getTarget still picks the
		// first child that is not the header.
		if (headerView != null) {
			removeView(headerView);
		}
		headerView = view;
		if (view != null) {
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setOnPullRefreshListener(OnPullRefreshListener listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * true: 停在头部高度显示刷新中(不回调 onRefresh); false: 结束刷新并收起头部
	 */
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		pullEnable = false;
		animateOffsetTo(refreshing ? getTriggerDistance() : 0);
	}

	private View getTarget() {
		// Scans again when the cached child is no longer attached here, for example after a child
		// is removed; returns null when the header is the only child.
		if (target == null || target.getParent() != this) {
			target = null;
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) != headerView) {
					target = getChildAt(i);
					break;
				}
			}
		}
		return target;
	}

	private int getTriggerDistance() {
		int h = headerView == null ? 0 : headerView.getMeasuredHeight();
		// Falls back to 64dp while the header is missing or not yet measured.
		return h > 0 ? h : defaultTrigger;
	}

	private boolean canChildScrollUp() {
		View t = getTarget();
		return t != null && t.canScrollVertically(-1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int w = width - getPaddingLeft() - getPaddingRight();
		int h = height - getPaddingTop() - getPaddingBottom();
		View t = getTarget();
		if (t != null) {
			// The content fills exactly the padded size; the header gets the full width and an
			// UNSPECIFIED height, so its natural height becomes the trigger distance.
			t.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
		if (headerView != null) {
			headerView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		View content = getTarget();
		if (content != null) {
			content.layout(left, top + offset, left + content.getMeasuredWidth(), top + offset + content.getMeasuredHeight());
		}
		if (headerView != null) {
			int hh = headerView.getMeasuredHeight();
			// The header's bottom edge meets the content's top, so at offset 0 it lies above the
			// padding and comes into view exactly as the content moves down.
			headerView.layout(left, top + offset - hh, left + headerView.getMeasuredWidth(), top + offset);
		}
	}

	private void setOffset(int value) {
		int delta = value - offset;
		offset = value;
		View content = getTarget();
		if (content != null) {
			// Shifts the already laid-out children by the difference instead of requesting a
			// layout, so each drag step is cheap; onLayout later places them at the same spot.
			content.offsetTopAndBottom(delta);
		}
		if (headerView != null) {
			headerView.offsetTopAndBottom(delta);
		}
		invalidate();
		if (listener != null) {
			listener.onPullDistance(offset);
		}
	}

	private void animateOffsetTo(int to) {
		if (animator != null) {
			animator.cancel();
		}
		// Cancelling first keeps two animations from fighting over offset; when offset is already
		// at the target, nothing starts.
		if (offset == to) {
			return;
		}
		animator = ValueAnimator.ofInt(offset, to);
		animator.setDuration(ANIM_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	/** 向下且以竖直方向为主的拖动 */
	private boolean isPullDown(MotionEvent ev) {
		float dy = ev.getY() - initialY;
		// The finger must move down by more than the touch slop and further down than sideways: dy
		// 30 with dx 20 passes, while dy 30 with dx 40 does not.
		return dy > touchSlop && dy > Math.abs(ev.getX() - initialX);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// The down position is recorded before the early returns, so later moves always measure
		// from this gesture.
		if (action == MotionEvent.ACTION_DOWN) {
			initialX = ev.getX();
			initialY = ev.getY();
			beingDragged = false;
		}
		if (!isEnabled() || refreshing) {
			return false;
		}
		if (canChildScrollUp()) {
			// 内容还能向上滚: 下拉从内容到顶的位置算起
			initialX = ev.getX();
			initialY = ev.getY();
			return false;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			beingDragged = isPullDown(ev);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			beingDragged = false;
		}
		// Returning true makes this layout take the rest of the gesture in onTouchEvent and
		// cancels it for the child.
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				initialX = ev.getX();
				initialY = ev.getY();
				beingDragged = false;
				// Claims the gesture when no child took the down event, so the move events arrive
				// here.
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!beingDragged && isPullDown(ev) && !canChildScrollUp()) {
					beingDragged = true;
				}
				if (beingDragged) {
					// Subtracting the slop makes the pull start from 0 at the point where the drag
					// was recognised; with slop 16 and the finger 200px below the start, the
					// offset is (200-16)*0.5 = 92.
					int distance = (int) Math.max(0, (ev.getY() - initialY - touchSlop) * DRAG_RATE);
					setOffset(distance);
					boolean enable = distance >= getTriggerDistance();
					if (enable != pullEnable) {
						pullEnable = enable;
						if (listener != null) {
							listener.onPullEnable(enable);
						}
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (beingDragged) {
					beingDragged = false;
					// Compares the last applied offset: with an 80px header, an offset of 92
					// settles at 80 and starts refreshing, while 60 springs back to 0.
					if (offset >= getTriggerDistance()) {
						refreshing = true;
						pullEnable = false;
						animateOffsetTo(getTriggerDistance());
						if (listener != null) {
							listener.onRefresh();
						}
					} else {
						pullEnable = false;
						animateOffsetTo(0);
					}
				}
				return true;
		}
		return true;
	}
}
