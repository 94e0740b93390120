package com.ralnotia.uhome;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.ralnotia.uhome.common.LoginActivity;
import com.ralnotia.uhome.util.ApplicationSetting;
import com.ralnotia.uhome.util.URLWebApi;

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

	/** The seeded owner (two owned rooms in two communities). */
	public static final String OWNER = "13800000001", OWNER_PASSWORD = "123456";

	/** Gets a device key as the launcher does, then logs in through LoginActivity as a user would. */
	protected void login(String mobile, String password) throws Exception {
		assertTrue(new URLWebApi(RuntimeEnvironment.getApplication()).isAuth());
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_name)).setText(mobile);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		tap(login.findViewById(R.id.btn_login));
		waitFor(() -> login.isFinishing());
	}

	/** A user's tap: a second apart from the last, as the app's NoDoubleOnClickListener drops quicker ones. */
	public static void tap(View view) {
		SystemClock.sleep(1100);
		assertTrue(view.performClick());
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
