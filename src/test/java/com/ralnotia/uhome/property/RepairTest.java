package com.ralnotia.uhome.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.complainandrepair.ComplainInfoActivity;
import com.ralnotia.uhome.complainandrepair.ComplaintsAndRepairActivity;
import com.ralnotia.uhome.complainandrepair.NewComplainAndRepairActivity;
import com.ralnotia.uhome.components.CircleScheduleDialog;
import com.ralnotia.uhome.multi_image_selector.MultiImageSelectorActivity;
import com.ralnotia.uhome.photoview.ViewPagerActivity;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;

/** Repairs and complaints: filing one with photos, the list of mine, its detail and work log, rating it. */
@RunWith(RobolectricTestRunner.class)
public class RepairTest extends PropertyRun {

	/** The photo grid's cell at a position, as shown. */
	private static View cell(Activity a, int position) {
		GridView grid = a.findViewById(R.id.biaodan_pic);
		return grid.getAdapter().getView(position, null, grid);
	}

	/** Taps the add cell, then 从相册选择: the picker the screen starts. */
	private static Intent openPicker(Activity a) throws Exception {
		tap(cell(a, 0).findViewById(R.id.imageButton));
		assertTrue(popup().isShowing());
		tap(popup().getContentView().findViewById(R.id.btn_popup_view_icon));
		Intent pick = next(a);
		assertStarts(MultiImageSelectorActivity.class, pick);
		return pick;
	}

	/** Picks one photo (a small picture file) in the picker. */
	private static void pickPhoto(Activity a) throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "leak.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add(photo.getAbsolutePath());
		shadowOf(a).receiveResult(openPicker(a), Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
	}

	/** Files a complaint through the screen Home's 故障报修 tile opens; gives the stored ticket. */
	private JSONObject fileComplaint(String content, boolean photo) throws Exception {
		final NewComplainAndRepairActivity form = Robolectric.buildActivity(NewComplainAndRepairActivity.class).setup().get();
		((Spinner) form.findViewById(R.id.spinner_category)).setSelection(2);
		waitFor(() -> text(form, R.id.baoxiuneirong).equals("投诉内容"));
		assertEquals(View.GONE, form.findViewById(R.id.yuyue_time_ll).getVisibility());
		if (photo) {
			pickPhoto(form);
		}
		((TextView) form.findViewById(R.id.etContent)).setText(content);
		tap(form.findViewById(R.id.btn_submit));
		waitFor(() -> form.isFinishing());
		assertEquals("提交成功", toast());
		return api.store.first("complaints", "complain_content", content);
	}

	@Test
	public void aRepairIsFiledWithAPhoto() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		final NewComplainAndRepairActivity form = Robolectric.buildActivity(NewComplainAndRepairActivity.class).setup().get();
		assertEquals(OWNER, text(form, R.id.etPhone));
		assertEquals("翠湖花园-1栋-101", text(form, R.id.tv_room));
		assertEquals(View.VISIBLE, form.findViewById(R.id.yuyue_time_ll).getVisibility());
		GridView grid = form.findViewById(R.id.biaodan_pic);
		assertEquals(1, grid.getAdapter().getCount());

		// Cancelling the picker keeps the add cell.
		shadowOf(form).receiveResult(openPicker(form), Activity.RESULT_CANCELED, null);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, cell(form, 0).findViewById(R.id.linearButton).getVisibility());
		pickPhoto(form);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, cell(form, 0).findViewById(R.id.imageDelete).getVisibility());

		tap(form.findViewById(R.id.btn_submit));
		assertEquals("请填写报修内容", toast());
		((TextView) form.findViewById(R.id.etContent)).setText("厨房水龙头漏水");
		tap(form.findViewById(R.id.btn_submit));
		waitFor(() -> form.isFinishing());
		assertEquals("提交成功", toast());
		boolean progress = false;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			progress |= d instanceof CircleScheduleDialog;
		}
		assertTrue(progress);

		JSONObject t = api.store.first("complaints", "customer_id", "1");
		assertEquals("1", t.getString("model"));
		assertEquals("0", t.getString("state"));
		assertEquals("厨房水龙头漏水", t.getString("complain_content"));
		assertEquals("翠湖花园1栋101", t.getString("complain_address"));
		assertTrue(t.getLong("appointment_time") * 1000 > System.currentTimeMillis());
		String image = new JSONArray(t.getString("images")).getString(0);
		try (InputStream in = new URL(image).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
	}

	@Test
	public void anAppointmentBeforeNowIsRefused() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		NewComplainAndRepairActivity form = Robolectric.buildActivity(NewComplainAndRepairActivity.class).setup().get();
		tap(form.findViewById(R.id.yuyue_time));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(picker.isShowing());
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH),
				yesterday.get(Calendar.DAY_OF_MONTH));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(form, R.id.yuyue_time).startsWith(String.format("%tF", yesterday)));
		((TextView) form.findViewById(R.id.etContent)).setText("楼道灯不亮");
		tap(form.findViewById(R.id.btn_submit));
		assertEquals("预约时间要大于当前时间", toast());
		assertFalse(form.isFinishing());
		assertEquals(0, api.store.table("complaints").size());
	}

	@Test
	public void myTicketsPageAndOpenWithLogAndPhotos() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		JSONObject mine = fileComplaint("邻居装修噪音", true);
		assertEquals("3", mine.getString("model"));
		assertEquals("", mine.getString("appointment_time"));
		for (int i = 0; i < 10; i++) {
			JSONObject older = new JSONObject(mine.toString()).put("id", api.store.newId()).put("complain_content", "旧投诉" + i);
			api.store.table("complaints").add(older.put("create_time", mine.getLong("create_time") - 3600));
		}

		ComplaintsAndRepairActivity tickets = Robolectric.buildActivity(ComplaintsAndRepairActivity.class).setup().get();
		final PullToRefreshListView list = tickets.findViewById(R.id.list_view);
		final ListView rows = list.getRefreshableView();
		waitFor(() -> count(rows) == 10);
		assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
		pullUp(list);
		waitFor(() -> count(rows) == 11);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
		assertTrue(texts(row(rows, 0)), texts(row(rows, 0)).matches("张三\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\|邻居装修噪音\\|待指派\\|"));

		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		Intent open = next(tickets);
		assertStarts(ComplainInfoActivity.class, open);
		assertEquals("3", open.getStringExtra("model"));
		final ComplainInfoActivity info = Robolectric.buildActivity(ComplainInfoActivity.class, open).setup().get();
		final LinearLayout log = info.findViewById(R.id.recorder_ll);
		waitFor(() -> log.getChildCount() == 2);
		assertEquals("投诉", text(info, R.id.tv_baoxiu_category));
		assertEquals("张三", text(info, R.id.tv_owner_name));
		assertEquals(OWNER, text(info, R.id.tv_owner_phone));
		assertEquals("TS" + mine.getString("id"), text(info, R.id.tv_baoxiu_sn));
		assertEquals(View.GONE, info.findViewById(R.id.yuyue_ll).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.pinjia_ll).getVisibility());
		assertTrue(texts(log), texts(log).matches("工单记录\\|\\d{4}-.*\\|投诉已提交，等待物业指派\\|"));

		LinearLayout photos = info.findViewById(R.id.imageslin);
		assertEquals(1, photos.getChildCount());
		tap(photos.getChildAt(0));
		Intent viewer = next(info);
		assertStarts(ViewPagerActivity.class, viewer);
		assertEquals(new JSONArray(mine.getString("images")).getString(0), viewer.getStringArrayListExtra("image_urls").get(0));
		assertEquals(0, viewer.getIntExtra("image_index", -1));
	}

	@Test
	public void aFinishedTicketIsRated() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		JSONObject mine = fileComplaint("电梯异响", false);
		mine.put("state", "3"); // the property staff finished it

		ComplaintsAndRepairActivity tickets = Robolectric.buildActivity(ComplaintsAndRepairActivity.class).setup().get();
		final ListView rows = ((PullToRefreshListView) tickets.findViewById(R.id.list_view)).getRefreshableView();
		waitFor(() -> count(rows) == 1);
		assertTrue(texts(row(rows, 0)).endsWith("已处理,待评价|"));
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		Intent open = next(tickets);
		final ComplainInfoActivity info = Robolectric.buildActivity(ComplainInfoActivity.class, open).setup().get();
		waitFor(() -> info.findViewById(R.id.pinjia_ll).getVisibility() == View.VISIBLE);

		tap(info.findViewById(R.id.btn_submit));
		assertEquals("请选择服务态度", toast());
		info.findViewById(R.id.fwtd2).performClick();
		info.findViewById(R.id.fwxl3).performClick();
		info.findViewById(R.id.zysp1).performClick();
		((TextView) info.findViewById(R.id.pingjia_content)).setText("处理及时");
		tap(info.findViewById(R.id.btn_submit));
		waitFor(() -> info.isFinishing());
		assertEquals("评价成功", toast());
		assertEquals(1, shadowOf(info).getResultCode());
		shadowOf(tickets).receiveResult(open, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertTrue(texts(row(rows, 0)).endsWith("已处理，已评价|"));

		assertEquals("4", mine.getString("state"));
		assertEquals("2|3|1|处理及时", mine.getString("service_attitude") + "|" + mine.getString("service_efficiency") + "|"
				+ mine.getString("professional_level") + "|" + mine.getString("final_evaluate_note"));
		// Opened again, the rating shows and can't be changed.
		final ComplainInfoActivity again = Robolectric.buildActivity(ComplainInfoActivity.class, open).setup().get();
		waitFor(() -> ((RadioButton) again.findViewById(R.id.fwxl3)).isChecked());
		assertFalse(again.findViewById(R.id.fwxl3).isEnabled());
		assertEquals(View.GONE, again.findViewById(R.id.btn_submit).getVisibility());
	}
}
