/*
 * Helpers shared by the goods tests that read lists and popups the way a user sees them. rows
 * turns each data row into one string of its texts; header finds a view in a list's headers by
 * asking the adapter for the header positions; popup returns the latest PopupWindow after
 * asserting that it is showing.
 */
package com.ralnotia.uhome.goods;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import com.ralnotia.uhome.AppRun;

/** Helpers of the goods and shop tests: list rows as the user reads them, headers, popups. */
public abstract class GoodsRun extends AppRun {

	/** The rows of a list (headers aside) as drawn, each as its texts (unlike AppRun's rows, every text and "|" joined). */
	protected static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < count(lv); i++) {
			out.add(texts(row(lv, i)));
		}
		return out;
	}

	/** A view of a list's header (header views are not children of the list until laid out). */
	static <T extends View> T header(ListView lv, int id) {
		for (int i = 0; i < lv.getHeaderViewsCount(); i++) {
			// A ListView with headers wraps its adapter in a HeaderViewListAdapter, whose first
			// getHeaderViewsCount positions return the header views themselves, so the view found
			// is the one on screen.
			View found = lv.getAdapter().getView(i, null, lv).findViewById(id);
			if (found != null) {
				return (T) found;
			}
		}
		throw new AssertionError("no header view " + id);
	}

	static PopupWindow popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Fails unless a popup exists and is showing, so a tap meant to open one is checked in the
		// same call.
		assertTrue(p != null && p.isShowing());
		return p;
	}
}
