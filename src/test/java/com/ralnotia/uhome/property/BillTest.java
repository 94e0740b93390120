/*
 * Pays property bills and reads the paid history against the fixtures PropertyRun puts in the
 * store: room 101 has unpaid bills 11, 12 and 13 and one earlier paid bill. Bills are chosen on
 * NewPropertyDetailActivity or the older PropertyDetailActivity and paid on ParkActivity, which
 * asks the server for an order and only then enables sure_pay. PlaySuccess then leads back to the
 * bills or home. A bill's paid state is its pay_time in the store, and tests edit those same rows
 * to change what the server answers.
 */
package com.ralnotia.uhome.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.alipay.sdk.app.PayTask;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.main.MainActivity;
import com.ralnotia.uhome.me.MyPaymentActivity;
import com.ralnotia.uhome.payment.NewPropertyDetailActivity;
import com.ralnotia.uhome.payment.ParkActivity;
import com.ralnotia.uhome.payment.PlaySuccess;
import com.ralnotia.uhome.payment.PropertyDetailActivity;
import com.ralnotia.uhome.payment.model.NewDetailBillingModel;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshExpandableListView;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPPayStandInActivity;

/** Property bills: paying them (Alipay, UnionPay), calling the property office, the paid-bill history. */
@RunWith(RobolectricTestRunner.class)
public class BillTest extends PropertyRun {

	/**
	 * A bill counts as paid once its pay_time is set in the store, which the server writes when a
	 * payment goes through.
	 */
	private boolean paid(String billId) {
		return !api.store.first("bills", "id", billId).optString("pay_time").isEmpty();
	}

	/** ParkActivity as the bill list starts it, with the chosen bills (id, charge name, fee). */
	private static ParkActivity openPark(String... idNameFee) {
		ArrayList<NewDetailBillingModel> bills = new ArrayList<NewDetailBillingModel>();
		for (int i = 0; i < idNameFee.length; i += 3) {
			bills.add(new NewDetailBillingModel(idNameFee[i + 1], idNameFee[i], idNameFee[i + 2]));
		}
		// No waiting here, so aBillPaidMeanwhileIsRefused can check a refused order, where
		// sure_pay never becomes enabled.
		return Robolectric.buildActivity(ParkActivity.class, new Intent().putExtra("array", bills)).setup().get();
	}

	/** The payment screen once the server's order is in. */
	private static ParkActivity park(String... idNameFee) throws Exception {
		final ParkActivity park = openPark(idNameFee);
		waitFor(() -> park.findViewById(R.id.sure_pay).isEnabled());
		return park;
	}

	@Test
	public void billsPaidByAlipayLeaveTheListAndShowInHistory() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The community label fills in only after it loads, so the test waits before tapping the
		// property service entry.
		waitFor(() -> text(main, R.id.community_name).equals("翠湖花园-1栋-101"));
		tap(main.findViewById(R.id.wuye_service_linear));
		Intent intent = next(main);
		assertStarts(NewPropertyDetailActivity.class, intent);
		ActivityController<NewPropertyDetailActivity> list = Robolectric.buildActivity(NewPropertyDetailActivity.class, intent).setup();
		final LinearLayout rows = list.get().findViewById(R.id.content_ll);
		// texts joins a view's texts with |. The three rows are bills 11, 12 and 13, each with its
		// name, period and fee.
		waitFor(() -> rows.getChildCount() == 3);
		assertEquals("物业管理费|开始时间: 2025-01-01|结束时间: 2025-03-31|360.00元|", texts(rows.getChildAt(0)));

		// Paying with nothing checked only shows a toast and starts nothing.
		tap(list.get().findViewById(R.id.sure_pay));
		assertEquals("请选择缴费账单", toast());
		// Checking the first two rows picks 360.00 and 45.50, so ParkActivity totals 405.50.
		rows.getChildAt(0).findViewById(R.id.select_check).performClick();
		rows.getChildAt(1).findViewById(R.id.select_check).performClick();
		tap(list.get().findViewById(R.id.sure_pay));
		intent = next(list.get());
		assertStarts(ParkActivity.class, intent);
		final ParkActivity park = Robolectric.buildActivity(ParkActivity.class, intent).setup().get();
		waitFor(() -> park.findViewById(R.id.sure_pay).isEnabled());
		assertEquals("翠湖花园-1栋-101", text(park, R.id.tvName));
		assertEquals("物业管理费|360.00元|水费|45.50元|", texts(park.findViewById(R.id.pay_content_lin)));
		assertEquals("405.50元", text(park, R.id.total_mony));

		// The Alipay stand-in answers unpaid: the bills stay unpaid.
		tap(park.findViewById(R.id.linearZhifubao));
		tap(park.findViewById(R.id.sure_pay));
		waitToast("用户取消了支付");
		assertFalse(paid("11"));
		assertEquals(null, shadowOf(park).peekNextStartedActivity());

		// With success set, the next tap pays and starts PlaySuccess. Only the two chosen bills
		// get a pay_time; bill 13 stays unpaid.
		PayTask.setTestResult(PayTask.STATUS_SUCCESS);
		tap(park.findViewById(R.id.sure_pay));
		intent = next(park);
		assertStarts(PlaySuccess.class, intent);
		assertTrue(paid("11") && paid("12") && !paid("13"));
		PlaySuccess success = Robolectric.buildActivity(PlaySuccess.class, intent).setup().get();

		// 继续缴费: back to the bills, which drop the paid ones.
		tap(success.findViewById(R.id.continu));
		// The start is not immediate, so the clock is moved 2000 ms before next reads the started
		// intent.
		pass(2000);
		intent = next(success);
		assertStarts(NewPropertyDetailActivity.class, intent);
		// newIntent hands the intent to the list that is already open, which then keeps only bill
		// 13, the 维修费 row.
		list.newIntent(intent);
		assertEquals(1, rows.getChildCount());
		assertTrue(texts(rows).startsWith("维修费|"));
		// 返回首页
		tap(success.findViewById(R.id.gotomain));
		pass(2000);
		intent = next(success);
		assertStarts(MainActivity.class, intent);
		// FLAG_ACTIVITY_CLEAR_TOP makes home close the screens above it instead of stacking a new
		// one.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// 我的账单 shows them paid, newest first.
		final MyPaymentActivity history = Robolectric.buildActivity(MyPaymentActivity.class).setup().get();
		pass(300);
		final ExpandableListAdapter groups = ((PullToRefreshExpandableListView) history.findViewById(R.id.list_view)).getRefreshableView().getExpandableListAdapter();
		// Three groups: the two bills just paid and the fixtures' earlier one.
		waitFor(() -> groups.getGroupCount() == 3);
		String shown = "";
		for (int i = 0; i < 3; i++) {
			shown += texts(groups.getGroupView(i, false, null, null));
		}
		assertEquals("物业管理费|2025-01-01至2025-03-31|360.00元|水费|2025-03-01至2025-03-31|45.50元|物业管理费|2024-10-01至2024-12-31|372.00元|", shown);
	}

	@Test
	public void unionPayPaysOnlyWhenItsStandInIsSetTo() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		ParkActivity park = park("13", "维修费", "80.00");
		tap(park.findViewById(R.id.linearyinglian));
		for (String result : new String[] { null, "success" }) {
			UPPayAssistEx.setTestResult(result);
			tap(park.findViewById(R.id.sure_pay));
			Intent pay = next(park);
			assertStarts(UPPayStandInActivity.class, pay);
			Activity plugin = Robolectric.buildActivity(UPPayStandInActivity.class, pay).setup().get();
			shadowOf(park).receiveResult(pay, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
			if (result == null) {
				assertEquals("用户取消了支付", toast());
				assertEquals(null, shadowOf(park).peekNextStartedActivity());
			}
		}
		assertStarts(PlaySuccess.class, next(park));
		assertEquals("支付成功,请到个人中心-我的账单里查看已缴账单", toast());
	}

	@Test
	public void aBillPaidMeanwhileIsRefused() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		api.store.first("bills", "id", "12").put("pay_time", "2025-04-01 08:00:00");
		ParkActivity park = openPark("12", "水费", "45.50");
		waitToast("账单不存在或已缴");
		assertFalse(park.findViewById(R.id.sure_pay).isEnabled());
		assertEquals(0, api.store.table("property_orders").size());
	}

	@Test
	public void legacyBillScreenPassesTheCheckedBillsToPayment() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		PropertyDetailActivity bills = Robolectric.buildActivity(PropertyDetailActivity.class).setup().get();
		final ExpandableListView list = ((PullToRefreshExpandableListView) bills.findViewById(R.id.myexpandablelistview)).getRefreshableView();
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
		// getChildView builds the first group's child row, whose month checkbox is tapped
		// directly.
		View fee = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals("物业管理费", texts(list.getExpandableListAdapter().getGroupView(0, false, null, list)).split("\\|")[0]);
		tap(fee.findViewById(R.id.weijiaofei_checkbox_month));
		tap(bills.findViewById(R.id.biaoji_bootom));
		assertEquals("请勾选确认费用金额无误", toast());
		((CheckBox) bills.findViewById(R.id.item_children_cb)).setChecked(true);
		tap(bills.findViewById(R.id.biaoji_bootom));
		Intent intent = next(bills);
		final ParkActivity park = Robolectric.buildActivity(ParkActivity.class, intent).setup().get();
		waitFor(() -> park.findViewById(R.id.sure_pay).isEnabled());
		assertEquals("物业管理费|360.00元|", texts(park.findViewById(R.id.pay_content_lin)));
	}

	@Test
	public void legacyBillScreenDropsItsBillsWhenARefreshFindsNone() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		PropertyDetailActivity bills = Robolectric.buildActivity(PropertyDetailActivity.class).setup().get();
		final PullToRefreshExpandableListView pull = bills.findViewById(R.id.myexpandablelistview);
		waitFor(() -> pull.getRefreshableView().getExpandableListAdapter().getGroupCount() == 3);
		for (JSONObject bill : api.store.where("bills", "room_id", "101")) {
			bill.put("pay_time", "2025-04-01 08:00:00");
		}
		pull.setRefreshing();
		waitFor(() -> bills.findViewById(R.id.isempty).getVisibility() == View.VISIBLE);
		assertEquals(0, pull.getRefreshableView().getExpandableListAdapter().getGroupCount());
		assertEquals(View.GONE, bills.findViewById(R.id.sure_right).getVisibility());
	}

	@Test
	public void theOfficeNumbersOpenTheDialer() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		ParkActivity park = park("11", "物业管理费", "360.00");
		tap(park.findViewById(R.id.callphone));
		final View sheet = popup().getContentView();
		waitFor(() -> ((LinearLayout) sheet.findViewById(R.id.lin_phones)).getChildCount() == 2);
		assertTrue(popup().isShowing());
		assertEquals("拨打物业电话", ((TextView) sheet.findViewById(R.id.selle_name)).getText().toString());
		assertEquals("020-81230001|13900000101|", texts(sheet.findViewById(R.id.lin_phones)));
		((LinearLayout) sheet.findViewById(R.id.lin_phones)).getChildAt(1).performClick();
		// Tapping the second number starts ACTION_DIAL with a tel: URI for it, which opens the
		// dialer rather than calling, and closes the popup.
		Intent dial = next(park);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000101", dial.getDataString());
		assertFalse(popup().isShowing());
	}

	@Test
	public void aCommunityWithoutNumbersSaysSo() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		api.store.table("property_phones").removeIf(p -> p.optString("community_id").equals("1"));
		ParkActivity park = park("11", "物业管理费", "360.00");
		tap(park.findViewById(R.id.callphone));
		final TextView title = popup().getContentView().findViewById(R.id.selle_name);
		waitFor(() -> title.getText().toString().equals("暂无物业电话"));
	}

	@Test
	public void historyPagesAndSearchesByChargeName() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		for (int month = 1; month <= 10; month++) {
			// The ids run from 91 to 910 and never clash with bills 11, 12 and 13.
			api.store.table("bills").add(new JSONObject().put("id", "9" + month).put("room_id", "101").put("charge_name", "电费")
					.put("total_fee", "60.00").put("start_time", "2024-" + month + "-01").put("end_time", "2024-" + month + "-28")
					.put("months", "2024-" + month).put("unit_price", "0.60").put("line_c", "100").put("delaying_fee", "0")
					.put("is_compair_free", "0").put("pay_time", "2024-" + (10 + month) + "-05 10:00:00"));
		}
		MyPaymentActivity history = Robolectric.buildActivity(MyPaymentActivity.class).setup().get();
		final PullToRefreshExpandableListView list = history.findViewById(R.id.list_view);
		final ExpandableListAdapter groups = list.getRefreshableView().getExpandableListAdapter();
		pass(300);
		waitFor(() -> groups.getGroupCount() == 10);
		assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
		pullUp(list);
		waitFor(() -> groups.getGroupCount() == 11);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

		((TextView) history.findViewById(R.id.search_edit)).setText("物业");
		// Searching by charge name filters the history. 物业 matches only the fixtures' earlier paid
		// bill, whose child row shows its payment time, fee and area.
		tap(history.findViewById(R.id.search_button));
		waitFor(() -> groups.getGroupCount() == 1);
		String child = texts(groups.getChildView(0, 0, true, null, list.getRefreshableView()));
		assertTrue(child, child.contains("缴费时间 :2025-01-20 09:30:00") && child.contains("12.00元") && child.contains("50m²"));

		((TextView) history.findViewById(R.id.search_edit)).setText("燃气");
		// A name with no match shows a toast and empties the list.
		tap(history.findViewById(R.id.search_button));
		waitToast("未搜索到相关数据");
		assertEquals(0, groups.getGroupCount());
	}
}
