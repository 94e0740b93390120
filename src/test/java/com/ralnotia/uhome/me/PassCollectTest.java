/*
 * Checks the personal centre's pass manager and collection screens against passes and favourites
 * created through the app's own API client instead of its forms. pass() posts the same fields the
 * home forms send and returns the stored row, which tests then change directly to stand for gate
 * activity. Each tab's list lives in a fragment that appears asynchronously, so lists are fetched
 * by fragment tag once its view exists. The collection test also checks that removing a favourite
 * deletes only the logged-in customer's row.
 */
package com.ralnotia.uhome.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.main.goods.GoodDetailActivity;
import com.ralnotia.uhome.sendcode.QrCodeActivity;
import com.ralnotia.uhome.seller.SellerInfoActivity;
import com.ralnotia.uhome.util.URLWebApi;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;

/** The passes made on Home, and the goods and shops collected on their pages. */
@RunWith(RobolectricTestRunner.class)
public class PassCollectTest extends MeRun {

	/** A pass for the owner's room 101 made as Home's pass forms make it (POST /1.0/release or /1.0/caller). */
	JSONObject pass(String path, String table, String... extra) throws Exception {
		// The fields are name/value pairs; extra pairs are appended after them, so extra must have
		// even length or the loop reads past its end.
		List<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
		String[] fields = { "startTime", "2030-01-01 09:00", "endTime", "2030-01-01 18:00", "list", "张三,李四", "name", "张三", "tel", OWNER,
				"car", "粤A12345", "comment", "搬家", "people", "2", "room_id", "101" };
		for (int i = 0; i < fields.length; i += 2) {
			form.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		for (int i = 0; i < extra.length; i += 2) {
			form.add(new BasicNameValuePair(extra[i], extra[i + 1]));
		}
		// The second element of the answer is parsed as JSON, and its obj field is taken as the
		// new row's id.
		String[] answer = new URLWebApi(RuntimeEnvironment.getApplication()).post(path, form);
		return api.store.first(table, "id", new JSONObject(answer[1]).getString("obj"));
	}

	/** The list of a tab's fragment. */
	static ListView tabList(FragmentActivity host, String tag, int id) throws Exception {
		// The fragment and its view are created after setup returns, so both must exist before the
		// list can be looked up.
		waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& host.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		View list = host.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
		// A tab holds either a plain ListView or a pull-to-refresh wrapper; for the wrapper the
		// inner list is returned.
		return list instanceof ListView ? (ListView) list : ((PullToRefreshListView) list).getRefreshableView();
	}

	@Test
	public void exitPassShowsItsDetailAndQrThenIsDeleted() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		String id = pass("/1.0/release", "releases", "goods", "沙发").getString("id");
		ComAndOutManagerActivity host = Robolectric.buildActivity(ComAndOutManagerActivity.class).setup().get();
		// Exit passes live under the tag "fangke", which is the tab the host opens on without a
		// tap.
		ListView list = tabList(host, "fangke", R.id.listview);
		waitFor(() -> rows(list).size() == 1);
		// The row text is passed as the message so a failure shows what was rendered.
		assertTrue(rows(list).get(0), rows(list).get(0).startsWith("出行时间:2030-01-01 09:00截止时间:2030-01-01 18:00"));

		tap(row(list, 0).findViewById(R.id.goto_detail));
		Intent detail = next(host, MyOutDetailActivity.class);
		assertEquals(id, detail.getStringExtra("id"));
		MyOutDetailActivity d = Robolectric.buildActivity(MyOutDetailActivity.class, detail).setup().get();
		// The detail is fetched asynchronously, and the comment section becoming visible marks the
		// end of the load.
		waitFor(() -> d.findViewById(R.id.comment_ll).isShown());
		assertEquals("沙发", ((TextView) d.findViewById(R.id.apply_goods)).getText().toString());
		assertEquals("粤A12345", ((TextView) d.findViewById(R.id.apply_car)).getText().toString());
		tap(d.findViewById(R.id.btn_sure));
		// The detail's QR uses the same payload format as the home form.
		assertEquals("tc-out-" + id + "-张三-" + OWNER, next(d, QrCodeActivity.class).getStringExtra("message"));

		tap(row(list, 0).findViewById(R.id.goto_delete));
		press("确定");
		waitFor(() -> rows(list).isEmpty());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Deleting from the list row removes the stored release after confirmation.
		assertTrue(api.store.table("releases").isEmpty());
	}

	@Test
	public void visitorCodeShowsTheGateLogAndChangesItsUses() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		JSONObject caller = pass("/1.0/caller", "callers", "number", "2");
		// Gate entries are added straight onto the stored row, so the detail fetch returns them as
		// if the gate had logged two visits.
		caller.getJSONArray("callerLog").put(new JSONObject().put("log", "01-01 10:02 进入").put("employee", "门岗王"))
				.put(new JSONObject().put("log", "01-01 17:40 离开").put("employee", "门岗李"));
		ComAndOutManagerActivity host = Robolectric.buildActivity(ComAndOutManagerActivity.class).setup().get();
		tap(host.findViewById(R.id.fangkema));
		// Visitor codes are on the second tab, tagged "fangxin".
		ListView list = tabList(host, "fangxin", R.id.listview);
		waitFor(() -> rows(list).size() == 1);
		assertTrue(rows(list).get(0).startsWith("来访时间:"));
		tap(row(list, 0).findViewById(R.id.goto_detail));

		MyComeDetailActivity d = Robolectric.buildActivity(MyComeDetailActivity.class, next(host, MyComeDetailActivity.class)).setup().get();
		waitFor(() -> d.findViewById(R.id.comment_ll).isShown());
		assertEquals("翠湖花园1栋101", ((TextView) d.findViewById(R.id.address)).getText().toString());
		// The record section joins the visit count with each entry and its confirmer.
		assertEquals("来访记录2次01-01 10:02 进入确认人:门岗王01-01 17:40 离开确认人:门岗李", text(d.findViewById(R.id.record_ll)));

		tap(d.findViewById(R.id.btn_right));
		((Spinner) d.findViewById(R.id.num_use)).setSelection(4);
		tap(d.findViewById(R.id.btn_sure));
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("5", caller.getString("number"));
		// After saving, the button returns from save mode to showing the QR.
		assertEquals("查看二维码", ((TextView) d.findViewById(R.id.btn_sure)).getText().toString());
		tap(d.findViewById(R.id.btn_sure));
		assertEquals("tc-visit-" + caller.getString("id") + "-张三-" + OWNER, next(d, QrCodeActivity.class).getStringExtra("message"));
	}

	@Test
	public void collectedGoodsAndShopsOpenAndSwipeAway() throws Exception {
		// Another customer's favourite of the same shop shows that removal stays within the
		// logged-in account.
		api.store.insert("collect_shops", new JSONObject().put("customer_id", "2").put("shop_id", "1"));
		login(OWNER, OWNER_PASSWORD);
		URLWebApi web = new URLWebApi(RuntimeEnvironment.getApplication());
		web.post("/1.0/customerCollectGoods", Arrays.asList(new BasicNameValuePair("goods_id", "1"), new BasicNameValuePair("flag", "0")));
		web.post("/1.0/customerCollectShops", Arrays.asList(new BasicNameValuePair("shop_id", "1")));
		MyCollectionActivity host = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();

		ListView goods = tabList(host, "goodcollect", R.id.swlvGoodCollect);
		waitFor(() -> rows(goods).size() == 1);
		assertTrue(rows(goods).get(0), rows(goods).get(0).contains("农夫山泉饮用天然水550ml×24瓶"));
		assertTrue(rows(goods).get(0), rows(goods).get(0).contains("39.90"));
		goods.performItemClick(row(goods, 0), 1, 0);
		assertEquals("1", next(host, GoodDetailActivity.class).getStringExtra("goodid"));
		// Swiping the menu removes the favourite from the store as well as from the list.
		swipeMenu(goods, 0);
		waitFor(() -> rows(goods).isEmpty());
		assertTrue(api.store.table("collect_goods").isEmpty());

		// text_two switches to the shops tab.
		assertTrue(host.findViewById(R.id.text_two).performClick());
		ListView shops = tabList(host, "sellercollect", R.id.swlvGoodCollect);
		waitFor(() -> rows(shops).size() == 1);
		assertTrue(rows(shops).get(0), rows(shops).get(0).contains("翠湖便利店"));
		assertTrue(rows(shops).get(0), rows(shops).get(0).contains("超市便利"));
		shops.performItemClick(row(shops, 0), 1, 0);
		assertEquals("1", next(host, SellerInfoActivity.class).getStringExtra("id"));
		swipeMenu(shops, 0);
		waitFor(() -> rows(shops).isEmpty());
		assertEquals(1, api.store.table("collect_shops").size());
		// Only customer 2's favourite remains.
		assertEquals("2", api.store.table("collect_shops").get(0).getString("customer_id"));
	}
}
