package com.ralnotia.uhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.ralnotia.uhome.common.FullscreenActivity;
import com.ralnotia.uhome.main.MainActivity;
import com.ralnotia.uhome.util.UserPreferences;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppRun {

	@Test
	public void launcherGetsKeyAndOpensHome() throws Exception {
		final FullscreenActivity splash = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		waitFor(() -> splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("checkversion", false));
		assertNotEquals("0", new UserPreferences(splash).loadKey());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("home"));
	}

	@Test
	public void refusedAuthClosesWithMessage() throws Exception {
		api.stop();
		final FullscreenActivity splash = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		waitFor(() -> splash.isFinishing());
		assertEquals("访问服务器失败,是否有网络", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void neighbourTabNeedsLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main.findViewById(R.id.llNeighbor));
		assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("neighbor"));

		login(OWNER, OWNER_PASSWORD);
		tap(main.findViewById(R.id.llNeighbor));
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("neighbor") != null);
	}
}
