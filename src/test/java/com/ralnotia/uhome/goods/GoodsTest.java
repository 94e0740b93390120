/*
 * UI tests of the goods tab and a good's page against the goods, cart and collection tables in
 * api.store. goodsTab opens MainActivity's seller tab and waits for a given number of rows. detail
 * opens GoodDetailActivity for one good id and waits until its bottom bar shows. The good's
 * details live in the headers of the review list, so reviews and headerText read them there. main
 * is set by goodsTab so that next(main) can read what the tab started.
 */
package com.ralnotia.uhome.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.LoginActivity;
import com.ralnotia.uhome.main.MainActivity;
import com.ralnotia.uhome.main.goods.GoodDetailActivity;
import com.ralnotia.uhome.main.goods.model.ShopCart;
import com.ralnotia.uhome.order.SureOrderActivity;
import com.ralnotia.uhome.order.model.Seller;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase.Mode;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;

/** The goods tab, a good's page, collecting a good, the cart and buy now. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest extends GoodsRun {

	/**
	 * Set by goodsTab; only tests that open the tab use it.
	 */
	private MainActivity main;

	/** The goods tab as the user opens it, its first page loaded. */
	private View goodsTab(int goods) throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main.findViewById(R.id.llSeller));
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("seller") != null);
		final View tab = main.getSupportFragmentManager().findFragmentByTag("seller").getView();
		// The wait needs the exact count, so callers pass the size of the first page: 8 with the
		// seeded goods, 10 once more are inserted.
		waitFor(() -> rows(list(tab)).size() == goods);
		return tab;
	}

	private static ListView list(View tab) {
		return ((PullToRefreshListView) tab.findViewById(R.id.plvGoods)).getRefreshableView();
	}

	private GoodDetailActivity detail(String goodId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class).putExtra("goodid", goodId).putExtra("from", "");
		final GoodDetailActivity a = Robolectric.buildActivity(GoodDetailActivity.class, intent).setup().get();
		// The page counts as loaded once the bottom bar is visible.
		waitFor(() -> a.findViewById(R.id.llbottom).getVisibility() == View.VISIBLE);
		return a;
	}

	private static ListView reviews(GoodDetailActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lvUsercommentdetails)).getRefreshableView();
	}

	private static String headerText(GoodDetailActivity a, int id) {
		return ((TextView) header(reviews(a), id)).getText().toString();
	}

	@Test
	public void goodsTabSortsFiltersSearchesAndOpensAGood() throws Exception {
		final View tab = goodsTab(8);
		assertTrue(rows(list(tab)).get(0).contains("五常稻花香大米5kg"));
		final ListView categories = (ListView) tab.findViewById(R.id.lvCategorytype);
		// The category list loads on its own, so it is polled until it has six entries before use.
		waitFor(() -> categories.getAdapter().getCount() == 6);

		tap(tab.findViewById(R.id.btnPrice));
		((ListView) popup().getContentView().findViewById(R.id.lv)).performItemClick(null, 1, 1);
		waitFor(() -> rows(list(tab)).size() == 8 && rows(list(tab)).get(0).contains("有机西红柿1kg"));
		assertTrue(rows(list(tab)).get(7).contains("金龙鱼"));
		assertEquals("价格从低到高", ((TextView) tab.findViewById(R.id.btnPrice)).getText().toString());

		// Picking category position 1 reloads the list with that category's three goods.
		categories.performItemClick(null, 1, 1);
		waitFor(() -> rows(list(tab)).size() == 3);
		assertTrue(rows(list(tab)).get(0).contains("有机西红柿") && rows(list(tab)).get(1).contains("海南香蕉") && rows(list(tab)).get(2).contains("红富士苹果"));

		((EditText) tab.findViewById(R.id.etSearchKey)).setText("苹果");
		tap(tab.findViewById(R.id.btn_right));
		waitFor(() -> rows(list(tab)).size() == 1);
		assertTrue(rows(list(tab)).get(0).contains("红富士苹果2.5kg|￥29.90"));
		// Position 1 is used because the pull-to-refresh list holds a header at 0; the only match
		// opens its page with goodid "5" and an empty from.
		list(tab).performItemClick(null, 1, 0);
		Intent next = next(main);
		assertEquals(GoodDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5", next.getStringExtra("goodid"));
		assertEquals("", next.getStringExtra("from"));
	}

	@Test
	public void goodsComeTenAPageAndAnEmptySearchIsRefused() throws Exception {
		// Five more goods bring the total to 13, so the first page stops at 10 and pulling up
		// loads the last 3.
		for (int i = 0; i < 5; i++) {
			api.store.insert("goods", new JSONObject().put("name", "散装鸡蛋" + i).put("category_id", "1").put("shop_id", "2")
					.put("customer_price", "9.90").put("score", "1").put("stock", "10"));
		}
		final View tab = goodsTab(10);
		pullUp((PullToRefreshListView) tab.findViewById(R.id.plvGoods));
		waitFor(() -> rows(list(tab)).size() == 13);
		// Once a short page arrives, the list offers only pull from start.
		assertEquals(Mode.PULL_FROM_START, ((PullToRefreshListView) tab.findViewById(R.id.plvGoods)).getMode());

		// An empty keyword is refused with a dialog; a keyword matching nothing shows the
		// empty-result text and clears the list.
		tap(tab.findViewById(R.id.btn_right));
		assertTrue(dialogSays("请输入搜索的商品关键字"));
		((EditText) tab.findViewById(R.id.etSearchKey)).setText("榴莲");
		tap(tab.findViewById(R.id.btn_right));
		final TextView empty = (TextView) tab.findViewById(R.id.isempty);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("找不到符合的结果", empty.getText().toString());
		assertEquals(0, rows(list(tab)).size());
	}

	@Test
	public void goodPageShowsTheGoodItsShopAndReviewsPaged() throws Exception {
		final GoodDetailActivity a = detail("1");
		assertEquals("农夫山泉饮用天然水550ml×24瓶", headerText(a, R.id.tvGoodname));
		assertEquals("￥39.90", headerText(a, R.id.tvGoodPrice));
		assertEquals("￥48.00", headerText(a, R.id.tvGoodPriceOld));
		assertEquals("翠湖便利店", headerText(a, R.id.tvSellerName));
		assertEquals("020-88886666", headerText(a, R.id.tvMobilePhone));
		assertEquals("翠湖花园南门商铺3号", headerText(a, R.id.tvShopAddress));
		assertEquals("满50元免配送费，30分钟送达", headerText(a, R.id.tvRule));
		// texts ends every label with "|", hence the trailing separator.
		assertEquals("正品保证|七天无理由退换|送货上门|", texts(header(reviews(a), R.id.llRule)));
		// The group badge is hidden for good 1 and shown for good 6 in addToCartThenBuyNow.
		assertEquals(View.GONE, header(reviews(a), R.id.imgTuan).getVisibility());
		WebView description = header(reviews(a), R.id.goodWebviewdetail);
		// The description HTML goes through loadDataWithBaseURL, so the shadow's last call holds
		// it.
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("<p>天然弱碱性水，整箱配送到家。</p>"));

		tap(header(reviews(a), R.id.tvText));
		assertEquals(3, ((ListView) popup().getContentView().findViewById(R.id.listView)).getAdapter().getCount());

		// The header counts six reviews but the first page holds five; pulling up loads the sixth,
		// and with none left the list turns pulling off entirely.
		waitFor(() -> rows(reviews(a)).size() == 5);
		assertEquals("网友点评(6)", headerText(a, R.id.tvUsercomments));
		assertTrue(rows(reviews(a)).get(0).contains("李四|送货很快，水是今年的新货。"));
		pullUp((PullToRefreshListView) a.findViewById(R.id.lvUsercommentdetails));
		waitFor(() -> rows(reviews(a)).size() == 6);
		assertEquals(Mode.DISABLED, ((PullToRefreshListView) a.findViewById(R.id.lvUsercommentdetails)).getMode());

		tap(a.findViewById(R.id.btnSeller));
		// The shop button starts the shop page with the good's shop id.
		assertEquals("1", next(a).getStringExtra("id"));
	}

	@Test
	public void collectingAGoodTwiceCancelsIt() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		final GoodDetailActivity a = detail("2");
		final TextView collect = (TextView) a.findViewById(R.id.btnCellect);
		assertEquals("收藏", collect.getText().toString());
		tap(collect);
		waitFor(() -> collect.getText().toString().equals("取消收藏"));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// Collecting writes one collect_goods row; a second page opened for the same good shows it
		// as collected, so the state comes from the server.
		assertEquals(1, api.store.where("collect_goods", "customer_id", "1", "goods_id", "2").size());

		assertEquals("取消收藏", ((TextView) detail("2").findViewById(R.id.btnCellect)).getText().toString());
		// Tapping the first page's button again removes the row.
		tap(collect);
		waitFor(() -> collect.getText().toString().equals("收藏"));
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, api.store.where("collect_goods", "customer_id", "1").size());
	}

	@Test
	public void addToCartThenBuyNow() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		final GoodDetailActivity a = detail("6");
		assertEquals("￥19.90", headerText(a, R.id.tvGoodPrice));
		assertEquals(View.VISIBLE, header(reviews(a), R.id.imgTuan).getVisibility());

		tap(a.findViewById(R.id.btnAddtoshopcart));
		View panel = popup().getContentView();
		// The quantity panel starts at 1 and btn_add raises it; confirming stores that count in
		// the cart with the group-buy goods id the server attaches.
		assertEquals("1", ((TextView) panel.findViewById(R.id.num_text_id)).getText().toString());
		panel.findViewById(R.id.btn_add).performClick();
		assertEquals("2", ((TextView) panel.findViewById(R.id.num_text_id)).getText().toString());
		tap(panel.findViewById(R.id.buyConfirmBtn));
		waitFor(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		List<JSONObject> cart = api.store.where("cart", "customer_id", "1", "goods_id", "6");
		assertEquals(1, cart.size());
		assertEquals("2", cart.get(0).getString("goods_num"));
		assertEquals("61", cart.get(0).getString("group_buy_goods_id"));

		// Buy now opens a new panel at 1 and sends the good straight to SureOrderActivity, grouped
		// by shop, at the group price and without touching the cart.
		tap(a.findViewById(R.id.btnBuyatonce));
		tap(popup().getContentView().findViewById(R.id.buyConfirmBtn));
		Intent next = next(a);
		assertEquals(SureOrderActivity.class.getName(), next.getComponent().getClassName());
		ArrayList<Seller> sellers = (ArrayList<Seller>) next.getSerializableExtra("purchaseGoodDetails");
		ShopCart item = sellers.get(0).getChildlistview().get(0);
		assertEquals("2", sellers.get(0).getShop_id());
		assertEquals("6", item.getGood_id());
		assertEquals("1", item.getNumber());
		assertEquals("19.90", item.getGroup_buy_price());
	}

	@Test
	public void theCartRefusesMoreThanTheStock() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		// The cart already holds 3 of good 3 and the toast says none more can be added, so the row
		// must keep 3.
		api.store.insert("cart", new JSONObject().put("customer_id", "1").put("goods_id", "3").put("goods_num", "3")
				.put("group_buy_goods_id", "").put("community_id", "-1"));
		GoodDetailActivity a = detail("3");
		tap(a.findViewById(R.id.btnAddtoshopcart));
		tap(popup().getContentView().findViewById(R.id.buyConfirmBtn));
		waitFor(() -> "库存不足，最多还能加入0件".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", api.store.first("cart", "goods_id", "3").getString("goods_num"));
	}

	@Test
	public void loggedOutBuyingAsksToLogInAndAClosedShopSellsNothing() throws Exception {
		GoodDetailActivity a = detail("1");
		tap(a.findViewById(R.id.ibtnCart));
		assertTrue(dialogSays("您还没有登录，是否去登录？"));
		// Exactly one showing dialog proves the cart tap did not stack dialogs.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		ShadowDialog.getLatestDialog().dismiss();

		// Logged out, add-to-cart still opens the panel and asks to log in only on confirm;
		// confirming leads to LoginActivity and writes no cart row.
		tap(a.findViewById(R.id.btnAddtoshopcart));
		tap(popup().getContentView().findViewById(R.id.buyConfirmBtn));
		assertTrue(dialogSays("请先登录"));
		press("确定");
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		assertNull(api.store.first("cart", "goods_id", "1"));

		// Good 8 cannot be bought, so buy now is refused with a dialog.
		tap(detail("8").findViewById(R.id.btnBuyatonce));
		assertTrue(dialogSays("该商品暂时无法购买"));
	}
}
