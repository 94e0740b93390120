/*
 * Robolectric tests of start-up and the main screen's shell: the splash screen authenticating and
 * handing off to MainActivity, the login gate on the neighbour tab, the first-run guide overlay,
 * Back-key exit confirmation, and tab selection through a new intent. Each test builds fresh
 * activities through Robolectric against AppRun's api, and polls with waitFor until asynchronous
 * work lands. The back helper sends a full key press so the activity's Back handling runs as it
 * would on a device.
 */
package com.ralnotia.uhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralnotia.uhome.common.FullscreenActivity;
import com.ralnotia.uhome.main.MainActivity;
import com.ralnotia.uhome.util.UserPreferences;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppRun {

	@Test
	public void launcherGetsKeyAndOpensHome() throws Exception {
		// setup() runs create, start and resume, so the splash starts its auth request at once;
		// waitFor then polls until the splash finishes itself.
		final FullscreenActivity splash = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		waitFor(() -> splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The false default makes this assertion fail if the splash leaves out the checkversion
		// extra, not only if it sets it to false.
		assertTrue(next.getBooleanExtra("checkversion", false));
		// Before finishing, the splash must have saved a key other than "0" through
		// UserPreferences.
		assertNotEquals("0", new UserPreferences(splash).loadKey());

		// MainActivity is built from the splash's own intent, so the home fragment is checked
		// under the same start a real launch gives it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("home"));
	}

	@Test
	public void refusedAuthClosesWithMessage() throws Exception {
		// With api stopped, the splash's auth request cannot reach the server, so the splash must
		// finish on its own, show the failure toast and start no activity.
		api.stop();
		final FullscreenActivity splash = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		waitFor(() -> splash.isFinishing());
		assertEquals("访问服务器失败,是否有网络", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void neighbourTabNeedsLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Before login the tap must not attach a fragment tagged "neighbor"; the check runs
		// straight after the tap, without waiting.
		tap(main.findViewById(R.id.llNeighbor));
		assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("neighbor"));

		// After login the same tap attaches the fragment, possibly asynchronously, so this check
		// polls.
		login(OWNER, OWNER_PASSWORD);
		tap(main.findViewById(R.id.llNeighbor));
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("neighbor") != null);
	}

	@Test
	public void guideShowsOnlyOnFirstStart() throws Exception {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The guide is looked up through the decor view because it sits over the activity's
		// content; clicking it must take it out of the window.
		View guide = first.getWindow().getDecorView().findViewById(R.id.mymain_guide);
		assertTrue(guide.isShown());
		assertTrue(guide.performClick());
		assertNull(first.getWindow().getDecorView().findViewById(R.id.mymain_guide));

		// The second MainActivity reads the app's stored state, so the guide staying absent shows
		// that dismissing it on the first run was saved, not just kept in that activity.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(next.getWindow().getDecorView().findViewById(R.id.mymain_guide));
	}

	@Test
	public void backAsksBeforeClosing() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// On a fresh start the guide is up, so the first Back only removes the guide and leaves
		// the activity open.
		back(main);
		assertNull(main.getWindow().getDecorView().findViewById(R.id.mymain_guide));
		assertFalse(main.isFinishing());

		// The second Back opens the exit dialog; cancel hides it without finishing.
		back(main);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertTrue(exit.findViewById(R.id.cancel_btn).performClick());
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());

		// The third Back shows the same dialog object again, and confirm finishes the activity.
		back(main);
		assertTrue(exit.isShowing());
		assertTrue(exit.findViewById(R.id.confirm_btn).performClick());
		assertTrue(main.isFinishing());
	}

	@Test
	public void indexExtraSelectsTabOfTheRunningMain() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// singleTask in the manifest means a later launch reaches the running instance through
		// onNewIntent, which controller.newIntent delivers here.
		ActivityInfo info = main.getPackageManager().getActivityInfo(new ComponentName(main, MainActivity.class), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		// index 1 selects the tab whose fragment is tagged "seller"; the home fragment stays
		// attached but must no longer be visible.
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("index", 1));
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("seller") != null);
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());
	}

	/** A press of the Back key. */
	private static void back(Activity activity) {
		// Both a down and an up event are sent because an activity's default Back handling acts on
		// the key-up that follows a tracked key-down; a lone down does nothing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
