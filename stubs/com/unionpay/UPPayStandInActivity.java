/*
 * Stand-in for the UnionPay payment plugin's payment screen (a billing service, not on Maven
 * Central): shows nothing and closes at once with RESULT_OK and extra "pay_result" = "cancel",
 * or the result a test set through UPPayAssistEx.setTestResult.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UPPayStandInActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", UPPayAssistEx.takeResult());
		setResult(RESULT_OK, data);
		finish();
	}
}
