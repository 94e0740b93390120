/*
 * Walks the app from its launcher as a user would and captures each screen along the way. Each
 * step builds or taps into the next activity, waits for network answers through settle or waitFor,
 * then calls screen, which renders the window's decor view to a numbered PNG and prints the
 * visible texts. The shots counter keeps the files in the order they were taken. Login through
 * LoginActivity happens midway, when the neighbour tab asks for it.
 */
package com.ralnotia.uhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.ralnotia.uhome.common.FullscreenActivity;
import com.ralnotia.uhome.common.LoginActivity;
import com.ralnotia.uhome.main.MainActivity;
import com.ralnotia.uhome.util.ApplicationSetting;

/**
 * Runs the app from its launcher, as a user would, against the stand-in at -Duhome.api.url when given (else an
 * in-process one): splash, main screen with its first-run guide, the four tabs. Saves a PNG of each screen under
 * target/screens/ and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppRun {

	/**
	 * Incremented before each save, so the first file is numbered 01.
	 */
	private int shots;

	@Test
	public void run() throws Exception {
		String url = System.getProperty("uhome.api.url", "");
		// Without the property, the URL that startApi set for the in-process server stays in
		// force.
		if (!url.isEmpty()) {
			ApplicationSetting.API_URL = url;
		}
		System.out.println("backend: " + ApplicationSetting.API_URL);

		final FullscreenActivity splash = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		screen(splash, null);
		// The splash finishes on its own and must have started MainActivity.
		waitFor(() -> splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// MainActivity is built from the splash's intent, so it sees the same extras.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		settle();
		// Looked up from the decor view rather than the content view.
		View guide = main.getWindow().getDecorView().findViewById(R.id.mymain_guide);
		assertNotNull(guide);
		screen(main, "guide");
		tap(guide);
		screen(main, "home");

		tap(main.findViewById(R.id.llSeller));
		settle();
		screen(main, "seller");

		tap(main.findViewById(R.id.llNeighbor));
		Dialog prompt = ShadowDialog.getLatestDialog();
		screen(prompt, "login-prompt");
		// Confirming the prompt makes main start LoginActivity, whose intent is then taken from
		// main's started-activity queue.
		tap(button(prompt.getWindow().getDecorView(), "确定"));
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.et_login_name)).setText(OWNER);
		((EditText) login.findViewById(R.id.et_login_password)).setText(OWNER_PASSWORD);
		screen(login, null);
		tap(login.findViewById(R.id.btn_login));
		waitFor(() -> login.isFinishing());
		tap(main.findViewById(R.id.llNeighbor));
		// After login, the same tab tap must lead to its fragment, which is found by tag.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("neighbor") != null);
		settle();
		screen(main, "neighbor");

		tap(main.findViewById(R.id.llArround));
		settle();
		screen(main, "arround");
	}

	/** Lets the screen's network answers arrive. */
	private static void settle() throws Exception {
		// A fixed 1.5 s of wall time, during which waitFor keeps idling the main looper.
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	private void screen(Activity activity, String part) throws Exception {
		String name = activity.getClass().getSimpleName() + (part == null ? "" : "-" + part);
		save(activity.getWindow().getDecorView(), name);
	}

	private void screen(Dialog dialog, String name) throws Exception {
		save(dialog.getWindow().getDecorView(), name);
	}

	/** Draws the view into target/screens/NN-name.png and prints its visible texts. */
	private void save(View root, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// The bitmap takes the root's laid-out size; the files run 01-FullscreenActivity,
		// 02-MainActivity-guide, 03-MainActivity-home and so on.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is resolved against the basedir system property when it is set, and otherwise
		// against the working directory.
		File file = new File(System.getProperty("basedir", "."), String.format("target/screens/%02d-%s.png", ++shots, name));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<String>();
		texts(root, texts);
		System.out.println("== " + file.getName() + ": " + String.join(" | ", texts));
	}

	private static void texts(View view, List<String> into) {
		// isShown also checks ancestors, so anything under a hidden parent is skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			TextView text = (TextView) view;
			boolean hidden = text.getTransformationMethod() instanceof PasswordTransformationMethod;
			// Password fields print a fixed mask instead of their content, and newlines become
			// spaces so each text stays on one line.
			into.add(hidden ? "••••••" : text.getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}

	private static Button button(View view, String text) {
		// The label must match exactly, searched depth first; the result is null when no button
		// carries it.
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
