/*
 * Drives the shop screens under Robolectric against the in-process api, whose store tables each
 * test seeds and then inspects. shopsTab builds MainActivity, switches to the fragment tagged
 * "arround" and returns that fragment's view. It also keeps the activity in main, so later steps
 * can read the intents it starts. shops, goods and card reach into the pull-to-refresh lists and
 * the headers of the goods list. Each test follows one user path, such as filtering nearby shops,
 * opening a shop page and its entries, searching, or claiming offers. It then checks both what the
 * screen shows and the rows written to api.store.
 */
package com.ralnotia.uhome.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.HomeAdvertActivity;
import com.ralnotia.uhome.main.MainActivity;
import com.ralnotia.uhome.main.goods.GoodDetailActivity;
import com.ralnotia.uhome.seller.IndexSerchActivity;
import com.ralnotia.uhome.seller.SellerDetailActivity;
import com.ralnotia.uhome.seller.SellerInfoActivity;
import com.ralnotia.uhome.seller.SellerPreferentialWayActivity;
import com.ralnotia.uhome.util.UserPreferences;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;

import api.ApiServer;
import cn.net.renrelin.hosponlife.map.NewGaoDeMapActivity;

/** Nearby shops, a shop's page and what it leads to, a shop's red packets and coupons. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends GoodsRun {

	/**
	 * Set only by shopsTab, and replaced on every call, so next(main) and UserPreferences(main)
	 * need shopsTab to have run earlier in the same test.
	 */
	private MainActivity main;

	/**
	 * Builds a fresh MainActivity each time and taps the 周边 entry. The wait is needed because
	 * findFragmentByTag returns null until the fragment manager has added the tab.
	 */
	private View shopsTab() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main.findViewById(R.id.llArround));
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("arround") != null);
		// The second lookup by tag depends on the wait above; without it getView would be called
		// on null.
		return main.getSupportFragmentManager().findFragmentByTag("arround").getView();
	}

	/**
	 * The id belongs to the PullToRefreshListView wrapper, while the rows live in the inner
	 * ListView that getRefreshableView returns.
	 */
	private static ListView shops(View tab) {
		return ((PullToRefreshListView) tab.findViewById(R.id.seller_listview)).getRefreshableView();
	}

	/** A shop's page as the nearby list opens it, its goods loaded. */
	private static SellerInfoActivity shop(String id, final int goods) throws Exception {
		// The "id" extra matches what the nearby list puts in its intent, which
		// nearbyShopsByCommunityAndCategory checks, so a page built here matches one opened by a
		// tap.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellerInfoActivity.class).putExtra("id", id);
		final SellerInfoActivity a = Robolectric.buildActivity(SellerInfoActivity.class, intent).setup().get();
		// goods must be the exact number of goods rows the shop has (4 for shop "1", 3 for shop
		// "2"), because the wait only ends on equality.
		waitFor(() -> rows(goods(a)).size() == goods);
		return a;
	}

	private static ListView goods(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list_view1)).getRefreshableView();
	}

	/**
	 * The shop card is a header of the goods list, not part of the activity's own layout, so its
	 * fields are found through header rather than findViewById.
	 */
	private static TextView card(Activity a, int id) {
		return header(goods(a), id);
	}

	@Test
	public void nearbyShopsByCommunityAndCategory() throws Exception {
		final View tab = shopsTab();
		final ListView categories = (ListView) tab.findViewById(R.id.seller_catory);
		// Shops and categories load separately, so both counts are awaited: two shops for the
		// default community, and three categories with 全部 first.
		waitFor(() -> rows(shops(tab)).size() == 2 && categories.getAdapter().getCount() == 3);
		assertTrue(rows(shops(tab)).get(0).contains("翠湖便利店") && rows(shops(tab)).get(1).contains("鲜果坊"));
		assertTrue(rows(categories).get(0).contains("全部") && rows(categories).get(2).contains("生鲜水果"));

		// Category position 2, 生鲜水果, narrows the shop list to 鲜果坊 alone.
		categories.performItemClick(null, 2, 2);
		waitFor(() -> rows(shops(tab)).size() == 1 && rows(shops(tab)).get(0).contains("鲜果坊"));

		((Spinner) tab.findViewById(R.id.community_selecter)).setSelection(1);
		// Advancing the main looper lets the work posted by setSelection run, so the reload for
		// the new community has started before the wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(() -> rows(shops(tab)).size() == 2 && rows(shops(tab)).get(1).contains("金桂小馆"));
		waitFor(() -> categories.getAdapter().getCount() == 3 && rows(categories).get(2).contains("餐饮美食"));
		// Spinner position 1 is community "2", and the tab stores that choice under
		// goods_selecte_community_id.
		assertEquals("2", new UserPreferences(main).getOneString("goods_selecte_community_id", ""));

		// Positions count the list's header, as in offers, where position 1 is the first shop.
		// Position 2 is therefore 金桂小馆, and its intent must carry id "3".
		shops(tab).performItemClick(null, 2, 0);
		Intent next = next(main);
		assertEquals(SellerInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("id"));
	}

	@Test
	public void noCommunityShowsNoShopAndShopsComeTenAPage() throws Exception {
		// The community rows are copied out before the live table is cleared, so they can be put
		// back halfway through the test.
		List<JSONObject> communities = new ArrayList<JSONObject>(api.store.table("communities"));
		api.store.table("communities").clear();
		final View empty = shopsTab();
		waitFor(() -> empty.findViewById(R.id.isempty).getVisibility() == View.VISIBLE);
		assertEquals(0, ((Spinner) empty.findViewById(R.id.community_selecter)).getCount());
		assertEquals(0, rows(shops(empty)).size());

		api.store.table("communities").addAll(communities);
		// Ten more shops in community 1 join the two seeded ones, giving twelve. The first page
		// shows ten rows, and pulling up fetches the last two.
		for (int i = 0; i < 10; i++) {
			api.store.insert("shops", new JSONObject().put("name", "社区小店" + i).put("category_id", "25").put("type", "24").put("score", "1")
					.put("communities", new JSONArray().put("1")));
		}
		// A second tab is built because the first one loaded while there were no communities; this
		// call also replaces main.
		final View tab = shopsTab();
		waitFor(() -> rows(shops(tab)).size() == 10);
		pullUp((PullToRefreshListView) tab.findViewById(R.id.seller_listview));
		waitFor(() -> rows(shops(tab)).size() == 12);
		assertTrue(rows(shops(tab)).get(11).contains("社区小店"));
	}

	@Test
	public void shopPageShowsItsCardGoodsByCategoryAndBestGoods() throws Exception {
		// Shop "1" has four goods, and its card fields, notice strip and rows are all read from
		// the headers and rows of that goods list.
		final SellerInfoActivity a = shop("1", 4);
		assertEquals("翠湖便利店", card(a, R.id.tvRestaurantname).getText().toString());
		assertEquals("24小时营业，满50元免费送货上门", card(a, R.id.tvDesignation).getText().toString());
		assertEquals("营业中", card(a, R.id.tvShopstatus).getText().toString());
		assertEquals("翠湖花园南门商铺3号", card(a, R.id.tv_address).getText().toString());
		assertEquals(View.VISIBLE, header(goods(a), R.id.rlvSellerNotice).getVisibility());
		assertTrue(rows(goods(a)).get(0).contains("农夫山泉") && rows(goods(a)).get(3).contains("五常稻花香大米5kg|￥59.00|总销80笔"));

		// The best-goods grid sits in another header. Its first cell opens good "4" and goods row
		// 1 opens good "3", so both paths pass the good's id as goodid.
		GridView best = header(goods(a), R.id.Chrecyclerview);
		assertEquals(2, best.getAdapter().getCount());
		best.getAdapter().getView(0, null, best).performClick();
		assertEquals("4", next(a).getStringExtra("goodid"));
		row(goods(a), 1).performClick();
		assertEquals("3", next(a).getStringExtra("goodid"));

		// btnGoodType shows a popup of goods categories, and the wait makes sure it is showing
		// before popup() reads its list.
		tap(a.findViewById(R.id.btnGoodType));
		waitFor(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing();
		});
		ListView types = (ListView) popup().getContentView().findViewById(R.id.listView);
		assertEquals(4, types.getAdapter().getCount());
		// Of the four entries, position 2 leaves two goods: 金龙鱼 and the 五常 rice.
		types.performItemClick(null, 2, 2);
		waitFor(() -> rows(goods(a)).size() == 2);
		assertTrue(rows(goods(a)).get(0).contains("金龙鱼") && rows(goods(a)).get(1).contains("五常"));
	}

	@Test
	public void shopPageCollectsAndLeadsToDetailSearchMapPhoneAndNotice() throws Exception {
		// Collecting a shop needs a logged-in customer; the store queries show that OWNER is
		// customer "1".
		login(OWNER, OWNER_PASSWORD);
		final SellerInfoActivity a = shop("1", 4);
		final TextView collect = card(a, R.id.btnCollectSeller);
		assertEquals("收藏", collect.getText().toString());
		tap(collect);
		waitFor(() -> collect.getText().toString().equals("取消收藏"));
		// The first tap writes exactly one collect_shops row linking customer "1" to shop "1".
		assertEquals(1, api.store.where("collect_shops", "customer_id", "1", "shop_id", "1").size());
		// A second, separate page for the same shop shows 取消收藏, so the state is read back from the
		// server rather than kept in the first activity.
		assertEquals("取消收藏", card(shop("1", 4), R.id.btnCollectSeller).getText().toString());
		// Tapping again on the first page deletes the row. The count covers every collect_shops
		// row of customer "1", so any leftover row would fail the test.
		tap(collect);
		waitFor(() -> collect.getText().toString().equals("收藏"));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(0, api.store.where("collect_shops", "customer_id", "1").size());

		tap(card(a, R.id.tvRestaurantname));
		// SellerDetailActivity receives the shop's HTML through loadDataWithBaseURL rather than a
		// URL, so the check reads that call's data.
		final SellerDetailActivity detail = Robolectric.buildActivity(SellerDetailActivity.class, next(a)).setup().get();
		final WebView page = (WebView) detail.findViewById(R.id.wvAdvertDetail);
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h3>翠湖便利店</h3>"));

		tap(a.findViewById(R.id.btnSearch));
		// An empty key only produces the 请输入搜索内容 toast, and the next search tap, with 大米 typed, is
		// the one that opens IndexSerchActivity.
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.etSearchKey)).setText("大米");
		tap(a.findViewById(R.id.btnSearch));
		final IndexSerchActivity search = Robolectric.buildActivity(IndexSerchActivity.class, next(a)).setup().get();
		final RefreshListView found = (RefreshListView) search.findViewById(R.id.list_view);
		waitFor(() -> rows(found).size() == 1);
		// The one match for 大米 is shop 1's 五常 rice, and its row shows the shop name, the good and
		// the price.
		assertTrue(rows(found).get(0).contains("翠湖便利店|") && rows(found).get(0).contains("五常稻花香大米5kg|") && rows(found).get(0).contains("￥59.00|"));
		row(found, 0).performClick();
		assertEquals("4", next(search).getStringExtra("goodid"));

		tap(card(a, R.id.tv_address));
		// The map screen receives the shop's stored address and its coordinates, and shows the
		// coordinates as 经度 and 纬度.
		NewGaoDeMapActivity map = Robolectric.buildActivity(NewGaoDeMapActivity.class, next(a)).setup().get();
		assertEquals("翠湖花园南门商铺3号", ((TextView) map.findViewById(R.id.map_address)).getText().toString());
		assertEquals("经度：113.2644    纬度：23.1291", ((TextView) map.findViewById(R.id.map_location)).getText().toString());

		tap(card(a, R.id.tv_phone));
		Intent dial = next(a);
		// The phone tap uses ACTION_DIAL with a tel: URI, which opens the dialer with the number
		// filled in rather than placing a call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:020-88886666", dial.getDataString());

		tap(header(goods(a), R.id.atvSellerNotices));
		// The notice strip opens HomeAdvertActivity with the notice's id and type "2".
		Intent notice = next(a);
		assertEquals(HomeAdvertActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("1", notice.getStringExtra("noticeid"));
		assertEquals("2", notice.getStringExtra("type"));
	}

	@Test
	public void shopWithUntitledNoticesAndNoCoordinatesShowsItsGoodsAndMap() throws Exception {
		// The titled notice's id is kept because the notice strip must open this one and not the
		// untitled notice inserted after it.
		String titled = api.store.insert("shop_notices", new JSONObject().put("shop_id", "2").put("title", "满百减十").put("content", "<p>满百减十</p>")).getString("id");
		api.store.insert("shop_notices", new JSONObject().put("shop_id", "2").put("title", "").put("content", "<p>今日特价</p>"));
		// With lat and lng removed from shop "2", the map must still open and show the shop's
		// address.
		api.store.first("shops", "id", "2").remove("lat");
		api.store.first("shops", "id", "2").remove("lng");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellerInfoActivity.class).putExtra("id", "2");
		ActivityController<SellerInfoActivity> controller = Robolectric.buildActivity(SellerInfoActivity.class, intent).setup();
		final SellerInfoActivity a = controller.get();
		waitFor(() -> rows(goods(a)).size() == 3);
		// Pausing and resuming after the goods have loaded runs the page's resume path; the taps
		// that follow check the notice and the address still work.
		controller.pause().resume();
		tap(header(goods(a), R.id.atvSellerNotices));
		assertEquals(titled, next(a).getStringExtra("noticeid"));
		tap(card(a, R.id.tv_address));
		NewGaoDeMapActivity map = Robolectric.buildActivity(NewGaoDeMapActivity.class, next(a)).setup().get();
		assertEquals("翠湖花园东门商铺8号", ((TextView) map.findViewById(R.id.map_address)).getText().toString());
	}

	@Test
	public void searchPageThatFailedLoadsOnTheNextTap() throws Exception {
		// These ten rice goods plus the seeded 五常 rice make eleven matches at shop "1": ten on the
		// first page and one more loaded from the footer.
		for (int i = 0; i < 10; i++) {
			api.store.insert("goods", new JSONObject().put("name", "东北大米" + i).put("shop_id", "1").put("customer_price", "30.00"));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndexSerchActivity.class).putExtra("serchText", "大米").putExtra("shop_id", "1");
		final RefreshListView found = (RefreshListView) Robolectric.buildActivity(IndexSerchActivity.class, intent).setup().get().findViewById(R.id.list_view);
		waitFor(() -> rows(found).size() == 10);
		// The footer is the adapter's last item, and its first child is the view that loads the
		// next page.
		View footer = ((ViewGroup) found.getAdapter().getView(found.getAdapter().getCount() - 1, null, found)).getChildAt(0);
		// The port is kept so that a new ApiServer on the same store and port can replace the
		// stopped one, and the app reaches the same data again.
		int port = api.port();
		api.stop();
		tap(footer);
		// With no server, the footer tap fails with 请求出错了. The second tap must ask for the same
		// page again, which shows up as the eleventh row.
		waitToast("请求出错了");
		api = new ApiServer(api.store).start(port);
		tap(footer);
		waitFor(() -> rows(found).size() == 11);
	}

	/** A shop's red packets or coupons, reached from the 周边 tab's first shop and its page's entry. */
	private SellerPreferentialWayActivity offers(int entry, final int count) throws Exception {
		final View tab = shopsTab();
		waitFor(() -> rows(shops(tab)).size() == 2);
		// Position 1 is the first shop row below the list header, 翠湖便利店, whose page has four
		// goods.
		shops(tab).performItemClick(null, 1, 0);
		final SellerInfoActivity shop = Robolectric.buildActivity(SellerInfoActivity.class, next(main)).setup().get();
		waitFor(() -> rows(goods(shop)).size() == 4);
		// entry is the card view to tap (tv_redpacket or tv_coupon), and count is the exact number
		// of offers expected in lvCoupon.
		tap(card(shop, entry));
		final SellerPreferentialWayActivity a = Robolectric.buildActivity(SellerPreferentialWayActivity.class, next(shop)).setup().get();
		waitFor(() -> rows((ListView) a.findViewById(R.id.lvCoupon)).size() == count);
		return a;
	}

	@Test
	public void shopRedPacketsAndCouponsAreClaimedOnce() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		// Shop "1" lists two red packets, and the first is worth 5.
		SellerPreferentialWayActivity a = offers(R.id.tv_redpacket, 2);
		final ListView list = (ListView) a.findViewById(R.id.lvCoupon);
		assertTrue(rows(list).get(0).contains("￥5"));
		list.performItemClick(null, 0, 0);
		waitFor(() -> dialogSays("领取成功"));
		// A successful claim writes a red_packets row for customer "1" with prefer_id "1", amount
		// "5" and the shop's name.
		JSONObject red = api.store.first("red_packets", "customer_id", "1", "prefer_id", "1");
		assertEquals("5", red.getString("red_money"));
		assertEquals("翠湖便利店", red.getString("shop_name"));
		// Claiming the same packet again is refused, and the second packet is reported as already
		// gone. The customer ends up with exactly one red packet.
		list.performItemClick(null, 0, 0);
		waitFor(() -> dialogSays("您已领取过该红包"));
		list.performItemClick(null, 1, 1);
		waitFor(() -> dialogSays("已经被领完了"));
		assertEquals(1, api.store.where("red_packets", "customer_id", "1").size());

		// offers calls shopsTab again, so a new MainActivity and shop page are built. The one
		// coupon is usable from 50 and is stored as worth 8.
		final ListView coupons = (ListView) offers(R.id.tv_coupon, 1).findViewById(R.id.lvCoupon);
		assertTrue(rows(coupons).get(0).contains("满50可用"));
		coupons.performItemClick(null, 0, 0);
		waitFor(() -> dialogSays("领取成功"));
		assertEquals("8", api.store.first("coupons", "customer_id", "1").getString("coupon_money"));
	}

	@Test
	public void loggedOutClaimAsksToLogInOnce() throws Exception {
		SellerPreferentialWayActivity a = offers(R.id.tv_redpacket, 2);
		// The count of dialogs shown before the tap lets the test prove that exactly one new
		// dialog, the login prompt, appears.
		int shown = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
		((ListView) a.findViewById(R.id.lvCoupon)).performItemClick(null, 0, 0);
		assertTrue(dialogSays("您还没有登录，是否去登录？"));
		assertEquals(shown + 1, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
		// A logged-out claim must write no red_packets row at all.
		assertEquals(0, api.store.table("red_packets").size());
	}
}
