/*
 * Exercises the home tab of MainActivity and the notice screens it opens, seeding and reading
 * api.store directly. The tests cover switching rooms through the header popup, the gates on
 * service tiles for users with no room or no login, and banner taps. They also cover the notice
 * sections with their paged list and detail page. push delivers notices as application broadcasts
 * that carry the notice id in EXTRA_EXTRA, mimicking a JPush notification.
 */
package com.ralnotia.uhome.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.LoginActivity;
import com.ralnotia.uhome.components.autoscroll.AutoScrollViewPager;
import com.ralnotia.uhome.guide.GuideActivity;
import com.ralnotia.uhome.main.MainActivity;
import com.ralnotia.uhome.main.home.AdActivity;
import com.ralnotia.uhome.main.home.NoticeInfoActivity;
import com.ralnotia.uhome.me.MyselfActivity;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.ralnotia.uhome.util.ApplicationSetting;
import com.ralnotia.uhome.util.UserPreferences;

/** Home: current room, banner, notices (Home, list, detail), pushed notices, the tiles' gates. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends HomeRun {

	@Test
	public void ownerPicksAnotherRoomAndHomeFollows() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		// The owner's default room is 翠湖花园-1栋-101.
		MainActivity main = home("翠湖花园-1栋-101");
		waitFor(() -> texts(main.findViewById(R.id.tongzhi_content)).contains("电梯年检通知"));
		tap(main.findViewById(R.id.llNeighbor));
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("neighbor") != null);
		// The neighbour tab's TextView is kept so that, after the room changes, the same view is
		// checked for 金桂苑, which shows the fragment updates in place.
		TextView neighbour = (TextView) main.getSupportFragmentManager().findFragmentByTag("neighbor").getView().findViewById(R.id.tvCommunityName);
		assertEquals("翠湖花园", neighbour.getText().toString());
		tap(main.findViewById(R.id.llHome));

		tap(main.findViewById(R.id.community_name));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView rooms = (ListView) popup.getContentView().findViewById(R.id.listView);
		assertEquals(2, rooms.getAdapter().getCount());
		// The header popup lists the owner's two rooms, and position 1 is 金桂苑-2栋-201.
		rooms.performItemClick(null, 1, 1);

		assertEquals("金桂苑-2栋-201", text(main, R.id.community_name));
		UserPreferences prefs = new UserPreferences(main);
		// Choosing a room saves its community "2" and room "201" in UserPreferences, and the home
		// notices reload for community 2 only.
		assertEquals("2", prefs.loadCommunity_id(""));
		assertEquals("201", prefs.loadSelecte_Room_id(""));
		waitFor(() -> texts(main.findViewById(R.id.tongzhi_content)).contains("金桂苑消防演练通知"));
		assertFalse(texts(main.findViewById(R.id.tongzhi_content)).contains("电梯年检通知"));
		assertEquals("金桂苑", neighbour.getText().toString());
		// the push tags follow the room
		assertTrue(main.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE)
				.getStringSet("tags", null).contains("community_2"));
	}

	@Test
	public void noRoomsShowsItsMessageAndTilesAskForVerification() throws Exception {
		// Customer "9" has no rooms, so the header shows 您暂无房间,点击刷新 and the notices section shows
		// 仅认证用户可见.
		api.store.table("customers").add(new JSONObject().put("id", "9").put("mobile", "13800000009").put("name", "李四")
				.put("password", "e14fcd72fc01736928c70c08a0328de5").put("login_key", ""));
		login("13800000009", OWNER_PASSWORD);
		MainActivity main = home("您暂无房间,点击刷新");
		assertTrue(texts(main.findViewById(R.id.tongzhi_content)).contains("仅认证用户可见"));

		tap(main.findViewById(R.id.fangke_service_linear));
		// The tile gate for a logged-in user without a room points to the personal centre, and 确定
		// opens MyselfActivity.
		assertTrue(dialogSays("此功能仅针对认证用户开放.请在个人中心点击我的房间进行认证"));
		press("确定");
		assertEquals(MyselfActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void loggedOutTileAsksToLogIn() throws Exception {
		MainActivity main = home("未登录");
		tap(main.findViewById(R.id.fangxingtiao_service_linear));
		// For a logged-out user the same kind of gate leads to LoginActivity instead.
		assertTrue(dialogSays("此功能仅针对认证用户开放，点击确定登录"));
		press("确定");
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void bannerScrollsAndOpensTheLinkedAdvert() throws Exception {
		MainActivity main = home("未登录");
		AutoScrollViewPager pager = (AutoScrollViewPager) main.findViewById(R.id.viewPager);
		// Both pages must exist as children, because the taps below use getChildAt.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2);

		tap(pager.getChildAt(1)); // 欢迎回家: no link
		// Idling first lets any posted work run, so the null check proves the 欢迎回家 page starts
		// nothing.
		ShadowLooper.idleMainLooper();
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		tap(pager.getChildAt(0));
		Intent ad = next(main);
		assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
		// The intent's URL is API_URL plus the advert's page path, and AdActivity loads exactly
		// that URL and shows the advert's title.
		assertEquals(ApplicationSetting.API_URL + "/1.0/advert/page/1", ad.getStringExtra("url"));
		AdActivity page = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
		assertEquals("春季家政服务八折", text(page, R.id.tv_top_title));
		assertEquals(ad.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.wv_ad)).getLastLoadedUrl());
	}

	@Test
	public void noticesOnHomeMoreListPagedAndDetail() throws Exception {
		for (int i = 1; i <= 8; i++) {
			// Eight older notices in category "2", dated 2023-01 to 2023-08, stay below the seeded
			// ones. Home still shows the newest three, and the list grows to twelve.
			publish("1", "2", "旧通知" + i, "2023-0" + i + "-01 09:00:00");
		}
		login(OWNER, OWNER_PASSWORD);
		MainActivity main = home("翠湖花园-1栋-101");
		LinearLayout tongzhi = (LinearLayout) main.findViewById(R.id.tongzhi_content);
		waitFor(() -> tongzhi.getChildCount() == 4); // its heading and the latest three
		// The newest notice, 关于小区停水的通知, comes right after the heading.
		assertEquals("关于小区停水的通知|", texts(tongzhi.getChildAt(1)));
		assertTrue(texts(main.findViewById(R.id.banshizhinan_content)).contains("如何办理装修申请"));

		tap(main.findViewById(R.id.tongzhi_more));
		Intent more = next(main);
		assertEquals("2", more.getStringExtra("category_id"));
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, more).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) guide.findViewById(R.id.guide_listview);
		ListView lv = list.getRefreshableView();
		waitFor(() -> count(lv) == 10);
		// Mode.BOTH allows loading more while pages are full. After the pull brings the last two,
		// the mode drops to PULL_FROM_START, so no further page is asked for.
		assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
		pullUp(list);
		waitFor(() -> count(lv) == 12);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

		// Offsetting by getHeaderViewsCount clicks the first notice row, which opens notice "3".
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent open = next(guide);
		assertEquals("3", open.getStringExtra("id"));
		NoticeInfoActivity info = Robolectric.buildActivity(NoticeInfoActivity.class, open).setup().get();
		waitFor(() -> text(info, R.id.tv_title_text).equals("关于小区停水的通知"));
		assertEquals("翠湖花园物业服务中心", text(info, R.id.tv_name));
		// The detail page shows the creation time and, in tv_btw_time, the notice's validity
		// window.
		assertTrue(text(info, R.id.tv_time).contains("2024-03-28 16:00:00"));
		assertTrue(text(info, R.id.tv_btw_time).contains("2024-04-01 08:00"));
		assertTrue(shadowOf((WebView) info.findViewById(R.id.wb_info)).getLastLoadDataWithBaseURL().data.contains("停水"));
	}

	@Test
	public void emptyCategoryAndAnonymousNotice() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
				new Intent().putExtra("category_id", "3").putExtra("title", "办事指引")).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) guide.findViewById(R.id.guide_listview);
		waitFor(() -> count(list.getRefreshableView()) > 0);
		// Category "3" is emptied only after a first load, so the refresh from setRefreshing must
		// clear the old rows, show isempty and toast 暂无数据.
		api.store.table("notices").removeIf(n -> n.optString("category_id").equals("3"));
		list.setRefreshing();
		waitFor(() -> guide.findViewById(R.id.isempty).getVisibility() == View.VISIBLE);
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper();
		assertFalse(texts(list.getRefreshableView()).contains("如何办理装修申请"));

		// Notice "2" is shown with 匿名 as author, and its tv_btw_time is GONE when no validity
		// window is shown.
		NoticeInfoActivity info = Robolectric.buildActivity(NoticeInfoActivity.class, new Intent().putExtra("id", "2")).setup().get();
		waitFor(() -> text(info, R.id.tv_title_text).equals("业主风采：张阿姨的阳台花园"));
		assertEquals("匿名", text(info, R.id.tv_name));
		assertEquals(View.GONE, info.findViewById(R.id.tv_btw_time).getVisibility());
	}

	@Test
	public void pushedNoticesAddUpAndOpen() throws Exception {
		// Emptying category "3" first makes the 办事指引 section start with its 暂无办事指引 placeholder.
		api.store.table("notices").removeIf(n -> n.optString("category_id").equals("3"));
		login(OWNER, OWNER_PASSWORD);
		MainActivity main = home("翠湖花园-1栋-101");
		View banshi = main.findViewById(R.id.banshizhinan_content);
		waitFor(() -> texts(banshi).contains("暂无办事指引"));

		String first = publish("1", "3", "业主卡补办指引", "2024-04-02 09:00:00").getString("id");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, first);
		// Each received push adds the newly published notice without dropping the earlier one, and
		// the placeholder goes away.
		waitFor(() -> texts(banshi).contains("业主卡补办指引"));
		String second = publish("1", "3", "快递代收办理指引", "2024-04-03 09:00:00").getString("id");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, second);
		waitFor(() -> texts(banshi).contains("快递代收办理指引"));
		assertTrue(texts(banshi).contains("业主卡补办指引"));
		assertFalse(texts(banshi).contains("暂无办事指引"));

		push(JPushInterface.ACTION_NOTIFICATION_OPENED, first);
		// The opened push starts NoticeInfoActivity from the application rather than an activity,
		// which is why FLAG_ACTIVITY_NEW_TASK must be set and the intent is read from the
		// application's shadow.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NoticeInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(first, open.getStringExtra("id"));
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	/** What the JPush stand-in broadcasts for a notice pushed by the server. */
	private static void push(String action, String id) {
		// The extra is a JSON object whose "notice" field is the id, and idling the looper
		// delivers the broadcast before the caller checks the screen.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, "{\"notice\":\"" + id + "\"}"));
		ShadowLooper.idleMainLooper();
	}
}
