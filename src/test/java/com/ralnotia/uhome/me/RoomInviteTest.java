/*
 * Covers the rooms an account holds and the invitations that bind family members or tenants to a
 * room, seen from the inviting owner and from the SECOND account. Fixture rows go straight into
 * the residents, invites and bindings tables before login. Some tests log in again as the other
 * account within the same run, so store state carries across both sides. Lists load asynchronously
 * inside fragments or pull-to-refresh wrappers and are reached through roomList and sentList.
 * Results between screens are handed back with receiveResult, standing in for the platform's
 * return to the caller.
 */
package com.ralnotia.uhome.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.main.MainActivity;
import com.ralnotia.uhome.util.UserPreferences;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;

/** My rooms and verification; invitations sent by an owner and received by the invited account. */
@RunWith(RobolectricTestRunner.class)
public class RoomInviteTest extends MeRun {

	/**
	 * The invited account's mobile; tests log in with it using the owner's password.
	 */
	static final String SECOND = "13800000002";

	/** An invitation the owner sent for a room (type 1 family, 2 tenant; state 0 pending, 1 accepted). */
	JSONObject invite(String type, String room, String name, String mobile, String state) throws Exception {
		// Tenant invitations get a fixed one-year validity, and family ones get empty dates;
		// create_time is fixed so rows do not depend on the clock.
		boolean tenant = type.equals("2");
		return api.store.insert("invites", new JSONObject().put("customer_id", "1").put("inviter", "张三").put("room_id", room)
				.put("type", type).put("name", name).put("mobile", mobile).put("remark", "").put("status_num", state)
				.put("begin_time", tenant ? "2030-01-01" : "").put("end_time", tenant ? "2030-12-31" : "")
				.put("create_time", "2025-05-01 10:00:00"));
	}

	static ListView roomList(MyRoomActivity a) {
		// Returns the list inside the pull-to-refresh wrapper, which is what rows and row read.
		return ((PullToRefreshListView) a.findViewById(R.id.room_listview)).getRefreshableView();
	}

	/** The owner's invitation list of one kind ("qinren" family, "zhuke" tenant). */
	static ListView sentList(InviteActivity host, String tag) throws Exception {
		// The fragment is added after setup returns, so the lookup waits until it and its view
		// exist.
		waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& host.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return (ListView) host.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list_view);
	}

	@Test
	public void verificationBindsThePropertyRecordsAndListsMyRooms() throws Exception {
		// A resident record with type 2 for room 102 under the owner's mobile is picked up by
		// verification when My Rooms opens. That gives three rooms, with the extra one last.
		api.store.table("residents").add(new JSONObject().put("room_id", "102").put("mobile", OWNER).put("name", "张三").put("type", "2"));
		login(OWNER, OWNER_PASSWORD);
		MyRoomActivity a = Robolectric.buildActivity(MyRoomActivity.class).setup().get();
		ListView list = roomList(a);
		waitFor(() -> rows(list).size() == 3);
		assertEquals("认证成功,资料已更新", ShadowToast.getTextOfLatestToast());
		assertEquals("[翠湖花园-1栋-101, 金桂苑-2栋-201, 翠湖花园-1栋-102]", rows(list).toString());
		// The resident type 2 room shows the owner icon, and its type becomes the cached besttype.
		assertTrue(looks(((ImageView) row(list, 2).findViewById(R.id.shengfen_iamge)).getDrawable(), R.drawable.myroom_owner));
		assertEquals("2", new UserPreferences(a).getString("besttype", ""));
	}

	@Test
	public void invitedAccountRefusesOneAndAcceptsTheOtherRoom() throws Exception {
		invite("1", "201", "李小四", SECOND, "0");
		invite("2", "101", "李小四", SECOND, "0");
		// SECOND has no resident record, so verification finds nothing and the toast says so.
		login(SECOND, OWNER_PASSWORD);
		MyRoomActivity a = Robolectric.buildActivity(MyRoomActivity.class).setup().get();
		ListView list = roomList(a);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("暂无可认证的房间"));
		tap(a.findViewById(R.id.my_inivte_radio));
		waitFor(() -> rows(list).size() == 2);
		// The tenant invitation row includes its validity dates; the family one has none.
		assertTrue(rows(list).get(0), rows(list).get(0).startsWith("张三邀请李小四成为翠湖花园-1栋-101的租客有效期:2030-01-01——2030-12-31"));
		assertTrue(rows(list).get(1), rows(list).get(1).startsWith("张三邀请李小四成为金桂苑-2栋-201的家人"));

		// Refusing needs no confirmation, while accepting does.
		tap(row(list, 1).findViewById(R.id.btn_disagree));
		waitFor(() -> "已拒绝邀请".equals(ShadowToast.getTextOfLatestToast()));
		tap(row(list, 0).findViewById(R.id.btn_agree));
		press("确定");
		waitFor(() -> "已接受邀请".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(rows(list).get(0).endsWith("已接受"));
		assertTrue(rows(list).get(1).endsWith("已拒绝"));
		// Accepting stores the invitee's name from the invitation into preferences.
		assertEquals("李小四", new UserPreferences(a).getString("name", ""));

		tap(a.findViewById(R.id.my_room_radio));
		((PullToRefreshListView) a.findViewById(R.id.room_listview)).setRefreshing();
		waitFor(() -> rows(list).size() == 1);
		assertEquals("翠湖花园-1栋-101有效期:2030-01-01——2030-12-31", rows(list).get(0));
		assertTrue(looks(((ImageView) row(list, 0).findViewById(R.id.shengfen_iamge)).getDrawable(), R.drawable.myroom_rent));
		// The accepted tenant room shows the rent icon and caches besttype 4, the binding type
		// used for tenants.
		assertEquals("4", new UserPreferences(a).getString("besttype", ""));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home screen now shows the accepted room as the current one.
		waitFor(() -> ((TextView) main.findViewById(R.id.community_name)).getText().toString().equals("翠湖花园-1栋-101"));
	}

	@Test
	public void ownerInvitesATenantWhoSeesTheInvitation() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		InviteActivity host = Robolectric.buildActivity(InviteActivity.class).setup().get();
		tap(host.findViewById(R.id.rbtnTenant));
		ListView list = sentList(host, "zhuke");
		View root = (View) list.getParent();
		// With no tenant invitations yet, the empty-state view shows, and its add button is used.
		waitFor(() -> root.findViewById(R.id.no_datas).isShown());
		tap(root.findViewById(R.id.ibntAdd));
		Intent add = next(host, InviteAddActivity.class);
		// The add form is told which kind of invitation to make through the type extra, "2" for
		// tenant.
		assertEquals("2", add.getStringExtra("type"));

		InviteAddActivity a = Robolectric.buildActivity(InviteAddActivity.class, add).setup().get();
		TextView room = (TextView) a.findViewById(R.id.select_room);
		// The owner's room is preselected once it loads.
		waitFor(() -> room.getText().toString().equals("翠湖花园-1栋-101"));
		((EditText) a.findViewById(R.id.tv_name)).setText("李四");
		((EditText) a.findViewById(R.id.tv_phone)).setText(SECOND);
		((EditText) a.findViewById(R.id.etRemark)).setText("租一年");
		tap(a.findViewById(R.id.tvEndDate));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 0 day 31 gives 2099-01-31.
		picker.updateDate(2099, 0, 31);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ((TextView) a.findViewById(R.id.tvEndDate)).getText().toString().equals("2099-01-31"));
		tap(a.findViewById(R.id.btn_add));
		waitFor(() -> a.isFinishing());
		// The form closes with result code 1, not RESULT_OK, and the host is handed the same code
		// below.
		assertEquals(1, shadowOf(a).getResultCode());
		JSONObject stored = api.store.first("invites", "mobile", SECOND);
		assertEquals("101", stored.getString("room_id"));
		assertEquals("2099-01-31", stored.getString("end_time"));

		shadowOf(host).receiveResult(add, 1, null);
		waitFor(() -> rows(list).size() == 1);
		// A sent row joins name, mobile and the pending status.
		assertEquals("李四" + SECOND + "待接受", rows(list).get(0));

		// Logging in as the invitee in the same run shows the invitation from the other side.
		login(SECOND, OWNER_PASSWORD);
		MyRoomActivity invited = Robolectric.buildActivity(MyRoomActivity.class).setup().get();
		tap(invited.findViewById(R.id.my_inivte_radio));
		waitFor(() -> rows(roomList(invited)).size() == 1);
		assertTrue(rows(roomList(invited)).get(0).startsWith("张三邀请李四成为翠湖花园-1栋-101的租客有效期:"));
	}

	@Test
	public void badMobileAndSelfInvitationAnswerWithTheirMessages() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		InviteAddActivity a = Robolectric.buildActivity(InviteAddActivity.class, new Intent().putExtra("type", "1")).setup().get();
		waitFor(() -> ((TextView) a.findViewById(R.id.select_room)).getText().length() > 0);
		((EditText) a.findViewById(R.id.tv_name)).setText("李四");
		((EditText) a.findViewById(R.id.tv_phone)).setText("1380000");
		// A seven-digit number fails the local mobile check before anything is sent.
		tap(a.findViewById(R.id.btn_add));
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.tv_phone)).setText(OWNER);
		tap(a.findViewById(R.id.btn_add));
		// The owner's own number passes locally, and the refusal comes back from the server
		// asynchronously.
		waitFor(() -> "不能邀请自己".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// The form stays open and nothing is stored.
		assertTrue(api.store.table("invites").isEmpty());
	}

	@Test
	public void aTenantHasNoRoomToInviteToAndTheFormCloses() throws Exception {
		// SECOND is bound only as a tenant (type 4) of room 102, so it has no room it may invite
		// to.
		api.store.table("bindings").add(new JSONObject().put("customer_id", "2").put("room_id", "102").put("type", "4")
				.put("start_time", "2030-01-01").put("end_time", "2030-12-31"));
		login(SECOND, OWNER_PASSWORD);
		InviteAddActivity a = Robolectric.buildActivity(InviteAddActivity.class, new Intent().putExtra("type", "1")).setup().get();
		// The dialog text is searched in its decor view because the dialog is not an AlertDialog
		// under test control.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "暂无房间信息") != null);
		press("确认");
		assertTrue(a.isFinishing());
	}

	@Test
	public void pendingInvitationIsEditedFromItsDetail() throws Exception {
		JSONObject stored = invite("1", "101", "王五", "13800000005", "0");
		login(OWNER, OWNER_PASSWORD);
		InviteActivity host = Robolectric.buildActivity(InviteActivity.class).setup().get();
		ListView list = sentList(host, "qinren");
		waitFor(() -> rows(list).size() == 1);
		list.performItemClick(row(list, 0), 1, 0);
		Intent detail = next(host, InviteInfoActivity.class);

		InviteInfoActivity a = Robolectric.buildActivity(InviteInfoActivity.class, detail).setup().get();
		EditText name = (EditText) a.findViewById(R.id.etName);
		waitFor(() -> name.getText().toString().equals("王五"));
		assertEquals("翠湖花园-1栋-101", ((TextView) a.findViewById(R.id.etroom)).getText().toString());
		// A pending invitation's name stays editable.
		assertTrue(name.isEnabled());
		name.setText("王小五");
		((EditText) a.findViewById(R.id.etRemark)).setText("周末来住");
		tap(a.findViewById(R.id.btnCommit));
		waitFor(() -> a.isFinishing());
		// The remark is saved into the same stored object.
		assertEquals("周末来住", stored.getString("remark"));

		// Passing the detail's own result back makes the list show the new name.
		shadowOf(host).receiveResult(detail, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals("王小五13800000005待接受", rows(list).get(0));
	}

	@Test
	public void swipeDeletesAPendingInvitationAndRevokesAnAcceptedOne() throws Exception {
		// An accepted family invitation with its binding (type 3) for customer 2, plus a pending
		// one; row 0 is the pending one, as the checks below show.
		invite("1", "101", "赵六", SECOND, "1").put("invitee_id", "2");
		api.store.table("bindings").add(new JSONObject().put("customer_id", "2").put("room_id", "101").put("type", "3")
				.put("start_time", "").put("end_time", ""));
		invite("1", "101", "王五", "13800000005", "0");
		login(OWNER, OWNER_PASSWORD);
		InviteActivity host = Robolectric.buildActivity(InviteActivity.class).setup().get();
		ListView list = sentList(host, "qinren");
		waitFor(() -> rows(list).size() == 2);

		swipeMenu(list, 0);
		press("确定");
		waitFor(() -> rows(list).size() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Swiping a pending invitation deletes it outright.
		assertNull(api.store.first("invites", "name", "王五"));

		swipeMenu(list, 0);
		press("确定");
		// Swiping an accepted one keeps the row, marks the relationship ended, and removes the
		// binding.
		waitFor(() -> rows(list).get(0).endsWith("已解除关系"));
		assertNull(api.store.first("bindings", "customer_id", "2"));
	}

	@Test
	public void loadMoreTurnsOnAfterAFullPage() throws Exception {
		// Twelve invitations; starting at 10 keeps i at two digits, so each mobile has eleven
		// digits.
		for (int i = 10; i < 22; i++) {
			invite("1", "101", "家人" + i, "139000000" + i, "0");
		}
		login(OWNER, OWNER_PASSWORD);
		InviteActivity host = Robolectric.buildActivity(InviteActivity.class).setup().get();
		ListView list = sentList(host, "qinren");
		// The first page shows ten rows, and the load-more control sits in the adapter's last
		// item.
		waitFor(() -> rows(list).size() == 10);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		View more = find(footer, "查看更多");
		assertTrue(more.performClick());
		waitFor(() -> rows(list).size() == 12);
		// The second page returns only two rows, fewer than a full page, so the control hides.
		assertEquals(View.GONE, more.getVisibility());
	}
}
