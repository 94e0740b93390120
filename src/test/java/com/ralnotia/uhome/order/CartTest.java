/*
 * Exercises the shopping cart screens and checkout under Robolectric: OrderRun helpers seed shops,
 * goods, cart rows and addresses, and the tests read `api.store` rows back to check quantities,
 * orders and stock. A cart test builds a cart activity, waits for its expandable list of shop
 * headers and goods, ticks goods or whole shops, and checks the shown total. Checkout passes the
 * picked goods to SureOrderActivity, which may hand off to the address picker and on to
 * PaymentActivity; each step is built from the recorded Intent and answered with receiveResult, in
 * that order.
 */
package com.ralnotia.uhome.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.pelvenor.demo.CityPickerDialog;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.main.goods.model.DistributionMode;
import com.ralnotia.uhome.main.goods.model.ShopCart;
import com.ralnotia.uhome.me.AddAdressActivity;
import com.ralnotia.uhome.order.model.Seller;
import com.ralnotia.uhome.pay.PaymentActivity;
import com.ralnotia.uhome.shopcart.NewShopCartActivity;
import com.ralnotia.uhome.shopcart.ShopCartActivity;
import com.renrelin.frame.pulltorefresh.PullToRefreshExpandableListView;

/**
 * Prices come from the shop data: the milk at 12.50, the bread at 8.00, the roses at 99.00, with a
 * 5.00 delivery fee on the first shop's order.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest extends OrderRun {

	/**
	 * NewShopCartActivity wraps its list in a PullToRefreshExpandableListView; ShopCartActivity's
	 * list is found directly by another id.
	 */
	static ExpandableListView list(Activity cart) {
		return ((PullToRefreshExpandableListView) cart.findViewById(R.id.listview)).getRefreshableView();
	}

	static String total(Activity cart) {
		return ((TextView) cart.findViewById(R.id.tv_shopcart_price)).getText().toString();
	}

	@Test
	public void cartByShopQuantityTotalAndDelete() throws Exception {
		shops();
		cart("904", 1);
		cart("902", 1);
		JSONObject milk = cart("901", 2);
		login(OWNER, OWNER_PASSWORD);
		NewShopCartActivity cart = Robolectric.buildActivity(NewShopCartActivity.class).setup().get();
		ExpandableListView list = list(cart);
		// 5 rows = 2 shop headers and 3 goods; rows() joins name, price and quantity, so
		// "有机牛奶￥12.502" is price 12.50 times 2.
		waitFor(() -> list.getCount() == 5);
		assertEquals(Arrays.asList("小区便利店", "有机牛奶￥12.502", "全麦面包￥8.001", "街角花店", "玫瑰花束￥99.001"), rows(list));

		// Ticking the milk gives 12.50 × 2 = 25.00; ticking its shop adds the bread, 25.00 + 8.00
		// = 33.00.
		tap(row(list, 1).findViewById(R.id.cb_good));
		assertEquals("￥25.00", total(cart));
		tap(row(list, 0).findViewById(R.id.cb_seller));
		assertEquals("￥33.00", total(cart));
		// Plus raises the milk to 3 both on screen and in the stored row: 37.50 + 8.00 = 45.50.
		tap(row(list, 1).findViewById(R.id.btn_add));
		waitFor(() -> total(cart).equals("￥45.50"));
		assertEquals("3", milk.getString("goods_num"));

		// The right button toggles edit mode, relabelling itself and showing the delete button.
		tap(cart.findViewById(R.id.btn_right));
		assertEquals("取消", ((TextView) cart.findViewById(R.id.btn_right)).getText().toString());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.btnDeletelShopcart).getVisibility());
		tap(cart.findViewById(R.id.btnDeletelShopcart));
		// press() returns text that must include the confirm message; deleting the ticked shop
		// leaves the other shop's 2 rows and one stored cart row, and edit mode ends.
		assertTrue(press("确定").contains(cart.getString(R.string.removeshopcarttip)));
		waitFor(() -> list.getCount() == 2);
		assertEquals(Arrays.asList("街角花店", "玫瑰花束￥99.001"), rows(list));
		assertEquals(1, api.store.where("cart", "customer_id", "1").size());
		assertEquals("编辑全部", ((TextView) cart.findViewById(R.id.btn_right)).getText().toString());
	}

	@Test
	public void olderCartScreenRefusesAClosedShopAndDropsDeletedGoods() throws Exception {
		shops();
		// A third good, 905, joins the second shop.
		good("905", "百合花", "49.00", "3", "902");
		cart("901", 2);
		cart("904", 1);
		cart("905", 1);
		login(OWNER, OWNER_PASSWORD);
		ShopCartActivity cart = Robolectric.buildActivity(ShopCartActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) cart.findViewById(R.id.expandlvShopCart);
		waitFor(() -> list.getCount() == 5);
		tap(row(list, 2).findViewById(R.id.cb_good));
		// Settling with a good from the closed shop ticked is refused by a dialog and starts
		// nothing.
		tap(cart.findViewById(R.id.btnSettleUpBill));
		assertTrue(press("确定").contains("街角花店处于歇业状态"));
		assertEquals(null, shadowOf(cart).getNextStartedActivity());

		// In edit mode the ticked row is deleted; the second shop and good 905 remain.
		tap(cart.findViewById(R.id.btnShopcartEdit));
		tap(row(list, 4).findViewById(R.id.cb_good));
		tap(cart.findViewById(R.id.btnDeletelShopcart));
		press("确定");
		waitFor(() -> list.getCount() == 2);
		assertEquals("街角花店", rows(list).get(0));
		assertTrue(rows(list).get(1).startsWith("百合花"));
	}

	@Test
	public void settleNeedsCheckedGoodsInStockFromOpenShops() throws Exception {
		shops();
		cart("904", 1);
		cart("903", 1);
		login(OWNER, OWNER_PASSWORD);
		NewShopCartActivity cart = Robolectric.buildActivity(NewShopCartActivity.class).setup().get();
		ExpandableListView list = list(cart);
		waitFor(() -> list.getCount() == 4);
		// Nothing ticked: a toast and no order.
		tap(cart.findViewById(R.id.btnSettleUpBill));
		assertEquals(cart.getString(R.string.unselectedgoodmsg), ShadowToast.getTextOfLatestToast());

		// The out-of-stock good shows a stock note and adds nothing to the total when ticked, yet
		// settling with it names the shortage.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_stock).getVisibility());
		tap(row(list, 1).findViewById(R.id.cb_good));
		assertEquals("￥0.00", total(cart));
		tap(cart.findViewById(R.id.btnSettleUpBill));
		assertTrue(press("确定").contains("鸡蛋库存不足"));

		tap(row(list, 1).findViewById(R.id.cb_good));
		// Swapping to the closed shop's good is refused too, and no activity starts.
		tap(row(list, 3).findViewById(R.id.cb_good));
		tap(cart.findViewById(R.id.btnSettleUpBill));
		assertTrue(press("确定").contains("街角花店处于歇业状态"));
		assertEquals(null, shadowOf(cart).getNextStartedActivity());
	}

	@Test
	public void checkoutFromCartWithPickedAddress() throws Exception {
		shops();
		cart("904", 1);
		cart("902", 1);
		cart("901", 2);
		address("张三", "1");
		address("李四", "0");
		login(OWNER, OWNER_PASSWORD);
		ActivityController<NewShopCartActivity> controller = Robolectric.buildActivity(NewShopCartActivity.class).setup();
		NewShopCartActivity cart = controller.get();
		ExpandableListView goods = list(cart);
		waitFor(() -> goods.getCount() == 5);
		// Ticking the first shop ticks both its goods; settling from the cart sends submitflag
		// "1", where buy-now below sends "0".
		tap(row(goods, 0).findViewById(R.id.cb_seller));
		tap(cart.findViewById(R.id.btnSettleUpBill));
		Intent toSure = next(cart, SureOrderActivity.class);
		assertEquals("1", toSure.getStringExtra("submitflag"));

		SureOrderActivity sure = Robolectric.buildActivity(SureOrderActivity.class, toSure).setup().get();
		ListView lines = (ListView) sure.findViewById(R.id.lvPurchaseGoodDetail);
		// The test relies on position 0 being the address header view itself, which the activity
		// updates in place after an address is picked.
		View header = lines.getAdapter().getView(0, null, lines);
		waitFor(() -> text(header).startsWith("收货人：张三"));
		String shop = text(row(lines, 0));
		// Goods 12.50 × 2 + 8.00 = 33.00, plus the 5.00 delivery fee, gives 38.00 for the shop and
		// the order.
		assertTrue(shop, shop.contains("有机牛奶￥12.50x2") && shop.contains("全麦面包￥8.00x1") && shop.contains("共3件商品") && shop.contains("￥38.00"));
		assertEquals("38.00", ((TextView) sure.findViewById(R.id.tvOrderTotalPrice)).getText().toString());

		tap(header);
		Intent toPick = next(sure, ChoiceShippingAddressActivity.class);
		ChoiceShippingAddressActivity pick = Robolectric.buildActivity(ChoiceShippingAddressActivity.class, toPick).setup().get();
		ListView addresses = (ListView) pick.findViewById(R.id.list_view);
		waitFor(() -> addresses.getAdapter().getCount() == 2);
		// Address rows join name, phone, region and detail; clicking the second one finishes the
		// picker with a result that sure then receives.
		assertTrue(row(addresses, rows(addresses).indexOf("李四13900000000广东省广州市天河区李四家")).performClick());
		assertTrue(pick.isFinishing());
		shadowOf(sure).receiveResult(toPick, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals("收货人：李四", ((TextView) header.findViewById(R.id.tvUsername)).getText().toString());

		// Paying creates one order and passes its id, sn and total to PaymentActivity; stock falls
		// by the quantities ordered, 10 → 8 and 5 → 4.
		tap(sure.findViewById(R.id.btnSettleAccount));
		waitFor(() -> sure.isFinishing());
		Intent toPay = next(sure, PaymentActivity.class);
		JSONObject order = api.store.first("orders", "customer_id", "1");
		assertEquals(order.getString("id"), toPay.getStringExtra("orderids"));
		assertEquals(order.getString("sn"), toPay.getStringExtra("sn"));
		assertEquals("38.00", toPay.getStringExtra("totalmoney"));
		assertEquals(Arrays.asList("1", "李四", "33.00", "5.00"), Arrays.asList(order.getString("status"), order.getString("receiver"),
				order.getString("amount"), order.getString("delivery_fee")));
		assertEquals(Arrays.asList("8", "4"), Arrays.asList(good("901").getString("stock"), good("902").getString("stock")));

		// Back in the cart the ordered goods are gone; a later return keeps what is left and its checks.
		controller.pause();
		shadowOf(cart).receiveResult(toSure, Activity.RESULT_OK, null);
		controller.resume();
		waitFor(() -> goods.getCount() == 2);
		tap(row(goods, 1).findViewById(R.id.cb_good));
		controller.pause().resume();
		assertEquals(2, goods.getCount());
		assertTrue(((CheckBox) row(goods, 1).findViewById(R.id.cb_good)).isChecked());
	}

	@Test
	public void addressAddedWhenMissingAndOrderRefusedPastStock() throws Exception {
		shops();
		// One good at quantity 3 in one shop gives 2 rows.
		cart("901", 3);
		login(OWNER, OWNER_PASSWORD);
		NewShopCartActivity cart = Robolectric.buildActivity(NewShopCartActivity.class).setup().get();
		waitFor(() -> list(cart).getCount() == 2);
		tap(cart.findViewById(R.id.rb_select_all));
		tap(cart.findViewById(R.id.btnSettleUpBill));
		SureOrderActivity sure = Robolectric.buildActivity(SureOrderActivity.class, next(cart, SureOrderActivity.class)).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// With no address on file sure warns first, and confirming opens the address picker.
		assertTrue(press("确定").contains(sure.getString(R.string.withoutdefaultaddress)));
		Intent toPick = next(sure, ChoiceShippingAddressActivity.class);

		ChoiceShippingAddressActivity pick = Robolectric.buildActivity(ChoiceShippingAddressActivity.class, toPick).setup().get();
		ListView addresses = (ListView) pick.findViewById(R.id.list_view);
		tap(pick.findViewById(R.id.btn_add_address));
		Intent toAdd = next(pick, AddAdressActivity.class);
		AddAdressActivity add = Robolectric.buildActivity(AddAdressActivity.class, toAdd).setup().get();
		((EditText) add.findViewById(R.id.et_name)).setText("王五");
		((EditText) add.findViewById(R.id.et_phone)).setText("13900000009");
		((EditText) add.findViewById(R.id.et_postalCode)).setText("100010");
		((EditText) add.findViewById(R.id.et_detailaddress)).setText("王府井大街1号");
		// The city picker is confirmed with its initial choice, then the form is saved and its
		// result returns to the picker, which then lists one address.
		tap(add.findViewById(R.id.tv_alladdress));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CityPickerDialog && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.frame_picker_ok).performClick());
		tap(add.findViewById(R.id.btn_right));
		waitFor(() -> add.isFinishing());
		shadowOf(pick).receiveResult(toAdd, Activity.RESULT_OK, null);
		waitFor(() -> addresses.getAdapter().getCount() == 1);

		// Stock drops to 2, below the 3 in the cart, before confirming, so the order is refused
		// with a shortage toast, no order is stored and the cart row stays.
		good("901").put("stock", "2");
		assertTrue(row(addresses, 0).performClick());
		shadowOf(sure).receiveResult(toPick, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		tap(sure.findViewById(R.id.btnSettleAccount));
		waitFor(() -> "有机牛奶库存不足".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(api.store.table("orders").isEmpty());
		assertEquals(1, api.store.where("cart", "customer_id", "1").size());
	}
	@Test
	public void buyNowOrdersOneGoodAndLeavesTheCart() throws Exception {
		shops();
		cart("902", 1);
		address("张三", "1");
		login(OWNER, OWNER_PASSWORD);
		// As the good detail's 立即购买 sends it: one shop with the good, its delivery ways and the number chosen.
		Seller seller = new Seller();
		ArrayList<DistributionMode> modes = new ArrayList<DistributionMode>();
		for (int i = 0; i < 2; i++) {
			modes.add(new DistributionMode());
			modes.get(i).setDatas(api.store.first("shops", "id", "901").getJSONArray("deliveryInfo").getJSONObject(i));
		}
		seller.setShop_id("901");
		seller.setShopName("小区便利店");
		seller.setDeliveryInfo(modes);
		ShopCart milk = new ShopCart();
		milk.setGood_id("901");
		milk.setGood_name("有机牛奶");
		milk.setGood_price("12.50");
		milk.setGroup_buy_price("");
		milk.setNumber("2");
		milk.setDeliveryInfo(modes);
		seller.getChildlistview().add(milk);
		// Buy-now pays 12.50 × 2 + 5.00 = 30.00 and lowers stock from 10 to 8, leaving the
		// unrelated cart row for good 902 in place.
		Intent intent = new Intent().putExtra("purchaseGoodDetails", new ArrayList<Seller>(Arrays.asList(seller))).putExtra("submitflag", "0");
		SureOrderActivity sure = Robolectric.buildActivity(SureOrderActivity.class, intent).setup().get();
		ListView lines = (ListView) sure.findViewById(R.id.lvPurchaseGoodDetail);
		waitFor(() -> text(lines.getAdapter().getView(0, null, lines)).startsWith("收货人：张三"));
		tap(sure.findViewById(R.id.btnSettleAccount));
		waitFor(() -> sure.isFinishing());
		assertEquals("30.00", next(sure, PaymentActivity.class).getStringExtra("totalmoney"));
		assertEquals("8", good("901").getString("stock"));
		assertEquals(1, api.store.where("cart", "customer_id", "1").size());
	}
}
