package com.ralnotia.uhome;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;

import com.ralnotia.uhome.util.ApplicationSetting;

import api.ApiServer;
import api.Store;

/** Base of the app's tests: a fresh backend stand-in per test, in-process, and the app pointed at it. */
public abstract class AppRun {

	protected ApiServer api;

	@Before
	public void startApi() throws Exception {
		api = new ApiServer(Store.seeded()).start(0);
		ApplicationSetting.API_URL = "http://127.0.0.1:" + api.port();
	}

	@After
	public void stopApi() {
		api.stop();
	}

	/** Runs the main looper until the condition holds (network answers arrive on it), failing after 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
