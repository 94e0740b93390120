package com.renrelin.frame.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnotia.uhome.R;

/**
 * 下拉刷新/上拉加载的容器：包住一个可刷新的视图，顶部一个刷新头，底部一个加载条。
 * 列表类视图的刷新头与加载条作为列表的一个头条目与一个尾条目加入（不可点击）；ExpandableListView除外
 * （其getCount()即组数，购物车按它展开每一组），它与其他视图一样，刷新头与加载条在视图的上下方。
 * 在顶部下拉并松手超过一定距离触发onPullDownToRefresh，在底部继续上拉触发onPullUpToRefresh，
 * 是否允许由Mode决定。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean canPullDown() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullUp() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing = false;

	private final View mHeaderContent;
	private final TextView mHeaderText;
	private final ProgressBar mHeaderProgress;
	private final View mFooterContent;

	private final int mTouchSlop;
	private final int mRefreshHeight;
	private float mInitialY;
	private boolean mBeingDragged = false;
	private boolean mPullUpHandled = false;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		LayoutInflater inflater = LayoutInflater.from(context);
		FrameLayout headerRow = new FrameLayout(context);
		mHeaderContent = inflater.inflate(R.layout.frame_ptr_loading, headerRow, false);
		headerRow.addView(mHeaderContent);
		mHeaderText = (TextView) mHeaderContent.findViewById(R.id.frame_ptr_text);
		mHeaderProgress = (ProgressBar) mHeaderContent.findViewById(R.id.frame_ptr_progress);
		mHeaderContent.setVisibility(View.GONE);

		FrameLayout footerRow = new FrameLayout(context);
		mFooterContent = inflater.inflate(R.layout.frame_ptr_loading, footerRow, false);
		footerRow.addView(mFooterContent);
		((TextView) mFooterContent.findViewById(R.id.frame_ptr_text)).setText("正在加载...");
		mFooterContent.setVisibility(View.GONE);

		mRefreshableView = createRefreshableView(context, attrs);
		if (mRefreshableView instanceof ListView && !(mRefreshableView instanceof ExpandableListView)) {
			headerRow.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			footerRow.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((ListView) mRefreshableView).addHeaderView(headerRow, null, false);
			((ListView) mRefreshableView).addFooterView(footerRow, null, false);
			addView(mRefreshableView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			addView(headerRow, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			addView(mRefreshableView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
			addView(footerRow, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * 创建被包住的可刷新视图
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新视图已在最顶部
	 */
	protected boolean isReadyForPullStart() {
		return !mRefreshableView.canScrollVertically(-1);
	}

	/**
	 * 可刷新视图已到最底部
	 */
	protected boolean isReadyForPullEnd() {
		return !mRefreshableView.canScrollVertically(1);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode == null ? Mode.PULL_FROM_START : mode;
	}

	public Mode getMode() {
		return mMode;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/**
	 * 显示刷新状态并触发下拉刷新回调（Mode为PULL_FROM_END时为上拉回调）。
	 * 正在刷新或DISABLED时不做任何事。回调在视图的消息队列中执行，所以可以在设置监听之前调用。
	 */
	public void setRefreshing() {
		if (mRefreshing || mMode == Mode.DISABLED) {
			return;
		}
		final boolean pullDown = mMode != Mode.PULL_FROM_END;
		startRefreshing(pullDown);
		post(new Runnable() {
			@Override
			public void run() {
				if (mRefreshing) {
					callRefreshListener(pullDown);
				}
			}
		});
	}

	/**
	 * 刷新结束，收起刷新头与加载条
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mBeingDragged = false;
		mHeaderContent.setVisibility(View.GONE);
		mFooterContent.setVisibility(View.GONE);
	}

	private void startRefreshing(boolean pullDown) {
		mRefreshing = true;
		if (pullDown) {
			setHeaderHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderText.setText("正在刷新...");
			mHeaderContent.setVisibility(View.VISIBLE);
		} else {
			mFooterContent.setVisibility(View.VISIBLE);
		}
	}

	private void callRefreshListener(boolean pullDown) {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (pullDown) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mBeingDragged = false;
			mPullUpHandled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mRefreshing || mMode == Mode.DISABLED) {
				break;
			}
			float dy = ev.getY() - mInitialY;
			if (dy > mTouchSlop && mMode.canPullDown() && isReadyForPullStart()) {
				mBeingDragged = true;
				mInitialY = ev.getY();
				return true;
			}
			if (dy < -mTouchSlop && !mPullUpHandled && mMode.canPullUp() && isReadyForPullEnd()) {
				// 已到底部还在上拉：加载下一页
				mPullUpHandled = true;
				startRefreshing(false);
				callRefreshListener(false);
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mBeingDragged) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int pulled = (int) Math.max(0, (ev.getY() - mInitialY) / 2);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText(pulled >= mRefreshHeight ? "松开刷新" : "下拉刷新");
			mHeaderContent.setVisibility(View.VISIBLE);
			setHeaderHeight(Math.max(1, pulled));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP
					&& (ev.getY() - mInitialY) / 2 >= mRefreshHeight;
			if (release && !mRefreshing) {
				startRefreshing(true);
				callRefreshListener(true);
			} else {
				mHeaderContent.setVisibility(View.GONE);
				setHeaderHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			return true;
		default:
			return true;
		}
	}
}
