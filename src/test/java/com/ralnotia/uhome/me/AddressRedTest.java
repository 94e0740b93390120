/*
 * Exercises the personal centre's shipping-address screens and red-packet list against the fake
 * API store. The address tests cover adding through the region picker, editing from the list, and
 * setting or deleting the default. The red-packet test checks how each packet is drawn from its
 * state and end date. Fixture rows are inserted before login, and the login is what caches the
 * default address into preferences. Screens are chained by building each launched Intent and by
 * handing results back with receiveResult, which stands in for the platform returning to the
 * caller.
 */
package com.ralnotia.uhome.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.pelvenor.demo.CityPickerDialog;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.me.model.AddressModel;
import com.ralnotia.uhome.util.URLWebApi;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;

/** Delivery addresses and the default kept for orders; red packets claimed on shop pages. */
@RunWith(RobolectricTestRunner.class)
public class AddressRedTest extends MeRun {

	/**
	 * Stores an address for customer 1 with a fixed phone and region, deriving the detail line
	 * from the receiver; isDefault is "1" or "0". The returned object is the stored row, and later
	 * checks read it after the app's edits, so they rely on the store updating this same object.
	 */
	JSONObject address(String receiver, String code, String isDefault) throws Exception {
		return api.store.insert("addresses", new JSONObject().put("customer_id", "1").put("receiver", receiver)
				.put("receiver_mobile", "13900000009").put("receiver_code", code).put("address_province", "广东省")
				.put("address_city", "深圳市").put("address_county", "南山区").put("address_detail", receiver + "的地址1号").put("is_default", isDefault));
	}

	/** AddressInfoActivity as the address list opens it: the row's model in a Bundle under "data". */
	static AddressInfoActivity info(JSONObject row) throws Exception {
		// Fills the model from the raw row the way the list does, then puts it in the Bundle under
		// "data".
		AddressModel model = new AddressModel();
		model.setDatas(row);
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", model);
		return Robolectric.buildActivity(AddressInfoActivity.class, new Intent().putExtras(bundle)).setup().get();
	}

	@Test
	public void newAddressTakesItsRegionFromThePickerAndBecomesTheDefault() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		MyShippingAddressActivity host = Robolectric.buildActivity(MyShippingAddressActivity.class).setup().get();
		ListView list = (ListView) host.findViewById(R.id.list_view);
		tap(host.findViewById(R.id.btn_add_address));
		Intent add = next(host, AddAdressActivity.class);
		AddAdressActivity a = Robolectric.buildActivity(AddAdressActivity.class, add).setup().get();

		// Submitting the empty form first trips the receiver-name length check, before any other
		// field is looked at.
		tap(a.findViewById(R.id.btn_right));
		assertEquals("收货人姓名：2-15字符限制", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_name, "王五");
		type(a, R.id.et_phone, "13900000009");
		type(a, R.id.et_postalCode, "100010");
		type(a, R.id.et_detailaddress, "王府井大街1号");
		tap(a.findViewById(R.id.tv_alladdress));
		// The picker dialog is shown asynchronously, so the test waits until it is the latest
		// dialog and showing.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CityPickerDialog && ShadowDialog.getLatestDialog().isShowing());
		// OK is pressed without scrolling, so the picker's initial province and district become
		// the region text asserted next.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.frame_picker_ok).performClick());
		assertEquals("北京市东城区", ((TextView) a.findViewById(R.id.tv_alladdress)).getText().toString());
		tap(a.findViewById(R.id.btn_right));
		waitFor(() -> a.isFinishing());
		// RESULT_OK is what makes the list screen reload its addresses.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// The original Intent is passed back so the host matches the result to its request.
		shadowOf(host).receiveResult(add, Activity.RESULT_OK, null);
		waitFor(() -> rows(list).size() == 1);
		// A row concatenates receiver, mobile, the default tag and the full address; the only
		// address becomes the default without being chosen.
		assertEquals("王五13900000009[默认]北京市东城区王府井大街1号", rows(list).get(0));
		// The postal code is not shown in the row, so it is checked in the store instead.
		assertEquals("100010", api.store.first("addresses", "customer_id", "1").getString("receiver_code"));
	}

	@Test
	public void editingAnotherAddressKeepsTheCachedDefault() throws Exception {
		JSONObject home = address("张三", "518000", "1");
		JSONObject office = address("张三公司", "518057", "0");
		login(OWNER, OWNER_PASSWORD);
		// Logging in cached the address flagged default, before any address screen was opened.
		assertEquals(home.getString("id"), prefs().getString("defaultaddressid", ""));
		MyShippingAddressActivity host = Robolectric.buildActivity(MyShippingAddressActivity.class).setup().get();
		ListView list = (ListView) host.findViewById(R.id.list_view);
		waitFor(() -> rows(list).size() == 2);
		// Row 0 is the office address, as the later store and row checks show.
		assertTrue(row(list, 0).performClick());
		Intent open = next(host, AddressInfoActivity.class);
		AddressInfoActivity i = Robolectric.buildActivity(AddressInfoActivity.class, open).setup().get();
		assertEquals("广东省深圳市南山区", ((TextView) i.findViewById(R.id.tv_alladdress)).getText().toString());

		tap(i.findViewById(R.id.btn_right));
		Intent edit = next(i, EidtAdressActivity.class);
		EidtAdressActivity e = Robolectric.buildActivity(EidtAdressActivity.class, edit).setup().get();
		type(e, R.id.et_detailaddress, "科技园8栋501");
		assertTrue(e.findViewById(R.id.btn_right).performClick());
		waitFor(() -> e.isFinishing());
		assertEquals("修改地址成功", ShadowToast.getTextOfLatestToast());
		// The edit is written into the same stored object that address() returned.
		assertEquals("科技园8栋501", office.getString("address_detail"));
		assertEquals(home.getString("id"), prefs().getString("defaultaddressid", ""));
		// Editing another address leaves the cached default alone. The regex drops everything up
		// to the last 区 or 市 so only the detail part is compared, because the cached string begins
		// with the region.
		assertEquals("张三的地址1号", prefs().getString("defaultaddress", "").replaceAll(".*[区市]", ""));

		shadowOf(i).receiveResult(edit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
		// The detail screen passes the edit on with its UPDATA code, and the host then refreshes
		// that row.
		assertEquals(AddressInfoActivity.UPDATA, shadowOf(i).getResultCode());
		shadowOf(host).receiveResult(open, AddressInfoActivity.UPDATA, shadowOf(i).getResultIntent());
		assertEquals("张三公司13900000009广东省深圳市南山区科技园8栋501", rows(list).get(0));
	}

	@Test
	public void anAddressSetAsDefaultIsCachedAndForgottenWhenDeleted() throws Exception {
		JSONObject home = address("张三", "518000", "1");
		JSONObject office = address("张三公司", "518057", "0");
		login(OWNER, OWNER_PASSWORD);
		AddressInfoActivity i = info(office);
		// Setting a default flips both flags in the store and caches the new id and postal code,
		// then closes with SETDEFAULT.
		tap(i.findViewById(R.id.btn_defaultaddress));
		waitFor(() -> i.isFinishing());
		assertEquals(AddressInfoActivity.SETDEFAULT, shadowOf(i).getResultCode());
		assertEquals("1", office.getString("is_default"));
		assertEquals("0", home.getString("is_default"));
		assertEquals(office.getString("id"), prefs().getString("defaultaddressid", ""));
		assertEquals("518057", prefs().getString("defaultcode", ""));

		AddressInfoActivity again = info(office);
		tap(again.findViewById(R.id.btn_delectaddress));
		// Deleting asks for confirmation first.
		press("是");
		waitFor(() -> again.isFinishing());
		assertEquals(AddressInfoActivity.DELETE, shadowOf(again).getResultCode());
		assertNull(api.store.first("addresses", "id", office.getString("id")));
		// Deleting the cached default clears the cached id to an empty string.
		assertEquals("", prefs().getString("defaultaddressid", ""));
	}

	@Test
	public void redPacketsTellUsableUsedAndExpiredApart() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		// Claiming the shop's offer as the owner adds the ¥5 packet that ends up in row 2.
		new URLWebApi(RuntimeEnvironment.getApplication()).getBy("/1.0/redPacket/toPrefer", "id=1&type=1");
		// Each entry holds customer, amount, end date and state. The first two belong to the
		// owner: one used but not yet expired, one unused but past its end date. The third belongs
		// to customer 2 and must not be listed.
		for (String[] red : new String[][] { { "1", "8", "2099-12-31", "1" }, { "1", "10", "2020-12-31", "0" }, { "2", "20", "2099-12-31", "0" } }) {
			api.store.insert("red_packets", new JSONObject().put("customer_id", red[0]).put("red_money", red[1]).put("start_time", "2020-01-01")
					.put("end_time", red[2]).put("state", red[3]).put("remark", "满50可用").put("shop_id", "1").put("shop_name", "翠湖便利店"));
		}
		MyRedActivity a = Robolectric.buildActivity(MyRedActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.mylistview)).getRefreshableView();
		waitFor(() -> rows(list).size() == 3);
		assertEquals("￥5使用说明:满30元可用开始时间:2024-01-01\n结束时间:2030-12-31", rows(list).get(2));
		assertEquals("￥10使用说明:满50可用开始时间:2020-01-01\n结束时间:2020-12-31", rows(list).get(0));
		// Expected backgrounds per row: row 0 expired, row 1 used (state 1), row 2 usable.
		int[] looks = { R.drawable.out_of_date, R.drawable.uused, R.drawable.use };
		for (int n = 0; n < 3; n++) {
			assertTrue(looks(row(list, n).findViewById(R.id.red_bg).getBackground(), looks[n]));
		}
		// Guards against the comparison matching any picture: the used row must not look usable.
		assertFalse(looks(row(list, 1).findViewById(R.id.red_bg).getBackground(), R.drawable.use));
	}
}
