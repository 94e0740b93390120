/*
 * Helpers shared by the personal-centre tests: one clicks the menu button inside a list row's
 * swipe layout without a swipe gesture, and the other compares a shown drawable with a resource
 * pixel by pixel.
 */
package com.ralnotia.uhome.me;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.ralnotia.uhome.AppRun;

/** The personal centre's tests: swiping a row's menu open, the pictures shown. */
abstract class MeRun extends AppRun {

	/** Swipes row i open and taps its menu button. */
	static void swipeMenu(ListView list, int i) {
		// Assumes the row's second child holds the menu and its first child is the button.
		ViewGroup row = (ViewGroup) row(list, i);
		assertTrue(((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick());
	}

	/** Whether a drawable shows the picture of that resource. */
	static boolean looks(Drawable drawable, int res) {
		Drawable picture = RuntimeEnvironment.getApplication().getResources().getDrawable(res);
		// Both drawables must be BitmapDrawables or the cast throws; sameAs compares size,
		// configuration and pixels.
		return ((BitmapDrawable) drawable).getBitmap().sameAs(((BitmapDrawable) picture).getBitmap());
	}
}
