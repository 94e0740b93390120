package com.ralnotia.uhome.goods;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.ralnotia.uhome.AppRun;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;

/** Helpers of the goods and shop tests: list rows as the user reads them, headers, popups, dialogs, started screens. */
public abstract class GoodsRun extends AppRun {

	/** Every text shown in a view tree, joined by "|". */
	static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	static ListAdapter rowsAdapter(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The rows of a list (headers aside) as drawn, each as its texts. */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = rowsAdapter(lv);
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add(texts(a.getView(i, null, lv)));
		}
		return out;
	}

	static View row(ListView lv, int i) {
		return rowsAdapter(lv).getView(i, null, lv);
	}

	/** A view of a list's header (header views are not children of the list until laid out). */
	static <T extends View> T header(ListView lv, int id) {
		for (int i = 0; i < lv.getHeaderViewsCount(); i++) {
			View found = lv.getAdapter().getView(i, null, lv).findViewById(id);
			if (found != null) {
				return (T) found;
			}
		}
		throw new AssertionError("no header view " + id);
	}

	static PopupWindow popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p != null && p.isShowing());
		return p;
	}

	/** Whether the latest dialog shows that text. */
	static boolean dialogSays(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
	}

	/** Taps the button of the latest dialog that reads label. */
	static void press(String label) {
		assertTrue(press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label));
	}

	private static boolean press(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (press(((ViewGroup) v).getChildAt(i), label)) {
				return true;
			}
		}
		return false;
	}

	/** The next screen an activity starts (waiting for it). */
	static Intent started(final Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** A finger pulling up at the end of the list. */
	static void pullUp(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		for (int i = 0; i < 20 && lv.canScrollVertically(1); i++) {
			lv.scrollListBy(lv.getHeight());
		}
		long t = SystemClock.uptimeMillis();
		list.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		list.onInterceptTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
	}
}
