/*
 * Extends ListView with three behaviours that share one touch stream: a pull-down header whose
 * layout height follows the finger, a footer that asks for more data, and rows that slide left to
 * show a menu. setAdapter wraps the caller's adapter in MenuAdapter, which places each row inside
 * a SwipeMenuLayout. dispatchTouchEvent first decides whether a gesture swipes a row, only closes
 * an open menu, or passes on to ListView; onTouchEvent then resizes the header and starts refresh
 * or load more. Each stays active until stopRefresh or stopLoadMore is called.
 */
package com.ralnotia.uhome.components.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.ralnotia.uhome.components.swipemenulistview.pulltorefresh.RefreshTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的列表, 每一行向左滑动露出 SwipeMenuCreator 创建的菜单.
 * 列表第 0 行是刷新头部, 所以 OnItemClickListener 的 position 比数据下标大 1;
 * OnMenuItemClickListener 的 position 就是数据下标.
 */
public class PullToRefreshSwipeMenuListView extends ListView {

	/**
	 * onRefresh fires on a release past the header height or from showHeaderLoading; onLoadMore
	 * fires from a footer tap or an upward swipe at the end. Each stays blocked until the matching
	 * stop method is called.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface OnMenuItemClickListener {
		/**
		 * @param position 数据下标
		 * @param menu     这一行的菜单
		 * @param index    菜单项下标
		 */
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * Finger travel is divided by this value, so a 90px drag changes the header by 50px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int ANIM_DURATION = 250;

	/**
	 * NONE lets ListView handle the gesture, SWIPE sends moves to the touched row's menu, and
	 * SWALLOW consumes the rest of a gesture whose down event only closed an open menu.
	 */
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_SWIPE = 1;
	private static final int TOUCH_SWALLOW = 2;

	/**
	 * Outer header row whose layout-params height is the visible pull distance; its content child
	 * has a fixed height and bottom gravity, so growing the height uncovers the content from its
	 * bottom up.
	 */
	private LinearLayout headerView;
	private TextView headerHint;
	private TextView headerTime;
	private ProgressBar headerProgress;
	/**
	 * Pulling the header taller than this arms a refresh, and while refreshing the header rests at
	 * this height.
	 */
	private int headerContentHeight;
	private ValueAnimator headerAnimator;
	private boolean pullRefreshEnable = true;
	private boolean refreshing = false;

	private TextView footerView;
	private boolean pullLoadEnable = false;
	private boolean loading = false;

	private IXListViewListener xListViewListener;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;

	private final int touchSlop;
	private float downX, downY, lastY;
	private int touchState = TOUCH_NONE;
	/**
	 * Row under the current down event, or null when the touch is not on a row or the row has no
	 * menu.
	 */
	private SwipeMenuLayout touchRow;
	/**
	 * Row whose menu was left open; there is at most one, because a new down event anywhere else
	 * closes it first.
	 */
	private SwipeMenuLayout openedRow;
	/**
	 * Offset of touchRow when the swipe began, so a swipe can continue from an already open menu.
	 */
	private int swipeStartOffset;

	public PullToRefreshSwipeMenuListView(Context context) {
		this(context, null);
	}

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		initHeader(context);
		initFooter(context);
		setRefreshTime(RefreshTime.getRefreshTime(context));
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 25dp at density 1.5 gives 37.5 + 0.5, truncated to 38.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private void initHeader(Context context) {
		headerContentHeight = dp(60);
		headerView = new LinearLayout(context);
		headerView.setGravity(Gravity.BOTTOM);

		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context);
		headerProgress.setVisibility(View.GONE);
		content.addView(headerProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(dp(10), 0, 0, 0);
		headerHint = new TextView(context);
		headerHint.setText("下拉刷新");
		headerHint.setTextColor(Color.parseColor("#666666"));
		headerTime = new TextView(context);
		headerTime.setTextSize(12);
		headerTime.setTextColor(Color.parseColor("#999999"));
		texts.addView(headerHint);
		texts.addView(headerTime);
		content.addView(texts);

		headerView.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerContentHeight));
		// Zero height keeps the header hidden until it is pulled; it is added as a non-selectable
		// header, so it is always list position 0.
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerView, null, false);
	}

	private void initFooter(Context context) {
		LinearLayout footer = new LinearLayout(context);
		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setTextColor(Color.parseColor("#666666"));
		footerView.setText("查看更多");
		// The footer stays hidden until setPullLoadEnable(true) is called.
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
		// The TextView is wrapped in a LinearLayout footer, so visibility changes act on the
		// TextView while the footer slot stays in the list.
		addFooterView(footer, null, false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Wrapping makes every row come back as a SwipeMenuLayout; a null adapter is passed
		// straight through.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.xListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		// pullRefreshEnable is what blocks pulling in onTouchEvent; the header content is only
		// made INVISIBLE.
		headerView.getChildAt(0).setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Disabling also clears any load in progress, so the label returns to its idle text.
		if (!enable) {
			loading = false;
		}
		footerView.setText(loading ? "正在加载..." : "查看更多");
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 头部显示的上次刷新时间
	 */
	public void setRefreshTime(String time) {
		// An empty or null time hides the line entirely.
		headerTime.setText(TextUtils.isEmpty(time) ? "" : "上次更新：" + time);
		headerTime.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
	}

	/**
	 * 展开头部显示正在刷新, 并回调 onRefresh
	 */
	public void showHeaderLoading() {
		// refreshing is set first so that setHeaderState shows the loading text and spinner;
		// unlike a finger pull, the header jumps straight to full height without animation.
		refreshing = true;
		setHeaderState();
		setHeaderHeight(headerContentHeight);
		if (xListViewListener != null) {
			xListViewListener.onRefresh();
		}
	}

	/**
	 * 刷新结束: 记下刷新时间, 收起头部
	 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so extra calls neither save a new time nor
		// move the header.
		if (refreshing) {
			refreshing = false;
			// The month-day hour:minute text is saved through RefreshTime, which the constructor
			// reads back, and is also shown at once.
			String now = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
			RefreshTime.setRefreshTime(getContext(), now);
			setRefreshTime(now);
			setHeaderState();
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerView.setText("查看更多");
		}
	}

	private void startLoadMore() {
		// Ignored while disabled, already loading or refreshing, so each onLoadMore waits for
		// stopLoadMore.
		if (!pullLoadEnable || loading || refreshing) {
			return;
		}
		loading = true;
		footerView.setText("正在加载...");
		if (xListViewListener != null) {
			xListViewListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return headerView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		// Clamped at 0, so pushing the header up never gives a negative height.
		lp.height = Math.max(0, height);
		headerView.setLayoutParams(lp);
	}

	private void setHeaderState() {
		if (refreshing) {
			headerHint.setText("正在加载...");
			headerProgress.setVisibility(View.VISIBLE);
		} else {
			// The hint switches to release once the header is taller than its content, the same
			// threshold onTouchEvent checks on release.
			headerHint.setText(getHeaderHeight() > headerContentHeight ? "松开刷新数据" : "下拉刷新");
			headerProgress.setVisibility(View.GONE);
		}
	}

	private void updateHeaderHeight(float delta) {
		if (headerAnimator != null) {
			// Cancelling a running collapse hands control of the height back to the finger.
			headerAnimator.cancel();
		}
		setHeaderHeight((int) (getHeaderHeight() + delta));
		setHeaderState();
		// Keeps the list scrolled to the header row while it grows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		// Nothing to do when the header is collapsed; while refreshing, a header at or below the
		// content height is left where it is.
		if (height == 0 || (refreshing && height <= headerContentHeight)) {
			return;
		}
		if (headerAnimator != null) {
			headerAnimator.cancel();
		}
		// The target is the content height while refreshing and 0 otherwise; refreshing at 150px
		// with 90px of content animates from 150 to 90.
		headerAnimator = ValueAnimator.ofInt(height, refreshing ? headerContentHeight : 0);
		headerAnimator.setDuration(ANIM_DURATION);
		headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		headerAnimator.start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			// Raw Y is the starting point for the move deltas that onTouchEvent uses to resize the
			// header.
			lastY = ev.getRawY();
			touchState = TOUCH_NONE;
			// pointToPosition counts the header, so a touch on the header row finds a view that is
			// not a SwipeMenuLayout, and touchRow is left null.
			int position = pointToPosition((int) downX, (int) downY);
			View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			touchRow = row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
			if (openedRow != null) {
				// 已有打开的菜单: 点在菜单按钮上照常处理, 点在别处只收起菜单
				if (touchRow != openedRow || downX < openedRow.getWidth() - openedRow.getOffset()) {
					openedRow.smoothTo(0);
					openedRow = null;
					touchState = TOUCH_SWALLOW;
					return true;
				}
			}
			// Rows with no menu items cannot be swiped.
			if (touchRow != null && touchRow.getMenuWidth() == 0) {
				touchRow = null;
			}
		}
		// Every remaining event of a swallowed gesture is consumed here and never reaches
		// ListView, so the closing tap clicks nothing.
		if (touchState == TOUCH_SWALLOW) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				touchState = TOUCH_NONE;
			}
			return true;
		}
		if (touchState == TOUCH_SWIPE) {
			if (action == MotionEvent.ACTION_MOVE) {
				// Dragging left raises the offset; setOffset clamps it and cancels any running
				// animation.
				touchRow.setOffset(swipeStartOffset + (int) (downX - ev.getX()));
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// The menu opens when dragged past half its width: with a 300px menu, 160 opens it
				// fully and 140 closes it.
				if (touchRow.getOffset() > touchRow.getMenuWidth() / 2) {
					touchRow.smoothTo(touchRow.getMenuWidth());
					openedRow = touchRow;
				} else {
					touchRow.smoothTo(0);
					if (openedRow == touchRow) {
						openedRow = null;
					}
				}
				touchState = TOUCH_NONE;
			}
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE && touchRow != null) {
			float dx = downX - ev.getX();
			float dy = ev.getY() - downY;
			// Horizontal travel must pass the slop and be more than twice the vertical travel, so
			// diagonal drags still scroll the list.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) * 2) {
				touchState = TOUCH_SWIPE;
				swipeStartOffset = touchRow.getOffset();
				// Resetting downX makes the row follow the current finger position instead of
				// jumping by the slop.
				downX = ev.getX();
				// 取消列表和行内控件已开始的按下状态
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				if (getParent() != null) {
					// Stops an enclosing scroller from taking over the horizontal drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// Pulls only while the header row is at the top and the header is already open or
				// the finger moves down; an upward move then shrinks the header.
				if (pullRefreshEnable && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (getFirstVisiblePosition() == 0) {
					// A release with the header taller than its content starts a refresh;
					// resetHeaderHeight then settles the header at the content height or at 0.
					if (pullRefreshEnable && !refreshing && getHeaderHeight() > headerContentHeight) {
						refreshing = true;
						setHeaderState();
						if (xListViewListener != null) {
							xListViewListener.onRefresh();
						}
					}
					resetHeaderHeight();
				}
				// Load more needs an ACTION_UP after an upward move of more than the slop since
				// the down event, with the last position, which is the footer, visible.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && downY - ev.getY() > touchSlop
						&& getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
				break;
		}
		// Always passes the event on, so ListView still scrolls and flings.
		return super.onTouchEvent(ev);
	}

	/**
	 * 包装列表适配器: 每一行放进 SwipeMenuLayout, 菜单按这一行的 getItemViewType 创建.
	 */
	private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {

		/**
		 * The caller's adapter: every method except getView forwards to it, so view types, ids and
		 * data-set observers stay the caller's.
		 */
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout layout;
			// ListView recycles views by view type, so a reused layout already holds the menu
			// built for that type.
			if (convertView instanceof SwipeMenuLayout) {
				layout = (SwipeMenuLayout) convertView;
				// A reused row can no longer be the open row, so its menu is closed and its offset
				// reset.
				if (openedRow == layout) {
					openedRow = null;
				}
				layout.setOffset(0);
				// The old content view is handed back to the wrapped adapter for reuse.
				layout.setContentView(adapter.getView(position, layout.getContentView(), parent));
			} else {
				SwipeMenu menu = new SwipeMenu(getContext());
				menu.setViewType(adapter.getItemViewType(position));
				if (menuCreator != null) {
					// Without a creator the menu stays empty, and such rows are never swiped.
					menuCreator.create(menu);
				}
				layout = new SwipeMenuLayout(getContext(), adapter.getView(position, null, parent), menu);
			}
			// Set on every bind, so menu clicks report the current data index.
			layout.setPosition(position);
			return layout;
		}
	}

	/**
	 * 一行: 内容在左, 菜单紧贴在内容右侧(屏幕外), 向左滑动 offset 像素露出菜单.
	 */
	private class SwipeMenuLayout extends FrameLayout {

		private View contentView;
		private final LinearLayout menuView;
		private final SwipeMenu menu;
		/**
		 * Sum of the item widths, fixed when the layout is built.
		 */
		private int menuWidth;
		private int position;
		private int offset;
		private ValueAnimator animator;

		SwipeMenuLayout(Context context, View content, SwipeMenu menu) {
			super(context);
			this.menu = menu;
			menuView = new LinearLayout(context);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				ImageView iv = new ImageView(context);
				iv.setScaleType(ImageView.ScaleType.CENTER);
				iv.setBackgroundDrawable(item.getBackground());
				if (item.getIcon() != 0) {
					iv.setImageResource(item.getIcon());
				}
				final int index = i;
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onMenuItemClickListener != null) {
							// After the callback, the row closes and clears openedRow if it was
							// the open row.
							onMenuItemClickListener.onMenuItemClick(position, SwipeMenuLayout.this.menu, index);
						}
						smoothTo(0);
						if (openedRow == SwipeMenuLayout.this) {
							openedRow = null;
						}
					}
				});
				menuView.addView(iv, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
				menuWidth += item.getWidth();
			}
			setContentView(content);
			addView(menuView, new FrameLayout.LayoutParams(menuWidth, FrameLayout.LayoutParams.MATCH_PARENT));
		}

		View getContentView() {
			return contentView;
		}

		void setContentView(View content) {
			if (content == contentView) {
				return;
			}
			if (contentView != null) {
				removeView(contentView);
			}
			contentView = content;
			// Index 0 keeps the content below the menu in drawing order.
			addView(content, 0);
		}

		void setPosition(int position) {
			this.position = position;
		}

		int getMenuWidth() {
			return menuWidth;
		}

		int getOffset() {
			return offset;
		}

		/**
		 * Used for finger moves: a running animation is cancelled so it does not overwrite the
		 * drag.
		 */
		void setOffset(int value) {
			if (animator != null) {
				animator.cancel();
			}
			applyOffset(value);
		}

		private void applyOffset(int value) {
			// Clamped to 0..menuWidth and applied as a translation to both views so they slide
			// together; with a 300px menu, 400 becomes 300.
			offset = Math.max(0, Math.min(menuWidth, value));
			contentView.setTranslationX(-offset);
			menuView.setTranslationX(-offset);
		}

		/**
		 * Animates through applyOffset rather than setOffset, because setOffset would cancel this
		 * same animator on every frame.
		 */
		void smoothTo(int target) {
			if (animator != null) {
				animator.cancel();
			}
			animator = ValueAnimator.ofInt(offset, target);
			animator.setDuration(ANIM_DURATION);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					applyOffset((Integer) animation.getAnimatedValue());
				}
			});
			animator.start();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// 菜单与这一行等高
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			int w = right - left;
			// The menu is placed just past the right edge, from w to w + menuWidth, and comes into
			// view only through the negative translation.
			menuView.layout(w, 0, w + menuWidth, bottom - top);
		}
	}
}
