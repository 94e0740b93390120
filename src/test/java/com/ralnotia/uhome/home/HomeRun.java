/*
 * Shared steps for the home tests, built on AppRun. home builds MainActivity and waits for its
 * header to show a given room text, pick drives the date dialog of a date-time field, and publish
 * writes a notice row straight into api.store.
 */
package com.ralnotia.uhome.home;

import android.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.ralnotia.uhome.AppRun;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.main.MainActivity;

/** Helpers of the home tests: the home page, the date pickers, notices. */
public abstract class HomeRun extends AppRun {

	/** MainActivity as the launcher opens it, its header showing the room once loaded. */
	protected MainActivity home(final String header) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for an exact match, for example 翠湖花园-1栋-101 for the owner or 未登录 when no one is
		// logged in.
		waitFor(() -> text(main, R.id.community_name).equals(header));
		return main;
	}

	/** Opens a date-time field's picker, sets the day to today + days (keeping its time) and taps 设置. */
	protected static void pick(TextView field, int days) {
		tap(field);
		// Takes the latest alert dialog, so the tap on field must be what shows it.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		Calendar c = Calendar.getInstance(Locale.CHINA);
		// add carries over month ends, so 3 days from the 30th lands in the next month.
		// Calendar.MONTH is zero-based, as updateDate expects.
		c.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) d.findViewById(R.id.datepicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the positive button's handling write the field before pick returns.
		ShadowLooper.idleMainLooper();
	}

	/** A notice as the property office publishes it (there is no app screen for that). */
	protected JSONObject publish(String community, String category, String title, String time) throws Exception {
		// Notices written here have an empty start_time, end_time and image, and "物业" as author.
		return api.store.insert("notices", new JSONObject().put("community_id", community).put("category_id", category)
				.put("title", title).put("author", "物业").put("content", "<p>" + title + "</p>").put("create_time", time)
				.put("start_time", "").put("end_time", "").put("image", ""));
	}
}
