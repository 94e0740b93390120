/*
 * Stand-in for the Alipay client's pay call (a billing service, not on Maven Central), used by
 * com.ralnotia.uhome.util.PayUtils. No payment is made: pay answers STATUS_CANCEL (unpaid). Only
 * a test's own call to setTestResult makes the next payment answer otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static final String STATUS_SUCCESS = "success";
	public static final String STATUS_CANCEL = "cancel";
	public static final String STATUS_FAIL = "fail";

	private static String testResult;

	/** For tests only: the status (STATUS_*) the next payment answers. */
	public static synchronized void setTestResult(String status) {
		testResult = status;
	}

	/** activity: the screen the payment sheet would show over. */
	public PayTask(Activity activity) {
	}

	/** Pays the order; returns its status. Runs off the main thread, as a payment waits for the user. */
	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			String status = testResult != null ? testResult : STATUS_CANCEL;
			testResult = null;
			return status;
		}
	}
}
