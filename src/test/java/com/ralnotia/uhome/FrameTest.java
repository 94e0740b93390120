/*
 * Robolectric checks of library behaviour the app depends on: Good.setDatas filling fields and
 * nested lists from JSON, PullToRefreshListView calling the refresh listener only in the
 * directions its Mode allows, and the login button dropping a second click that comes within a
 * second.
 */
package com.ralnotia.uhome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.ralnotia.uhome.common.LoginActivity;
import com.ralnotia.uhome.main.goods.model.Good;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase.Mode;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;

/** The maker's library as the app's own code rests on it: models filled from JSON, pull to refresh, double taps. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

	@Test
	public void goodDetailJsonFillsTheModelAndItsNestedLists() throws Exception {
		Good good = new Good();
		// The unknown key must be ignored without failing, and the numeric stock must come back as
		// the string "12".
		good.setDatas(new JSONObject().put("id", "7").put("name", "东北大米").put("stock", 12).put("unknown_key", "x")
				.put("produce_params", new JSONArray().put(new JSONObject().put("key", "产地").put("value", "五常")))
				.put("deliveryInfo", new JSONArray().put(new JSONObject().put("id", "1").put("delivery_name", "送货上门")
						.put("delivery_fee", "5.00"))));
		assertEquals("7", good.getId());
		assertEquals("12", good.getStock());
		assertEquals("五常", good.getProduce_params().get(0).getValue());
		assertEquals("5.00", good.getDeliveryInfo().get(0).getDelivery_fee());
	}

	@Test
	public void pullDownAndPullUpFollowTheMode() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView list = new PullToRefreshListView(host);
		host.setContentView(list);
		// Idling lets layout run, so getHeight has a size for the drags.
		shadowOf(Looper.getMainLooper()).idle();
		final List<String> calls = new ArrayList<String>();
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
				calls.add("first page");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
				calls.add("next page");
			}
		});
		list.setMode(Mode.PULL_FROM_START);
		// A drag down from near the top starts the first-page refresh; onRefreshComplete resets
		// the state so the next gesture is judged afresh.
		AppRun.drag(list, 10, list.getHeight() - 10);
		list.onRefreshComplete();
		// An upward drag in PULL_FROM_START mode must not reach onPullUpToRefresh.
		AppRun.drag(list, list.getHeight() - 10, 10);
		assertEquals("[first page]", calls.toString());

		list.setMode(Mode.BOTH);
		// With BOTH, the upward drag now asks for the next page.
		AppRun.drag(list, list.getHeight() - 10, 10);
		list.onRefreshComplete();
		list.setMode(Mode.DISABLED);
		// In DISABLED mode neither the drag nor setRefreshing may add a call, which the final
		// assertion confirms.
		AppRun.drag(list, 10, list.getHeight() - 10);
		list.setRefreshing();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[first page, next page]", calls.toString());
	}

	@Test
	public void aSecondTapWithinASecondIsDropped() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View button = login.findViewById(R.id.btn_login);
		AppRun.tap(button);
		// An immediate second click falls inside the one-second window, so the empty-name toast
		// count stays at 1.
		button.performClick();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("请填写手机号码/用户名", ShadowToast.getTextOfLatestToast());
		AppRun.tap(button);
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
