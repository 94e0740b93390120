/*
 * Stand-in for the UnionPay payment plugin (a billing service, not on Maven Central). No payment
 * is made: startPay opens UPPayStandInActivity, which returns to the calling activity's
 * onActivityResult with extra "pay_result" = "cancel" (unpaid). Only a test's own call to
 * setTestResult makes the next payment answer otherwise.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	/** Request code of the payment screen. */
	public static final int REQUEST_CODE = 10;

	/**
	 * This test hook has no counterpart in the real plugin; being static, a set result reaches
	 * whichever payment starts next.
	 */
	private static String testResult;

	/** For tests only: the pay_result ("success", "fail" or "cancel") of the next payment. */
	public static synchronized void setTestResult(String payResult) {
		testResult = payResult;
	}

	/** The pay_result of this payment: "cancel" unless a test set another; a set one is used once. */
	static synchronized String takeResult() {
		String result = testResult != null ? testResult : "cancel";
		testResult = null;
		return result;
	}

	public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, UPPayStandInActivity.class);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
