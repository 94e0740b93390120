package com.ralnotia.uhome.me;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.ralnotia.uhome.AppRun;

/** The personal centre's tests: what the lists and dialogs show, as a user reads and taps them. */
abstract class MeRun extends AppRun {

	/** The visible text of a view and its children, in layout order. */
	static String text(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder out = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.append(text(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** Data row i of a list (past its header rows), as its adapter draws it. */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** The texts of a list's data rows. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			out.add(text(row(list, i)));
		}
		return out;
	}

	/** The visible view showing that text under a root, or null. */
	static View find(View v, String label) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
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

	/** Taps the button of that label on the dialog shown last. */
	static void press(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View button = find(dialog.getWindow().getDecorView(), label);
		assertNotNull(label, button);
		assertTrue(button.performClick());
	}

	/** Swipes row i open and taps its menu button. */
	static void swipeMenu(ListView list, int i) {
		ViewGroup row = (ViewGroup) row(list, i);
		assertTrue(((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick());
	}

	/** Whether a drawable shows the picture of that resource. */
	static boolean looks(Drawable drawable, int res) {
		Drawable picture = RuntimeEnvironment.getApplication().getResources().getDrawable(res);
		return ((BitmapDrawable) drawable).getBitmap().sameAs(((BitmapDrawable) picture).getBitmap());
	}

	static Intent next(Activity from, Class<?> to) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(to.getName()));
		return intent;
	}
}
