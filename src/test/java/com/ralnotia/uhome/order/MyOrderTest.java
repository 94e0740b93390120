/*
 * Drives MyOrderActivity, the owner's order list, against the orders OrderRun seeds into the API
 * server's store, and checks paging, tab filtering, the row buttons and the screens they start.
 * open logs in, builds the activity, waits for both first-page loads to end and sets the list
 * field that every later check reads. order returns the stored rows that the app's requests
 * change, so a test reads status or return_state straight off them after a tap, or writes to them
 * to set up the next step. The retry checks restart ApiServer on the same port with the same
 * store.
 */
package com.ralnotia.uhome.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.pay.PaymentActivity;
import com.ralnotia.uhome.util.URLWebApi;

import api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MyOrderTest extends OrderRun {

	/**
	 * Set by open and read by shows, footer and review, so it always belongs to the activity
	 * opened last.
	 */
	ListView list;

	/**
	 * Returns the controller, not the activity, so a test can pause and resume it to reload the
	 * current tab.
	 */
	ActivityController<MyOrderActivity> open(int rows) throws Exception {
		login(OWNER, OWNER_PASSWORD);
		ActivityController<MyOrderActivity> controller = Robolectric.buildActivity(MyOrderActivity.class).setup();
		list = (ListView) controller.get().findViewById(R.id.list_view);
		shows(rows);
		// Opening loads the first page twice (onCreate, onResume): the later load ends too.
		waitFor(() -> controller.get().as.getStatus() == AsyncTask.Status.FINISHED);
		return controller;
	}

	/** Waits until the list holds that many orders. */
	void shows(int rows) throws Exception {
		// Header and footer rows are subtracted so the load-more footer never counts as an order:
		// ten orders plus one footer give an adapter count of 11, and shows(10) passes.
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows);
	}

	/** Selects a tab and waits for its orders. */
	void tab(Activity orders, int tab, int rows) throws Exception {
		tap(orders.findViewById(tab));
		shows(rows);
	}

	/**
	 * The footer is the adapter's last position; getView builds it afresh, and its first child
	 * carries the text the tests read.
	 */
	View footer() {
		return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
	}

	/**
	 * Fourteen orders are seeded: eleven with status 1, then one each with status 2, 3 and 4. The
	 * first page stops at ten, and the footer offers the rest.
	 */
	@Test
	public void tabsPagesAndDetail() throws Exception {
		shops();
		for (int i = 0; i < 11; i++) {
			order("1", "12.50", "901");
		}
		order("2", "8.00", "902");
		JSONObject shipped = order("3", "20.50", "901", "902");
		order("4", "12.50", "901");
		MyOrderActivity orders = open(10).get();
		assertEquals("点击加载更多", text(footer()));

		// A page that fails to load, or is asked for offline, is asked for again, not skipped.
		ConnectivityManager network = (ConnectivityManager) orders.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved so it can be put back. Setting it to null makes the activity
		// report no network in a dialog instead of sending the request.
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		tap(footer());
		assertTrue(dialogSays("网络异常，请先检查网络"));
		shadowOf(network).setActiveNetworkInfo(online);
		// The port is kept so the new ApiServer answers at the address the app already uses, and
		// reusing api.store keeps the seeded orders across the restart.
		int port = api.port();
		api.stop();
		// With the server stopped the request fails, and the footer going back to its load-more
		// prompt shows that the page can still be asked for.
		tap(footer());
		waitFor(() -> text(footer()).equals("点击加载更多"));
		api = new ApiServer(api.store).start(port);
		tap(footer());
		// The retried page adds the four remaining orders: 10 + 4 = 14.
		shows(14);

		// A tab's load still on its way when the next tab is chosen never fills that tab.
		tap(orders.findViewById(R.id.tv_upays));
		// Blocking on the task makes the unpaid tab's load finish before the server stops, so only
		// the paid tab's request fails.
		orders.as.get();
		api.stop();
		tap(orders.findViewById(R.id.tv_paid));
		waitFor(() -> orders.as.getStatus() == AsyncTask.Status.FINISHED);
		// The paid tab's failed load leaves the list empty instead of keeping the unpaid orders
		// the previous tab showed.
		assertEquals(0, count(list));
		api = new ApiServer(api.store).start(port);

		// The unpaid tab shows one page of ten of its eleven orders. The paid, to-receive and
		// received tabs hold one order each.
		tab(orders, R.id.tv_upays, 10);
		tab(orders, R.id.tv_paid, 1);
		// The row's text joins the shop, the state, each good with its price and count, the item
		// count with the delivery fee, the total and the cancel action.
		assertEquals("小区便利店待发货全麦面包￥8.00x1共1件商品(含运费￥0.00)￥8.00取消订单", text(row(list, 0)));
		tab(orders, R.id.tv_receipt, 1);
		tab(orders, R.id.tv_shipped, 1);
		// Tapping the shipped order starts OrderInfoActivity with the order id. That activity then
		// loads the order itself and fills the state and detail views checked below.
		tap(row(list, 0));
		Intent toInfo = next(orders, OrderInfoActivity.class);
		assertEquals(shipped.getString("id"), toInfo.getStringExtra("id"));
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, toInfo).setup().get();
		waitFor(() -> ((TextView) info.findViewById(R.id.tvOrderState)).getText().toString().equals("待收货"));
		String shown = text(info.findViewById(R.id.llayout_visibility));
		assertTrue(shown, shown.contains("订单编号:   " + shipped.getString("sn")) && shown.contains("有机牛奶￥12.50数量: x1")
				&& shown.contains("全麦面包￥8.00数量: x1") && shown.contains("收货人 : 张三"));
	}

	/**
	 * The shipped order is inserted after the unpaid one yet is listed first, so the list puts
	 * later orders on top.
	 */
	@Test
	public void cancelPayAgainLogisticsPickupCodeAndReceipt() throws Exception {
		shops();
		JSONObject unpaid = order("1", "12.50", "901");
		JSONObject shipped = order("3", "8.00", "902");
		// The logistics object is added to the stored order after it is created, and
		// OrderLogisticsActivity renders it as the HTML checked further down.
		shipped.put("logistics", new JSONObject().put("company", "顺丰速运").put("no", "SF1001")
				.put("traces", new JSONArray().put(new JSONObject().put("time", "2026-12-02 09:00").put("context", "快件已揽收"))));
		MyOrderActivity orders = open(2).get();
		assertEquals(Arrays.asList("待收货", "未付款"), Arrays.asList(text(row(list, 0).findViewById(R.id.tv_state)), text(row(list, 1).findViewById(R.id.tv_state))));

		// 付款 passes the order id, serial number and amount to PaymentActivity as the extras
		// orderids, sn and totalmoney.
		tap(find(row(list, 1), "付款"));
		Intent toPay = next(orders, PaymentActivity.class);
		assertEquals(Arrays.asList(unpaid.getString("id"), unpaid.getString("sn"), "12.50"),
				Arrays.asList(toPay.getStringExtra("orderids"), toPay.getStringExtra("sn"), toPay.getStringExtra("totalmoney")));
		// The cancel must be confirmed in a dialog first. Once confirmed, the server sets status 9
		// and puts the milk back in stock: 10 + 1 = 11.
		tap(find(row(list, 1), "取消订单"));
		assertTrue(press("确定").contains("确定取消订单么？"));
		waitFor(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("9", unpaid.getString("status"));
		assertEquals("11", good("901").getString("stock"));
		// With its only order cancelled, the unpaid tab shows linearaData, the view for a tab with
		// no orders.
		tap(orders.findViewById(R.id.tv_upays));
		waitFor(() -> orders.findViewById(R.id.linearaData).getVisibility() == View.VISIBLE);

		tab(orders, R.id.tv_shipped, 1);
		// 取货码 opens a popup whose image view must hold a drawable, the pickup code.
		tap(find(row(list, 0), "取货码"));
		PopupWindow code = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(code.isShowing());
		assertNotNull(((ImageView) code.getContentView().findViewById(R.id.imgGetGoodsCode)).getDrawable());

		// The web view receives the logistics as HTML data: the company and number in a heading,
		// then one list item per trace with its time and text.
		tap(find(row(list, 0), "查看物流"));
		OrderLogisticsActivity logistics = Robolectric.buildActivity(OrderLogisticsActivity.class, next(orders, OrderLogisticsActivity.class)).setup().get();
		ShadowWebView web = shadowOf((WebView) logistics.findViewById(R.id.wvAdvertDetail));
		waitFor(() -> web.getLastLoadData() != null);
		assertEquals("<h3>顺丰速运 SF1001</h3><ul><li>2026-12-02 09:00 快件已揽收</li></ul>", web.getLastLoadData().data);

		// Confirming receipt sets status 4, and the order moves to the tv_receipt tab.
		tap(find(row(list, 0), "确认收货"));
		assertTrue(press("确定").contains("是否确认收货？"));
		waitFor(() -> "订单确认收货成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("4", shipped.getString("status"));
		tab(orders, R.id.tv_receipt, 1);
	}

	/**
	 * The only order has status 4 and holds milk then bread, so row 0 is that order and it offers
	 * 退换货.
	 */
	@Test
	public void returnOrExchangeNeedsReasonAndExchangeIsReceived() throws Exception {
		shops();
		JSONObject received = order("4", "20.50", "901", "902");
		MyOrderActivity orders = open(1).get();
		JSONObject milk = received.getJSONArray("goods").getJSONObject(0), bread = received.getJSONArray("goods").getJSONObject(1);
		tap(find(row(list, 0), "退换货"));
		PopupWindow reason = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("退货/换货原因", text(reason.getContentView().findViewById(R.id.tvPopTitle)));
		// Pressing btnReturn with an empty reason only shows a toast and sends nothing.
		tap(reason.getContentView().findViewById(R.id.btnReturn));
		assertEquals("请输入退货原因", ShadowToast.getTextOfLatestToast());
		((EditText) reason.getContentView().findViewById(R.id.etReport)).setText("包装破损");
		// The exchange request lands on the first good, milk, with return_state 6 and the typed
		// reason as remark. The row then reads 申请换货.
		tap(reason.getContentView().findViewById(R.id.btnChange));
		waitFor(() -> milk.getString("return_state").equals("6"));
		assertEquals("包装破损", milk.getString("remark"));
		waitFor(() -> text(row(list, 0)).contains("申请换货"));
		assertEquals("您的换货请求已经发送了！亲！", ShadowToast.getTextOfLatestToast());

		// The shop got the goods back and sent new ones (its back office), then they arrive.
		bread.put("return_state", "9");
		// Switching to tv_alls reloads the order, so its row shows the button for bread's
		// return_state 9. Confirming that button sets it to 10.
		tab(orders, R.id.tv_alls, 1);
		tap(find(row(list, 0), "收到换货商品"));
		assertTrue(press("确定").contains("确定收到换货商品了吗？"));
		waitFor(() -> bread.getString("return_state").equals("10"));
	}

	/**
	 * The order holds milk then bread, so the first review must be for 901 and the second for 902.
	 */
	@Test
	public void reviewEachGoodWithPhotoUntilOrderIsReviewed() throws Exception {
		shops();
		JSONObject received = order("4", "20.50", "901", "902");
		ActivityController<MyOrderActivity> controller = open(1);
		MyOrderActivity orders = controller.get();
		tab(orders, R.id.tv_receipt, 1);

		CommentGoodActivity comment = Robolectric.buildActivity(CommentGoodActivity.class, review(orders, "901")).setup().get();
		assertEquals("有机牛奶", text(comment.findViewById(R.id.tvNickname)));
		// An empty comment is refused with a toast before anything is sent.
		tap(comment.findViewById(R.id.btnCommit));
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

		GridView grid = (GridView) comment.findViewById(R.id.grid01);
		// The grid's first cell opens the photo popup. Its icon button starts the gallery, and
		// that started intent is reused below to send the result back.
		tap(((ViewGroup) grid.getAdapter().getView(0, null, grid)).findViewById(R.id.imageButton));
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_popup_view_icon));
		Intent toGallery = shadowOf(comment).getNextStartedActivity();
		// A real 40x30 JPEG is written to the cache directory so the upload has an actual file.
		// Its path goes back under select_result as a one-item list.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "milk.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(comment).receiveResult(toGallery, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(photo.getPath()))));
		((RatingBar) comment.findViewById(R.id.rbSellerranking1)).setRating(4.5f);
		((EditText) comment.findViewById(R.id.etCommentcontent)).setText("很新鲜");
		// Committing sends the review, finishes the activity and starts CommentSuccessActivity,
		// whose btn_submit finishes it in turn.
		tap(comment.findViewById(R.id.btnCommit));
		waitFor(() -> comment.isFinishing());
		Activity thanks = Robolectric.buildActivity(CommentSuccessActivity.class, next(comment, CommentSuccessActivity.class)).setup().get();
		tap(thanks.findViewById(R.id.btn_submit));
		assertTrue(thanks.isFinishing());

		// The review is read back through the same API the app uses. Element 1 of the result holds
		// the JSON body, and a picList with one entry shows the photo was stored.
		String[] reviews = new URLWebApi(orders).getBy("/1.0/goodsReview", "goods_id=901&page=1&pagesize=5");
		JSONObject review = new JSONObject(reviews[1]).getJSONArray("goods_reviews").getJSONObject(0);
		assertEquals(Arrays.asList("很新鲜", "4.5", "张三", 1), Arrays.asList(review.getString("content"), review.getString("total_score"),
				review.getString("customer_name"), review.getJSONArray("picList").length()));
		// The status stays 4 while bread is still unreviewed.
		assertEquals("4", received.getString("status"));

		// Back on 待评价 the order's other good is the one to review next; then the order is reviewed.
		controller.pause().resume();
		// Pausing and resuming reloads the tab, and the order is still listed because one good is
		// left to review.
		shows(1);
		CommentGoodActivity second = Robolectric.buildActivity(CommentGoodActivity.class, review(orders, "902")).setup().get();
		((EditText) second.findViewById(R.id.etCommentcontent)).setText("松软");
		tap(second.findViewById(R.id.btnCommit));
		// The second review has no photo or rating set. Reviewing the last good moves the order to
		// status 5.
		waitFor(() -> received.getString("status").equals("5"));
		controller.pause().resume();
		// After the reload the tab has no orders left, so linearaData shows.
		waitFor(() -> orders.findViewById(R.id.linearaData).getVisibility() == View.VISIBLE);
	}

	/** Taps 评价商品 on the first order and checks it opens the review of that good. */
	Intent review(MyOrderActivity orders, String goodsId) throws Exception {
		tap(find(row(list, 0), "评价商品"));
		Intent toComment = next(orders, CommentGoodActivity.class);
		assertEquals(goodsId, toComment.getStringExtra("goodid"));
		assertEquals("901", toComment.getStringExtra("shopid"));
		return toComment;
	}
}
