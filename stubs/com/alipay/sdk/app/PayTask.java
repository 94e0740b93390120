/*
 * Stand-in for the Alipay client's pay call (a billing service, not on Maven Central), used by
 * com.ralnotia.uhome.util.PayUtils. No payment is made: pay answers STATUS_CANCEL (unpaid). Only
 * a test's own call to setTestResult makes the next payment answer otherwise; a payment set to
 * succeed is told to the merchant's server, as Alipay does, by posting out_trade_no, total_fee and
 * trade_status=TRADE_SUCCESS to the order's notify_url.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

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
			// No checkout screen shows and the Activity is ignored, while Alipay's PayTask shows
			// its checkout and returns a result string holding a resultStatus, not these status
			// words.
			String status = testResult != null ? testResult : STATUS_CANCEL;
			testResult = null;
			if (STATUS_SUCCESS.equals(status)) {
				notify(orderInfo);
			}
			return status;
		}
	}

	/** Posts the payment's notice to the order's notify_url; a server that can't be reached misses it. */
	private static void notify(String orderInfo) {
		String url = null, total = "", tradeNo = "";
		try {
			for (String pair : orderInfo.split("&")) {
				String[] kv = pair.split("=", 2);
				String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
				if (kv[0].equals("notify_url")) {
					url = value;
				} else if (kv[0].equals("total_fee")) {
					total = kv[1];
				} else if (kv[0].equals("out_trade_no")) {
					tradeNo = kv[1];
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(("out_trade_no=" + tradeNo + "&total_fee=" + total + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
			out.close();
			conn.getResponseCode();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
