/*
 * Opens PaymentActivity with the extras the order list passes and pays through Alipay's PayTask or
 * UnionPay's UPPayAssistEx, whose outcomes the tests set with setTestResult. An order starts at
 * status 1 and must reach 2 only after a successful payment. After that payment the screen
 * finishes and starts MyOrderActivity.
 */
package com.ralnotia.uhome.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.alipay.sdk.app.PayTask;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.pay.PaymentActivity;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPPayStandInActivity;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends OrderRun {

	/** The payment screen as 我的订单's 付款 opens it, once the stand-in enabled its button. */
	PaymentActivity pay(JSONObject order) throws Exception {
		Intent intent = new Intent().putExtra("orderids", order.getString("id")).putExtra("sn", order.getString("sn"))
				.putExtra("totalmoney", order.getString("bank_pay"));
		PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
		waitFor(() -> pay.findViewById(R.id.btnSurePay).isEnabled());
		return pay;
	}

	@Test
	public void alipayPaysOnlyWhenThePaymentGoesThrough() throws Exception {
		shops();
		// The amount shown is the totalmoney extra, not the goods' sum: 12.50 + 8.00 would be
		// 20.50, yet 38.00 is shown.
		JSONObject order = order("1", "38.00", "901", "902");
		login(OWNER, OWNER_PASSWORD);
		PaymentActivity pay = pay(order);
		assertEquals("￥38.00", ((TextView) pay.findViewById(R.id.tvTotalPaymoney)).getText().toString());

		// No PayTask result is set yet, so this attempt is cancelled: the order stays unpaid and
		// the screen stays open.
		tap(pay.findViewById(R.id.btnSurePay));
		waitFor(() -> "用户取消了支付".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", order.getString("status"));
		assertFalse(pay.isFinishing());

		PayTask.setTestResult(PayTask.STATUS_SUCCESS);
		tap(pay.findViewById(R.id.btnSurePay));
		waitFor(() -> pay.isFinishing());
		assertEquals("支付成功!", ShadowToast.getTextOfLatestToast());
		next(pay, MyOrderActivity.class);
		assertEquals("2", order.getString("status"));
	}

	@Test
	public void unionPayMarksPaidAfterItsSuccessOnly() throws Exception {
		shops();
		JSONObject order = order("1", "12.50", "901");
		login(OWNER, OWNER_PASSWORD);
		PaymentActivity pay = pay(order);
		// ll_yinglian selects UnionPay. Each tap starts UPPayStandInActivity, whose result is
		// handed back by hand: first null, which cancels, then success.
		tap(pay.findViewById(R.id.ll_yinglian));
		for (String result : new String[] { null, "success" }) {
			UPPayAssistEx.setTestResult(result);
			tap(pay.findViewById(R.id.btnSurePay));
			waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
			Intent toPlugin = next(pay, UPPayStandInActivity.class);
			Activity plugin = Robolectric.buildActivity(UPPayStandInActivity.class, toPlugin).setup().get();
			shadowOf(pay).receiveResult(toPlugin, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
			if (result == null) {
				assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
				assertEquals("1", order.getString("status"));
			}
		}
		waitFor(() -> pay.isFinishing());
		next(pay, MyOrderActivity.class);
		assertEquals("2", order.getString("status"));
		// A UnionPay payment records pay_method 13.
		assertEquals("13", order.getString("pay_method"));
	}

	@Test
	public void nothingToPaySubmitsAtOnce() throws Exception {
		shops();
		// With 0.00 to pay, the button reads 提交 and completes the order without starting any
		// payment screen.
		JSONObject order = order("1", "0.00", "901");
		login(OWNER, OWNER_PASSWORD);
		PaymentActivity pay = pay(order);
		assertEquals("提交", ((Button) pay.findViewById(R.id.btnSurePay)).getText().toString());
		tap(pay.findViewById(R.id.btnSurePay));
		waitFor(() -> pay.isFinishing());
		next(pay, MyOrderActivity.class);
		assertEquals("2", order.getString("status"));
	}
}
