package com.ralnotia.uhome.property;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ralnotia.uhome.AppRun;

/** Helpers of the property tests: started screens, texts shown, popups, time passing. */
public abstract class PropertyRun extends AppRun {

	protected static void assertStarts(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	/** Every text shown in a view tree, blanks left out, each followed by "|" (unlike AppRun's texts, hidden ones too). */
	protected static String texts(View v) {
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString();
			return v.getVisibility() == View.VISIBLE && !t.isEmpty() ? t + "|" : "";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Lets the app's delayed work run, as that much time passes. */
	protected static void pass(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
