/*
 * Shared base for the app's Robolectric tests. Each test gets its own ApiServer, seeded from
 * Store.seeded(), and the app's static API_URL is pointed at it before the test body runs; stopApi
 * drains the main looper before shutting the server down. The helpers act as a user would (tap,
 * login, drag, pullUp, press) and read what is on screen (text, texts, rows, dialogSays, next).
 * Network answers arrive on the main looper, so anything that waits on them goes through waitFor,
 * which idles that looper until a condition holds.
 */
package com.ralnotia.uhome;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralnotia.uhome.common.LoginActivity;
import com.ralnotia.uhome.util.ApplicationSetting;
import com.ralnotia.uhome.util.URLWebApi;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase;

import api.ApiServer;
import api.Store;

/**
 * Base of the app's tests: a fresh backend stand-in per test, in-process, and the app pointed at it; and what a user does
 * and reads on the screens.
 */
public abstract class AppRun {

	/**
	 * Replaced in every startApi, so no test sees another test's data.
	 */
	protected ApiServer api;

	@Before
	public void startApi() throws Exception {
		// start(0) and port() are used together, so the URL carries whatever port the server
		// reports.
		api = new ApiServer(Store.seeded()).start(0);
		// API_URL is static, so this must run before any app code builds a request.
		ApplicationSetting.API_URL = "http://127.0.0.1:" + api.port();
	}

	@After
	public void stopApi() throws Exception {
		// Answers still on their way are handled within this test, not in the next one's set-up.
		for (int i = 0; i < 10; i++) {
			// Ten rounds of idling with a 20 ms sleep give replies about 200 ms to land.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		api.stop();
	}

	/** The seeded owner (two owned rooms in two communities). */
	public static final String OWNER = "13800000001", OWNER_PASSWORD = "123456";

	/** Gets a device key as the launcher does, then logs in through LoginActivity as a user would. */
	protected void login(String mobile, String password) throws Exception {
		// The device-key step must succeed first; a false result stops the test here instead of at
		// a confusing login failure.
		assertTrue(new URLWebApi(RuntimeEnvironment.getApplication()).isAuth());
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_name)).setText(mobile);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		tap(login.findViewById(R.id.btn_login));
		// Login counts as done once the activity finishes itself.
		waitFor(() -> login.isFinishing());
	}

	/** A user's tap: a second apart from the last, as the app's NoDoubleOnClickListener drops quicker ones. */
	public static void tap(View view) {
		// 1100 ms keeps each tap past the one-second gap, even for back-to-back calls.
		SystemClock.sleep(1100);
		assertTrue(view.performClick());
	}

	/** Runs the main looper until the condition holds (network answers arrive on it), failing after 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The 10-second limit is measured on the wall clock.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The visible text of a view and its children, in layout order. */
	protected static String text(View v) {
		// Only the view's own visibility is checked, and hidden or gone subtrees add nothing.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder out = new StringBuilder();
		// The instanceof test in the loop condition makes leaves that are not TextViews add an
		// empty string.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return out.toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Every text in a view tree, shown or not, joined by "|". */
	protected static String texts(View v) {
		if (v instanceof TextView) {
			// Hidden views count too, and each text ends in a bar: children showing A and B give
			// "A|B|".
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	protected static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** The number of a list's data rows (headers and footers aside). */
	protected static int count(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The adapter's count includes header and footer rows: 12 entries with one header and one
		// footer give 10 data rows.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Data row i of a list (past its header rows), as its adapter draws it. */
	protected static View row(ListView list, int i) {
		// Passing null as convertView makes the adapter build a fresh row, independent of what is
		// laid out on screen.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** The texts of a list's data rows. */
	protected static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < count(list); i++) {
			out.add(text(row(list, i)));
		}
		return out;
	}

	/** The visible view showing that text under a root, or null. */
	protected static View find(View v, String label) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The match is on the whole text, and the first hit in depth-first order wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Whether the latest dialog shows that text. */
	protected static boolean dialogSays(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Built on texts, so matching text in a hidden part of the dialog also counts.
		return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
	}

	/** Reads the dialog shown last and taps its button of that label, a user's second later; the tap's work then runs. */
	protected static String press(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The text is read before the tap, since the button may dismiss the dialog.
		String shown = text(dialog.getWindow().getDecorView());
		View button = find(dialog.getWindow().getDecorView(), label);
		assertNotNull(label, button);
		tap(button);
		// Idling after the tap runs the work the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return shown;
	}

	/** The next screen an activity starts, once it has. */
	protected static Intent next(final Activity a) throws Exception {
		// peek leaves the intent queued so the condition can be checked repeatedly; get then
		// removes it, so the next call waits for a later start.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The next screen an activity starts, which must be that one. */
	protected static Intent next(Activity from, Class<?> to) throws Exception {
		Intent intent = next(from);
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	protected static void waitToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("tiancheng_intelligentcommunity", 0);
	}

	/** A finger pulling up at the end of the list. */
	protected static void pullUp(PullToRefreshBase<? extends AbsListView> list) {
		AbsListView lv = list.getRefreshableView();
		// Scrolls one screen at a time, at most 20 times, until the list can go no further down.
		for (int i = 0; i < 20 && lv.canScrollVertically(1); i++) {
			lv.scrollListBy(lv.getHeight());
		}
		long t = SystemClock.uptimeMillis();
		// Only the intercept step gets the gesture: a down at y 400, then a move to y 100, a 300
		// px pull upward.
		list.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		list.onInterceptTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
	}

	/** A finger's drag down or up the view. */
	protected static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			// Five moves spread evenly between the ends, 10 ms apart: from 10 to 590 they land at
			// 126, 242, 358, 474 and 590, and an up at toY follows.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, toY, 0));
	}
}
