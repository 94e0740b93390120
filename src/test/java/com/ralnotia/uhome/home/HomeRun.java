package com.ralnotia.uhome.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.ralnotia.uhome.AppRun;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.main.MainActivity;

/** Helpers of the home tests: the home page, dialogs, started screens, the date pickers. */
public abstract class HomeRun extends AppRun {

	/** MainActivity as the launcher opens it, its header showing the room once loaded. */
	protected MainActivity home(final String header) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> text(main, R.id.community_name).equals(header));
		return main;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Every text shown in a view tree, joined by "|". */
	protected static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	protected static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		return d;
	}

	/** Whether the latest dialog shows that text. */
	protected static boolean dialogSays(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
	}

	/** Taps the button of the latest dialog that reads label. */
	protected static void press(String label) {
		assertTrue(press(dialog().getWindow().getDecorView(), label));
	}

	private static boolean press(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (press(((ViewGroup) v).getChildAt(i), label)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The next screen an activity starts (waiting for it). */
	protected static Intent started(final Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Opens a date-time field's picker, sets the day to today + days (keeping its time) and taps 设置. */
	protected static void pick(TextView field, int days) {
		tap(field);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) d.findViewById(R.id.datepicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A notice as the property office publishes it (there is no app screen for that). */
	protected JSONObject publish(String community, String category, String title, String time) throws Exception {
		return api.store.insert("notices", new JSONObject().put("community_id", community).put("category_id", category)
				.put("title", title).put("author", "物业").put("content", "<p>" + title + "</p>").put("create_time", time)
				.put("start_time", "").put("end_time", "").put("image", ""));
	}
}
