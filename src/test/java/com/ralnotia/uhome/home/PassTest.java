/*
 * Drives the home screen's visitor-pass and exit-pass tiles through their forms and checks three
 * things: the row the fake API stores, the QR payload passed to the next screen, and the toasts
 * shown. A further test checks the order in which the visitor form rejects bad input, and another
 * loads a shop notice into a WebView and calls its JavaScript bridge. Each screen is reached by
 * building the activity from the Intent its predecessor launched, so extras flow exactly as in the
 * app. Rows are read back from api.store, and the assertions assume the submission under test is
 * the only stored row.
 */
package com.ralnotia.uhome.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.HomeAdvertActivity;
import com.ralnotia.uhome.common.LoginActivity;
import com.ralnotia.uhome.main.MainActivity;
import com.ralnotia.uhome.main.goods.GoodDetailActivity;
import com.ralnotia.uhome.sendcode.ApplyReceiptActivity;
import com.ralnotia.uhome.sendcode.QrCodeActivity;
import com.ralnotia.uhome.sendcode.SendCodeActivity;
import com.ralnotia.uhome.util.ApplicationSetting;

/** Visitor pass, exit pass and the seller notice page. */
@RunWith(RobolectricTestRunner.class)
public class PassTest extends HomeRun {

	@Test
	public void visitorPassFromTheTileGivesItsQrCode() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		MainActivity main = home("翠湖花园-1栋-101");
		tap(main.findViewById(R.id.fangke_service_linear));
		// The form is built from the tile's own Intent so it starts with whatever extras the tile
		// supplied, which is where the prefilled contact and phone are checked from.
		Intent form = next(main);
		SendCodeActivity code = Robolectric.buildActivity(SendCodeActivity.class, form).setup().get();
		assertEquals("张三", text(code, R.id.com_contacts));
		assertEquals(OWNER, text(code, R.id.com_tel));
		((EditText) code.findViewById(R.id.com_mingdan)).setText("李四 王五");
		((EditText) code.findViewById(R.id.com_car)).setText("粤B12345");
		pick((TextView) code.findViewById(R.id.come_fang_tv), 1);
		pick((TextView) code.findViewById(R.id.to_fang_tv), 2);
		tap(code.findViewById(R.id.btn_createrecode));

		Intent qr = next(code);
		// The QR payload embeds the stored row's id, so it can only be checked after reading back
		// the first callers row: prefix, id, contact name and phone joined by hyphens.
		JSONObject row = api.store.table("callers").get(0);
		assertEquals("tc-visit-" + row.getString("id") + "-张三-" + OWNER, qr.getStringExtra("message"));
		assertEquals("访客码已生成", ShadowToast.getTextOfLatestToast());
		assertEquals("李四 王五", row.getString("list"));
		assertEquals(text(code, R.id.come_fang_tv), row.getString("startTime"));
		assertEquals("101", row.getString("room_id"));
		assertEquals("粤B12345", row.getString("car"));
		// No use count was entered, so the stored count of one is the form's default.
		assertEquals("1", row.getString("number"));
		// A new pass starts with an empty gate log; entries only appear once the gate records
		// visits.
		assertEquals(0, row.getJSONArray("callerLog").length());
		// The form closes itself after handing off to the QR screen, so pressing back does not
		// reopen a filled form.
		assertTrue(code.isFinishing());

		// long press the code, 保存
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Storage is marked mounted before the QR screen is built so the save can reach the toast
		// that names where the image went.
		QrCodeActivity shown = Robolectric.buildActivity(QrCodeActivity.class, qr).setup().get();
		assertEquals("访客二维码", text(shown, R.id.tv_top_title));
		ImageView img = (ImageView) shown.findViewById(R.id.code_img);
		assertTrue(img.performLongClick());
		// The long press opens a popup rather than a dialog, so it is taken from the application
		// shadow's latest popup window and its content view is tapped.
		PopupWindow save = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tap(save.getContentView());
		// Saving finishes asynchronously and the toast may still be null; String.valueOf turns
		// null into the text "null" so startsWith never throws while polling.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存至"));
	}

	@Test
	public void exitPassFromTheTileGivesItsQrCode() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		MainActivity main = home("翠湖花园-1栋-101");
		tap(main.findViewById(R.id.fangxingtiao_service_linear));
		// The exit-pass tile launches its form the same way, and the form is built from that
		// Intent.
		ApplyReceiptActivity apply = Robolectric.buildActivity(ApplyReceiptActivity.class, next(main)).setup().get();
		((EditText) apply.findViewById(R.id.apply_goods)).setText("旧沙发一张");
		((EditText) apply.findViewById(R.id.apply_list)).setText("李四");
		pick((TextView) apply.findViewById(R.id.from_time), 1);
		pick((TextView) apply.findViewById(R.id.to_time), 2);
		tap(apply.findViewById(R.id.btn_sure));

		Intent qr = next(apply);
		JSONObject row = api.store.table("releases").get(0);
		// The QR screen is shared by both pass kinds, so the exit pass differs only by its payload
		// prefix and the title extra.
		assertEquals("tc-out-" + row.getString("id") + "-张三-" + OWNER, qr.getStringExtra("message"));
		assertEquals("放行条二维码", qr.getStringExtra("title"));
		assertEquals("旧沙发一张", row.getString("article"));
		assertEquals("李四", row.getString("list"));
		assertEquals("1", row.getString("people"));
		assertEquals("1", row.getString("customer_id"));
	}

	@Test
	public void visitorFormChecksTimesAndFields() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		// Built without the tile's Intent, so only the validation is under test.
		SendCodeActivity code = Robolectric.buildActivity(SendCodeActivity.class).setup().get();
		EditText list = (EditText) code.findViewById(R.id.com_mingdan);
		TextView from = (TextView) code.findViewById(R.id.come_fang_tv), to = (TextView) code.findViewById(R.id.to_fang_tv);

		// Each tap below fixes only the field the previous toast complained about, so the sequence
		// of toasts proves the order of checks: start time in the past, end too close to start,
		// empty list, bad phone.
		pick(from, -1);
		tap(code.findViewById(R.id.btn_createrecode));
		assertEquals("来访时间不能小于当前时间", ShadowToast.getTextOfLatestToast());
		pick(from, 3); // the end, now + 2 h, is then before the start
		tap(code.findViewById(R.id.btn_createrecode));
		assertEquals("离开时间必须在来访时间2小时之后", ShadowToast.getTextOfLatestToast());
		pick(to, 4);
		tap(code.findViewById(R.id.btn_createrecode));
		assertEquals("请填写出行名单", ShadowToast.getTextOfLatestToast());
		list.setText("李四");
		((EditText) code.findViewById(R.id.com_tel)).setText("1380000");
		tap(code.findViewById(R.id.btn_createrecode));
		assertEquals("请填写正确的电话号码", ShadowToast.getTextOfLatestToast());
		// No failed submission reached the API.
		assertEquals(0, api.store.table("callers").size());
	}

	@Test
	public void sellerNoticeShowsAndItsBridgeOpensScreens() throws Exception {
		// No login happens here, so the bridge's login call below finds no session.
		HomeAdvertActivity page = Robolectric.buildActivity(HomeAdvertActivity.class,
				new Intent().putExtra("noticeid", "1").putExtra("type", "2")).setup().get();
		// The notice is fetched asynchronously, and its title appearing marks the end of the load.
		waitFor(() -> text(page, R.id.tv_top_title).equals("本店春季上新"));
		ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.wvAdvertDetail));
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("满100减10"));
		// The HTML is loaded with the API address as base URL, so relative links and images in the
		// notice resolve against the API host.
		assertEquals(ApplicationSetting.API_URL, web.getLastLoadDataWithBaseURL().baseUrl);

		// the page's script calls jsObj on the WebView's own thread
		Object js = web.getJavascriptInterface("jsObj");
		// Called with no session, Login asks through the unlogin dialog, and confirming it
		// launches the login screen.
		call(js, "Login");
		waitFor(() -> dialogSays(page.getString(R.string.unlogin)));
		press(page.getString(R.string.sure_msg));
		assertEquals(LoginActivity.class.getName(), next(page).getComponent().getClassName());
		call(js, "Alert", "领券成功");
		waitFor(() -> dialogSays("领券成功"));
		// IntentGoods opens the goods detail with the given id and closes the notice page.
		call(js, "IntentGoods", "1");
		Intent goods = next(page);
		assertEquals(GoodDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("1", goods.getStringExtra("goodid"));
		assertTrue(page.isFinishing());
	}

	/**
	 * Runs a bridge method by reflection on a separate thread, as page script would, and waits for
	 * it; it supports zero or one String argument, since any other count would find the
	 * one-parameter method and then fail at invoke.
	 */
	private static void call(final Object js, final String name, final String... args) throws Exception {
		final Method m = args.length == 0 ? js.getClass().getMethod(name) : js.getClass().getMethod(name, String.class);
		m.setAccessible(true);
		Thread bridge = new Thread(() -> {
			try {
				// The cast spreads the String array as the argument list instead of passing it as
				// a single argument; an empty array means no arguments.
				m.invoke(js, (Object[]) args);
			} catch (Exception e) {
				// Wraps checked exceptions from invoke, including the bridge method's own failure
				// carried inside InvocationTargetException.
				throw new RuntimeException(e);
			}
		});
		// An exception on another thread does not fail the test by itself, so the handler records
		// it and join makes the recorded value visible here before it is rethrown for JUnit to
		// report.
		final Throwable[] failed = new Throwable[1];
		bridge.setUncaughtExceptionHandler((t, e) -> failed[0] = e);
		bridge.start();
		bridge.join();
		if (failed[0] != null) {
			throw new AssertionError(failed[0]);
		}
	}
}
