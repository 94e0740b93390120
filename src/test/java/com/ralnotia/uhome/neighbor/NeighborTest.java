package com.ralnotia.uhome.neighbor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ralnotia.uhome.AppRun;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.components.CircleScheduleDialog;
import com.ralnotia.uhome.components.model.ShareModel;
import com.ralnotia.uhome.main.MainActivity;
import com.ralnotia.uhome.main.home.PublishedActivity;
import com.ralnotia.uhome.main.neighbor.NeighborFragment;
import com.ralnotia.uhome.main.neighbor.OwnerCommentDetailActivity;
import com.ralnotia.uhome.main.neighbor.model.CommunityTopic;
import com.ralnotia.uhome.main.neighbor.ReplyCommentActivity;
import com.ralnotia.uhome.multi_image_selector.MultiImageSelectorActivity;
import com.ralnotia.uhome.photoview.UIPhotoView;
import com.ralnotia.uhome.photoview.ViewPagerActivity;
import com.ralnotia.uhome.weibo.ShareWeiBoActivity;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase.Mode;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;


/** The Neighbour tab: topic feed, publishing with photos, detail and comments, praise, report, delete, share, photos. */
@RunWith(RobolectricTestRunner.class)
public class NeighborTest extends AppRun {

	/**
	 * Built by feed(); later receives the detail page's result through `opened`.
	 */
	MainActivity main;
	/**
	 * Found by its fragment tag; stays null until the fragment is attached.
	 */
	NeighborFragment feed;
	/**
	 * The Intent detail() used to open the detail page, kept so a test can hand that page's result
	 * back to `main` under the same request.
	 */
	Intent opened;

	/** The owner's Neighbour tab, once its list holds n topics of the first category. */
	ListView feed(int n) throws Exception {
		// Login comes before MainActivity is built, so everything the built activity requests runs
		// as the owner (customer 1 in the stored rows).
		login(OWNER, OWNER_PASSWORD);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main.findViewById(R.id.llNeighbor));
		// The fragment's view must exist too, because every later lookup goes through
		// feed.getView().
		waitFor(() -> (feed = (NeighborFragment) main.getSupportFragmentManager().findFragmentByTag("neighbor")) != null
				&& feed.getView() != null);
		ListView list = refreshing(feed.getView()).getRefreshableView();
		// Waiting for both the count and the end of refreshing keeps a test from acting mid-load;
		// n is 2 with the starting data and 10 when a full page is waiting.
		waitFor(() -> adapter(list).getCount() == n && !refreshing(feed.getView()).isRefreshing());
		return list;
	}

	static PullToRefreshListView refreshing(View v) {
		// Serves both the feed, whose list id is pullrefrashlistview, and the detail page, which
		// only has rlvCommentlist; the first id is tried and the second is the fallback.
		return (PullToRefreshListView) v.findViewById(v.findViewById(R.id.pullrefrashlistview) != null ? R.id.pullrefrashlistview : R.id.rlvCommentlist);
	}

	static CommonListAdapter adapter(ListView list) {
		// The list carries header views, so its adapter is a HeaderViewListAdapter; unwrapping it
		// gives the CommonListAdapter, whose count and items exclude the header rows.
		return (CommonListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	String feedText(int id) {
		return ((TextView) feed.getView().findViewById(id)).getText().toString();
	}

	static boolean toast(String text) {
		// Only the latest toast is compared, and the constant is on the left, so no toast at all
		// gives false rather than an exception.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** A small real photo on the phone, as the gallery holds one. */
	static String photo(int color) throws Exception {
		// A 40x30 bitmap filled with one colour is written as PNG to a temp file removed at JVM
		// exit; the returned path is what a gallery pick hands back.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = File.createTempFile("photo", ".png");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	static byte[] fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// A non-200 status fails here, before any body is read.
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies one byte at a time until read returns -1; the payloads here are small photos and
		// pages.
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		return out.toByteArray();
	}

	/** Opens topic row i's detail as the feed does, once it shows the topic with n comments. */
	OwnerCommentDetailActivity detail(ListView list, int i, int n) throws Exception {
		// Tapping the comment total of a row is how the feed opens a topic's detail; next() then
		// yields the Intent the feed started.
		tap(row(list, i).findViewById(R.id.comment_total));
		opened = next(main, OwnerCommentDetailActivity.class);
		OwnerCommentDetailActivity d = Robolectric.buildActivity(OwnerCommentDetailActivity.class, opened).setup().get();
		ListView comments = refreshing(d.getWindow().getDecorView()).getRefreshableView();
		// The detail is ready only once its topic header is visible and its comment list holds n
		// entries.
		waitFor(() -> d.findViewById(R.id.top_rel).getVisibility() == View.VISIBLE && adapter(comments).getCount() == n);
		return d;
	}

	@Test
	public void feedListsTheCommunityTopicsByCategoryAndFollowsTheRoom() throws Exception {
		ListView list = feed(2);
		RadioGroup group = (RadioGroup) feed.getView().findViewById(R.id.category_group);
		// texts() joins child texts with a trailing "|", so this is the three category labels in
		// their order.
		assertEquals("邻里互助|闲置转让|兴趣活动|", texts(group));
		assertEquals("翠湖花园", feedText(R.id.tvCommunityName));
		assertEquals("话题2", feedText(R.id.tvCommunityTotalTopic));
		// Rows are newest first, so the owner's later topic is row 0 and the other customer's is
		// row 1, the latter followed by its latest comment.
		assertTrue(texts(row(list, 0)).startsWith("张三|2024-04-02 19:30|谁家有梯子可以借用一下？"));
		assertTrue(texts(row(list, 1)).contains("王芳|2024-04-01 09:15|周六上午在中心花园组织义务清扫"));
		assertTrue(texts(row(list, 1)).contains("张三 : 算我一个，我带扫帚。|"));

		// Picking the second category reloads the list; the topic total in the header follows the
		// category (1 here) rather than the community.
		tap(group.getChildAt(1));
		waitFor(() -> feedText(R.id.tvCommunityTotalTopic).equals("话题1") && adapter(list).getCount() == 1);
		assertTrue(texts(row(list, 0)).contains("九成新婴儿推车转让"));

		// The community changes on the home tab: tapping the room name opens a popup of rooms.
		tap(main.findViewById(R.id.llHome));
		waitFor(() -> ((TextView) main.findViewById(R.id.community_name)).getText().toString().equals("翠湖花园-1栋-101"));
		tap(main.findViewById(R.id.community_name));
		// Clicking item 1 of the popup's list picks the second room, whose community has no
		// topics, so the neighbour tab then shows a total of 0 and the empty view.
		PopupWindow rooms = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) rooms.getContentView().findViewById(R.id.listView)).performItemClick(null, 1, 1);
		tap(main.findViewById(R.id.llNeighbor));
		waitFor(() -> feedText(R.id.tvCommunityName).equals("金桂苑") && feedText(R.id.tvCommunityTotalTopic).equals("话题0"));
		assertEquals(0, adapter(list).getCount());
		assertEquals(View.VISIBLE, feed.getView().findViewById(R.id.isempty).getVisibility());
	}

	@Test
	public void aFullPageLetsThePullUpLoadTheRest() throws Exception {
		// Eleven newer topics by customer 3 in community 1, category 1, join the two already
		// there, 13 in all, so the first page of 10 holds only new ones.
		for (int i = 1; i <= 11; i++) {
			api.store.insert("topics", new JSONObject().put("customer_id", "3").put("community_id", "1").put("category_id", "1")
					.put("subject", "话题" + i).put("images", new JSONArray()).put("create_time", "2024-04-03 08:" + (10 + i)));
		}
		ListView list = feed(10);
		PullToRefreshListView pull = refreshing(feed.getView());
		// A full first page enables pull-up as well as pull-down.
		assertEquals(Mode.BOTH, pull.getMode());
		assertEquals("话题13", feedText(R.id.tvCommunityTotalTopic));
		// Scrolls to the end so the upward drag (y 250 to 50) is read as pull-up rather than a
		// scroll.
		while (list.canScrollVertically(1)) {
			list.scrollListBy(list.getHeight());
		}
		drag(pull, 250, 50);
		waitFor(() -> adapter(list).getCount() == 13);
		// With all 13 loaded, only pull-from-start remains, and the oldest starting topic sits at
		// row 12.
		assertEquals(Mode.PULL_FROM_START, pull.getMode());
		assertTrue(texts(row(list, 12)).contains("周六上午"));
	}

	@Test
	public void publishedTopicWithAPhotoHeadsTheFeed() throws Exception {
		ListView list = feed(2);
		tap(feed.getView().findViewById(R.id.btn_right_send));
		PublishedActivity publish = Robolectric.buildActivity(PublishedActivity.class, next(main, PublishedActivity.class)).setup().get();
		GridView grid = (GridView) publish.findViewById(R.id.gvPublishpic);
		// Runs pending main-looper work so the grid has laid out its first cell before
		// getChildAt(0).
		shadowOf(Looper.getMainLooper()).idle();
		// The first grid cell holds the add button; it opens the picker popup, whose icon button
		// starts the image selector for a result.
		tap(grid.getChildAt(0).findViewById(R.id.imageButton));
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tap(picker.getContentView().findViewById(R.id.btn_popup_view_icon));
		Intent gallery = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(MultiImageSelectorActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(9, gallery.getIntExtra("max_select_count", 0));
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add(photo(Color.RED));
		// The selector's result carries one path under select_result; the grid then counts 2, the
		// photo and the add cell.
		shadowOf(publish).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
		assertEquals(2, grid.getAdapter().getCount());

		((EditText) publish.findViewById(R.id.etPublicContent)).setText("楼下的樱花开了");
		tap(publish.findViewById(R.id.btn_right));
		// The progress dialog is up straight after the tap, before the response arrives.
		assertTrue(ShadowDialog.getLatestDialog() instanceof CircleScheduleDialog);
		waitFor(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发表成功") != null);
		press("确定");
		assertTrue(publish.isFinishing());

		// The stored topic belongs to customer 1 in community 1 under the first category, with one
		// uploaded image.
		JSONObject stored = api.store.first("topics", "subject", "楼下的樱花开了");
		assertEquals("1", stored.getString("customer_id"));
		assertEquals("1", stored.getString("community_id"));
		assertEquals("1", stored.getString("category_id"));
		assertEquals(1, stored.getJSONArray("images").length());

		// A downward drag (y 10 to 250) from the top pulls to refresh, bringing the new topic in
		// at row 0.
		drag(refreshing(feed.getView()), 10, 250);
		waitFor(() -> adapter(list).getCount() == 3);
		View row = row(list, 0);
		assertTrue(texts(row).startsWith("张三|"));
		assertTrue(texts(row).contains("楼下的樱花开了"));
		ViewGroup photos = (ViewGroup) ((ViewGroup) row.findViewById(R.id.llShareImg)).getChildAt(0);
		assertEquals(1, photos.getChildCount());
		String url = ((CommunityTopic) adapter(list).getItem(0)).getImages().get(0);
		// Image URLs point at the local API's topic upload folder.
		assertTrue(url.startsWith("http://127.0.0.1:" + api.port() + "/upload/topic/"));
		byte[] image = fetch(url);
		// 0xFF is the first byte of a JPEG file, whereas the picked PNG starts with 0x89, so the
		// served bytes are not the file as picked.
		assertTrue(image.length > 0 && (image[0] & 0xff) == 0xff);
	}

	@Test
	public void publishingNeedsTextOrAPhoto() throws Exception {
		feed(2);
		tap(feed.getView().findViewById(R.id.btn_right_send));
		PublishedActivity publish = Robolectric.buildActivity(PublishedActivity.class, next(main, PublishedActivity.class)).setup().get();
		// Sending with neither text nor photo is refused by a toast; the table still holds its 3
		// topics, two in the first category and one in the second.
		tap(publish.findViewById(R.id.btn_right));
		assertTrue(toast("请添加文字或图片"));
		assertFalse(publish.isFinishing());
		assertEquals(3, api.store.table("topics").size());
	}

	@Test
	public void aBannedCustomerIsToldTheWindow() throws Exception {
		// A ban row for customer 1 covering now; the dialog text joins its message, start time and
		// end time with the exact spacing checked below.
		api.store.table("topic_bans").add(new JSONObject().put("customer_id", "1").put("lan", "您因违规发言被禁言")
				.put("start_time", "2024-01-01 00:00").put("end_time", "2099-12-31 23:59"));
		feed(2);
		tap(feed.getView().findViewById(R.id.btn_right_send));
		PublishedActivity publish = Robolectric.buildActivity(PublishedActivity.class, next(main, PublishedActivity.class)).setup().get();
		((EditText) publish.findViewById(R.id.etPublicContent)).setText("有人吗");
		tap(publish.findViewById(R.id.btn_right));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				"您因违规发言被禁言\n开始时间 2024-01-01 00:00\n结束时间2099-12-31 23:59") != null);
		press("确定");
		assertTrue(publish.isFinishing());
		// The banned customer's text is never stored.
		assertNull(api.store.first("topics", "subject", "有人吗"));
	}

	@Test
	public void detailTakesCommentsAndRepliesAndDeletesOnesOwn() throws Exception {
		ListView list = feed(2);
		// Row 1 is the other customer's topic with one comment; the header names its author.
		OwnerCommentDetailActivity d = detail(list, 1, 1);
		ListView comments = refreshing(d.getWindow().getDecorView()).getRefreshableView();
		assertTrue(texts(d.findViewById(R.id.top_rel)).contains("王芳|"));
		assertEquals("1", ((TextView) d.findViewById(R.id.tvCommentTotality)).getText().toString());

		// Sending from the header opens the reply page for a result with comment_pid "0", a
		// comment on the topic itself.
		tap(d.findViewById(R.id.btn_send));
		Intent write = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals("0", write.getStringExtra("comment_pid"));
		// The text typed next has spaces around it; the stored and shown comment is trimmed.
		ReplyCommentActivity reply = Robolectric.buildActivity(ReplyCommentActivity.class, write).setup().get();
		((EditText) reply.findViewById(R.id.etReplyCommentContent)).setText("  几点开始？ ");
		tap(reply.findViewById(R.id.btn_right));
		waitFor(() -> reply.isFinishing());
		// The reply page ends with result code 1, and the detail reloads its comments when handed
		// that code.
		assertEquals(1, shadowOf(reply).getResultCode());
		shadowOf(d).receiveResult(write, 1, null);
		waitFor(() -> adapter(comments).getCount() == 2);
		// The time is read from the row itself, since it comes from the server; the owner's own
		// comment shows the delete label after the name.
		assertEquals("张三|删除|" + ((TextView) row(comments, 0).findViewById(R.id.tvCommentTime)).getText() + "|几点开始？|",
				texts(row(comments, 0)));

		// 王芳 answers it, and the owner adds a reply to it, then deletes that reply
		JSONObject mine = api.store.first("topic_comments", "content", "几点开始？");
		// A reply by customer 3 is put straight into the store, its pid set to the owner's comment
		// id.
		api.store.insert("topic_comments", new JSONObject().put("topic_id", "2").put("pid", mine.getString("id"))
				.put("customer_id", "3").put("content", "九点").put("create_time", "2024-04-01 11:00"));
		// Tapping a comment row opens the reply page with that comment's id as comment_pid.
		tap(row(comments, 0));
		Intent answer = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(mine.getString("id"), answer.getStringExtra("comment_pid"));
		ReplyCommentActivity reply2 = Robolectric.buildActivity(ReplyCommentActivity.class, answer).setup().get();
		((EditText) reply2.findViewById(R.id.etReplyCommentContent)).setText("好的");
		tap(reply2.findViewById(R.id.btn_right));
		waitFor(() -> reply2.isFinishing());
		shadowOf(d).receiveResult(answer, 1, null);
		// 4 = the starting comment, the owner's comment, the other customer's reply and the
		// owner's reply; replies show "回复<name>:" before the text.
		waitFor(() -> adapter(comments).getCount() == 4);
		assertTrue(texts(row(comments, 0)).startsWith("张三|删除|"));
		assertTrue(texts(row(comments, 0)).endsWith("|回复张三:好的|"));
		assertTrue(texts(row(comments, 1)).startsWith("王芳|"));
		assertTrue(texts(row(comments, 1)).endsWith("|回复张三:九点|"));
		// Another customer's reply has no delete label.
		assertEquals(View.GONE, row(comments, 1).findViewById(R.id.tvOwnerCommentDel).getVisibility());

		// Deleting the owner's reply after confirming brings the count back to 3 and removes the
		// row from the store.
		tap(row(comments, 0).findViewById(R.id.tvOwnerCommentDel));
		press("确定");
		waitFor(() -> toast("删除成功") && adapter(comments).getCount() == 3);
		assertNull(api.store.first("topic_comments", "content", "好的"));

		// Going back ends the detail with result 3; delivering it to main under `opened` refreshes
		// row 1 with the new comment total and latest comment.
		tap(d.findViewById(R.id.ibtn_left));
		assertEquals(3, shadowOf(d).getResultCode());
		shadowOf(main).receiveResult(opened, 3, shadowOf(d).getResultIntent());
		waitFor(() -> ((TextView) row(list, 1).findViewById(R.id.tvCommentTotality)).getText().toString().equals("3"));
		assertTrue(texts(row(list, 1)).contains("九点"));
	}

	@Test
	public void anEmptyReplyIsNotSent() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		// Built straight from extras, without the feed: topicpid names topic 2 and comment_pid "0"
		// makes a top-level comment.
		ReplyCommentActivity reply = Robolectric.buildActivity(ReplyCommentActivity.class,
				new Intent().putExtra("topicpid", "2").putExtra("comment_pid", "0")).setup().get();
		((EditText) reply.findViewById(R.id.etReplyCommentContent)).setText("   ");
		tap(reply.findViewById(R.id.btn_right));
		assertTrue(toast("请输入内容"));
		assertFalse(reply.isFinishing());
		// A blank reply is refused and the table keeps its single comment.
		assertEquals(1, api.store.table("topic_comments").size());
	}

	@Test
	public void praiseCountsOncePerCustomer() throws Exception {
		ListView list = feed(2);
		View row = row(list, 1);
		TextView count = (TextView) row.findViewById(R.id.tvPraiseTotality);
		assertEquals("0", count.getText().toString());
		// The owner's first tap adds one praise.
		tap(row.findViewById(R.id.llPraise));
		waitFor(() -> count.getText().toString().equals("1"));
		// Customer 3's praise goes in behind the app's back; the owner's second tap stores nothing
		// new but the shown count is refreshed to 2.
		praise("3");
		tap(row.findViewById(R.id.llPraise));
		waitFor(() -> count.getText().toString().equals("2"));

		OwnerCommentDetailActivity d = detail(list, 1, 1);
		TextView shown = (TextView) d.findViewById(R.id.tvPraiseTotality);
		assertEquals("2", shown.getText().toString());
		praise("2");
		tap(d.findViewById(R.id.llPraise));
		waitFor(() -> shown.getText().toString().equals("3"));
		// After taps from the feed and the detail, customer 1 still has exactly one praise row for
		// topic 2.
		assertEquals(1, api.store.where("topic_praises", "topic_id", "2", "customer_id", "1").size());
	}

	/** Another customer's praise of topic 2. */
	void praise(String customer) throws Exception {
		// Writes straight to the store's table, bypassing the app.
		api.store.table("topic_praises").add(new JSONObject().put("topic_id", "2").put("customer_id", customer));
	}

	@Test
	public void anotherCustomersTopicIsReportedAndOnesOwnDeleted() throws Exception {
		ListView list = feed(2);
		View theirs = row(list, 1);
		// Another customer's topic offers report but no delete.
		assertEquals(View.GONE, theirs.findViewById(R.id.tv_delete).getVisibility());
		tap(theirs.findViewById(R.id.llunfallow));
		// Confirming an empty report is refused with a toast; the second attempt fills the
		// dialog's text field first.
		press("确定");
		assertTrue(toast("请填写举报内容"));
		tap(theirs.findViewById(R.id.llunfallow));
		EditText reason = findEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		reason.setText("广告");
		press("确定");
		waitFor(() -> toast("举报成功"));
		// The stored complaint records the reporter (customer 1) and the reason.
		JSONObject complaint = api.store.first("topic_complaints", "topic_id", "2");
		assertEquals("1", complaint.getString("customer_id"));
		assertEquals("广告", complaint.getString("content"));

		View mine = row(list, 0);
		// The owner's own topic offers delete but no report; deleting it removes topic 3 and drops
		// the total to 1.
		assertEquals(View.GONE, mine.findViewById(R.id.llunfallow).getVisibility());
		tap(mine.findViewById(R.id.tv_delete));
		press("确定");
		waitFor(() -> toast("成功删除话题"));
		assertEquals(1, adapter(list).getCount());
		assertEquals("话题1", feedText(R.id.tvCommunityTotalTopic));
		assertNull(api.store.first("topics", "id", "3"));

		// 王芳 deletes hers meanwhile: its page loads nothing to share, and a pull empties the feed
		api.store.table("topics").removeIf(t -> t.optString("id").equals("2"));
		tap(row(list, 0).findViewById(R.id.comment_total));
		OwnerCommentDetailActivity d = Robolectric.buildActivity(OwnerCommentDetailActivity.class, next(main, OwnerCommentDetailActivity.class)).setup().get();
		waitFor(() -> toast("加载数据失败"));
		tap(d.findViewById(R.id.llShare));
		assertTrue(toast("加载信息失败,请重新加载") && d.isFinishing());
		refreshing(feed.getView()).setRefreshing();
		waitFor(() -> feed.getView().findViewById(R.id.isempty).getVisibility() == View.VISIBLE);
		// Lets the list redraw before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(texts(list).contains("周六上午"));
	}

	static EditText findEdit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		// Depth-first search; a view that is neither an EditText nor a ViewGroup yields null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText found = findEdit(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void shareReachesEachAppAndTheLinkPageShowsTheTopic() throws Exception {
		ListView list = feed(2);
		// Expected toasts for share targets 0 to 3; target 4 starts ShareWeiBoActivity, checked
		// after the loop.
		String[] answers = { "您还未安装微信客户端", "您还未安装微信客户端", "错误", "错误" };
		for (int i = 0; i < 5; i++) {
			tap(row(list, 1).findViewById(R.id.llShare));
			PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(sheet.isShowing());
			GridView apps = (GridView) sheet.getContentView().findViewById(R.id.share_gridview);
			// Cleared before each click so an earlier toast cannot satisfy the check; the sheet is
			// reopened each round because a click closes it.
			ShadowToast.reset();
			apps.performItemClick(null, i, i);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(sheet.isShowing());
			if (i < 4) {
				assertEquals(answers[i], ShadowToast.getTextOfLatestToast());
			}
		}
		Intent weibo = next(main, ShareWeiBoActivity.class);
		String link = ((ShareModel) weibo.getSerializableExtra("model")).getUrl();
		// The shared link is the local API's share page for topic 2.
		assertEquals("http://127.0.0.1:" + api.port() + "/1.0/topic/shareLink?id=2", link);
		ShareWeiBoActivity w = Robolectric.buildActivity(ShareWeiBoActivity.class, weibo).setup().get();
		assertTrue(toast("你没有安装新浪微博客户端"));
		assertTrue(w.isFinishing());

		// The served page shows the topic's author, its full text and its comment.
		String page = new String(fetch(link), StandardCharsets.UTF_8);
		assertTrue(page.contains("王芳") && page.contains("周六上午在中心花园组织义务清扫，欢迎邻居们一起来！") && page.contains("算我一个"));
	}

	@Test
	public void topicPhotosOpenInTheViewerThatSwipesAndSaves() throws Exception {
		// Two uploaded PNGs become topic 2's images; storage is reported mounted so the viewer can
		// save.
		JSONArray images = new JSONArray().put(api.store.keepUpload("/upload/topic/", png(photo(Color.BLUE))))
				.put(api.store.keepUpload("/upload/topic/", png(photo(Color.GREEN))));
		api.store.first("topics", "id", "2").put("images", images);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ListView list = feed(2);
		ViewGroup photos = (ViewGroup) ((ViewGroup) row(list, 1).findViewById(R.id.llShareImg)).getChildAt(0);
		// Tapping the second thumbnail opens the viewer at index 1, shown as "2/2".
		tap(photos.getChildAt(1));
		Intent open = next(main, ViewPagerActivity.class);
		assertEquals(1, open.getIntExtra("image_index", -1));
		ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, open).setup().get();
		TextView indicator = (TextView) viewer.findViewById(R.id.tvIndicator);
		assertEquals("2/2", indicator.getText().toString());

		View pager = viewer.findViewById(R.id.pager);
		long t = SystemClock.uptimeMillis();
		// A synthetic drag to the right, x from 20 to 270 in 50-pixel steps over 60 ms, turns back
		// to the first page.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 200, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 50, 200, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 270, 200, 0));
		waitFor(() -> indicator.getText().toString().equals("1/2"));

		// Any retained pager page whose picture has loaded will do for saving.
		waitFor(() -> loaded((ViewGroup) pager) != null);
		save(loaded((ViewGroup) pager));
		String said = ShadowToast.getTextOfLatestToast();
		assertTrue(said, said.startsWith("图片已保存至"));
		// The toast ends with the saved file's path, and the file must not be empty.
		assertTrue(new File(said.substring("图片已保存至".length())).length() > 0);
	}

	@Test
	public void aPhotoThatFailedToLoadIsNotSaved() throws Exception {
		// The image path points at a file the server lacks, so loading fails and saving is refused
		// with the failure toast.
		api.store.first("topics", "id", "2").put("images", new JSONArray().put("/upload/topic/gone.png"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ListView list = feed(2);
		tap(((ViewGroup) ((ViewGroup) row(list, 1).findViewById(R.id.llShareImg)).getChildAt(0)).getChildAt(0));
		ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, next(main, ViewPagerActivity.class)).setup().get();
		waitFor(() -> toast("加载失败"));
		save((UIPhotoView) viewer.findViewById(R.id.uiPhotoView));
		assertTrue(toast("图片保存失败,SD卡不存在或空间不足"));
	}

	/** Long-presses a photo and taps 保存 in the popup that opens. */
	static void save(UIPhotoView shown) {
		// A down event, one second of main-looper time so the long-press fires, then an up event;
		// the save popup must be showing before its button is clicked.
		long t = SystemClock.uptimeMillis();
		shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shown.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 50, 0));
		PopupWindow save = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(save.isShowing());
		assertTrue(find(save.getContentView(), "保存").performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A photo page of the viewer whose picture has arrived. */
	static UIPhotoView loaded(ViewGroup pager) {
		// Checks each child page the pager keeps; returns the first whose picture has been set, or
		// null if none has.
		for (int i = 0; i < pager.getChildCount(); i++) {
			UIPhotoView v = (UIPhotoView) pager.getChildAt(i).findViewById(R.id.uiPhotoView);
			if (v != null && v.getDrawable() != null) {
				return v;
			}
		}
		return null;
	}

	static byte[] png(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}
}
