/*
 * Drives the account screens end to end against AppRun's api and the JSON tables in api.store:
 * registration with SMS codes, login and remembered passwords, password reset and change, the
 * server session check, the personal centre, profile and avatar edits, settings and logout. Each
 * test acts only through taps and typing, then checks both sides: the app's SharedPreferences and
 * local User table, and the rows the store holds. The private helpers chain the steps a user
 * takes; loginScreen authenticates the device first so LoginActivity has a key to send, and code
 * reads each SMS code back from the store's "sms" table.
 */
package com.ralnotia.uhome.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.ralnotia.uhome.AppRun;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.ForgotPwdActivity;
import com.ralnotia.uhome.common.LoginActivity;
import com.ralnotia.uhome.common.RegisterActivity;
import com.ralnotia.uhome.common.model.User;
import com.ralnotia.uhome.main.MainActivity;
import com.ralnotia.uhome.me.MyInfoActivity;
import com.ralnotia.uhome.me.MyselfActivity;
import com.ralnotia.uhome.me.SettingsActivity;
import com.ralnotia.uhome.service.DownLoadService;
import com.ralnotia.uhome.util.ApplicationSetting;
import com.ralnotia.uhome.util.CheckLoginUtils;
import com.ralnotia.uhome.util.MatcherUtil;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;
import com.renrelin.frame.utils.FileUtils;

import cn.jpush.android.api.JPushInterface;

/** Account jobs through their screens: register, log in, passwords, session check, personal centre, profile, settings, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppRun {

	/**
	 * The application context reaches the same preferences and database the activities write, so
	 * state can be checked after the activities have finished.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	// ---- register ----

	@Test
	public void registerThenLoginActivityLogsTheNewAccountIn() throws Exception {
		// btn_register must start RegisterActivity for result with request code 1; the
		// IntentForResult is kept so the result can be handed back to the login screen later.
		LoginActivity login = loginScreen();
		tap(login.findViewById(R.id.btn_register));
		ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(1, forResult.requestCode);
		final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, forResult.intent).setup().get();

		// Registration shows three stages in turn (phone, code, password), and each wait checks
		// that the next layout became visible after the server answered.
		type(reg, R.id.et_phone, "13900000002");
		tap(reg.findViewById(R.id.btn_get_securitycode));
		waitFor(() -> reg.findViewById(R.id.ll_register_second).getVisibility() == View.VISIBLE);
		// Type "0" selects the registration code saved for this number; the reset flow reads type
		// "1".
		type(reg, R.id.et_captcha, code("13900000002", "0"));
		tap(reg.findViewById(R.id.btn_post_securitycode));
		waitFor(() -> reg.findViewById(R.id.ll_register_third).getVisibility() == View.VISIBLE);
		type(reg, R.id.et_password1, "abc123");
		type(reg, R.id.et_password2, "abc123");
		tap(reg.findViewById(R.id.btn_complete_register));
		waitFor(() -> reg.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The server keeps the MD5 digest of the password, the same digest MatcherUtil computes on
		// the client.
		assertEquals(MatcherUtil.getMD5("abc123"), api.store.first("customers", "mobile", "13900000002").getString("password"));

		// Handing the register screen's result to the login screen under request code 1 makes it
		// log the new account in with nothing typed; the mobile then appears in preferences.
		shadowOf(login).receiveResult(forResult.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		waitFor(() -> login.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000002", prefs().getString("mobile", ""));
	}

	@Test
	public void registerChecksPhoneTakenMobileAndCode() throws Exception {
		final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		tap(reg.findViewById(R.id.btn_get_securitycode));
		// An empty phone is refused locally with an alert before any request, so the message is
		// read at once, with no wait.
		assertEquals("请输入手机号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		type(reg, R.id.et_phone, OWNER);
		tap(reg.findViewById(R.id.btn_get_securitycode));
		// waitToast is used wherever the refusal comes back from the server.
		waitToast("该手机号已注册");

		type(reg, R.id.et_phone, "13900000003");
		tap(reg.findViewById(R.id.btn_get_securitycode));
		waitFor(() -> reg.findViewById(R.id.ll_register_second).getVisibility() == View.VISIBLE);
		// The "x" prefix guarantees a code that differs from the stored one, so the third stage
		// must stay hidden.
		type(reg, R.id.et_captcha, "x" + code("13900000003", "0"));
		tap(reg.findViewById(R.id.btn_post_securitycode));
		waitToast("验证码错误");
		assertEquals(View.GONE, reg.findViewById(R.id.ll_register_third).getVisibility());
	}

	// ---- log in ----

	@Test
	public void loginStoresProfileRoomAccountAndPushTarget() throws Exception {
		// With remember ticked, the login saves the account into the local User table with chkbox
		// "1" and the password's MD5.
		rememberedLogin(OWNER, OWNER_PASSWORD);

		SharedPreferences p = prefs();
		assertTrue(p.getBoolean("isLogin", false));
		assertEquals("张三", p.getString("nickname", ""));
		// The community id and type saved here are what the push tag is built from, so the tag
		// must contain community_1 and type_2.
		assertEquals("1", p.getString("jiaofei_community_id", ""));
		assertEquals("2", p.getString("besttype", ""));
		User user = DbUtils.create(app).findFirst(Selector.from(User.class).where("userId", "=", "1"));
		assertEquals("1", user.getChkbox());
		assertEquals(MatcherUtil.getMD5(OWNER_PASSWORD), user.getPassWord());
		// Push registration follows the login asynchronously, so the target row, aliased by
		// customer id "1", is polled for.
		waitFor(() -> api.store.first("push_targets", "alias", "1") != null);
		String tag = api.store.first("push_targets", "alias", "1").getString("tag");
		assertTrue(tag, tag.contains("community_1") && tag.contains("type_2"));

		// A new login screen must prefill the remembered digest, and logging in with it must
		// succeed.
		loginAsRemembered(OWNER_PASSWORD);
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		LoginActivity login = loginScreen();
		// With a mobile but no password the password toast shows; with both empty the mobile toast
		// shows, so the mobile is checked before the password.
		submitLogin(login, OWNER, "");
		assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
		submitLogin(login, "", "");
		assertEquals("请填写手机号码/用户名", ShadowToast.getTextOfLatestToast());
		// A wrong password is rejected by the server; the screen stays open and no login flag is
		// set.
		submitLogin(login, OWNER, "654321");
		waitToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		assertFalse(prefs().getBoolean("isLogin", false));
	}

	// ---- forgot / change password ----

	@Test
	public void forgotPasswordFromLoginResetsIt() throws Exception {
		// Two accounts are remembered, the owner last, so the final check can show that the reset
		// touches only the owner's saved password.
		rememberedLogin("13800000002", OWNER_PASSWORD);
		rememberedLogin(OWNER, OWNER_PASSWORD);
		LoginActivity login = loginScreen();
		tap(login.findViewById(R.id.btn_Forgot_Pwd));
		Intent next = shadowOf(login).getNextStartedActivity();
		// from 0 marks the reset path opened from login; MyInfoActivity passes 1, which opens the
		// same screen straight on the password stage.
		assertEquals(0, next.getIntExtra("from", -1));
		final ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class, next).setup().get();

		// An unregistered number is refused by the server before any code is sent.
		type(forgot, R.id.et_phone, "13900000009");
		tap(forgot.findViewById(R.id.btn_get_securitycode));
		waitToast("该手机号未注册");
		type(forgot, R.id.et_phone, OWNER);
		tap(forgot.findViewById(R.id.btn_get_securitycode));
		waitFor(() -> forgot.findViewById(R.id.ll_forgot_second).getVisibility() == View.VISIBLE);
		type(forgot, R.id.et_captcha, code(OWNER, "1"));
		tap(forgot.findViewById(R.id.btn_post_securitycode));
		waitFor(() -> forgot.findViewById(R.id.ll_forgot_third).getVisibility() == View.VISIBLE);
		// In reset mode the old-password row stays hidden; the SMS code takes its place.
		assertEquals(View.GONE, forgot.findViewById(R.id.ll_old_password).getVisibility());
		type(forgot, R.id.et_password1, "newpass");
		type(forgot, R.id.et_password2, "newpass");
		tap(forgot.findViewById(R.id.btn_complete));
		waitFor(() -> forgot.isFinishing());
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

		// The login screen now prefills the new password's digest, so the local row for this
		// mobile was updated.
		loginAsRemembered("newpass");
		assertTrue(prefs().getBoolean("isLogin", false));
		// Only the reset mobile's remembered password follows.
		User other = DbUtils.create(app).findFirst(Selector.from(User.class).where("username", "=", "13800000002"));
		assertEquals(MatcherUtil.getMD5(OWNER_PASSWORD), other.getPassWord());
	}

	@Test
	public void changePasswordFromMyInfoNeedsTheOldOne() throws Exception {
		rememberedLogin(OWNER, OWNER_PASSWORD);
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		tap(info.findViewById(R.id.tv_updatapassword));
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("from", -1));
		final ForgotPwdActivity change = Robolectric.buildActivity(ForgotPwdActivity.class, next).setup().get();
		// Opened with from 1, the screen skips the phone and code stages and starts on the
		// password stage.
		assertEquals(View.VISIBLE, change.findViewById(R.id.ll_forgot_third).getVisibility());

		// A wrong old password is refused by the server and the screen stays open; only the old
		// field is retyped next, since the new pair is still in place.
		type(change, R.id.et_old_password, "111111");
		type(change, R.id.et_password1, "654321");
		type(change, R.id.et_password2, "654321");
		tap(change.findViewById(R.id.btn_complete));
		waitToast("原密码错误");
		type(change, R.id.et_old_password, OWNER_PASSWORD);
		tap(change.findViewById(R.id.btn_complete));
		waitFor(() -> change.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		// The old password is now refused, and the remembered digest has become the new
		// password's.
		submitLogin(loginScreen(), OWNER, OWNER_PASSWORD);
		waitToast("用户名或密码错误");
		loginAsRemembered("654321");
	}

	// ---- session check ----

	/** MainActivity once Home has loaded the current room (which also sets the push tags). */
	private MainActivity home() throws Exception {
		// Home loads the current room asynchronously, and the room label appearing marks that the
		// loading is done.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> text(main, R.id.community_name).equals("翠湖花园-1栋-101"));
		return main;
	}

	@Test
	public void loginOnAnotherDeviceForcesLogoutAtTheNextCheck() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		MainActivity main = home();
		// Moving the customer's login key to a new session leaves this device's key stale for the
		// next server check.
		otherDeviceLogsIn();

		// The centre button runs the session check first; with a stale key it shows a
		// CustomAlertView instead of opening the centre.
		tap(main.findViewById(R.id.ibtnCenter));
		waitFor(() -> alert() != null);
		assertEquals("当前账号在另一个设备上已登录或该账号已被禁用，请尝试重新登录.", ((TextView) alert().findViewById(R.id.messageTextView)).getText().toString());
		// The receiver is registered before confirming so the broadcast sent on confirm is not
		// missed.
		List<String> got = listen();
		button(alert(), "确定").performClick();
		waitFor(() -> !got.isEmpty());

		// Confirming clears the login flag, deletes the saved User row, stops push, broadcasts
		// change_community and starts LoginActivity.
		assertFalse(prefs().getBoolean("isLogin", false));
		assertNull(DbUtils.create(app).findFirst(Selector.from(User.class).where("userId", "=", "1")));
		assertTrue(JPushInterface.isPushStopped(app));
		assertEquals("change_community", got.get(0));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void endedSessionIsClearedAndHomeToldWithoutOpeningTheCentre() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		MainActivity main = home();
		// Blanking customer_id on this device's session row makes the check report an ended
		// session: it toasts, clears the login state and broadcasts change_community, but starts
		// no activity.
		api.store.first("sessions", "key", new UserPreferences(app).loadKey()).put("customer_id", "");
		List<String> got = listen();

		tap(main.findViewById(R.id.ibtnCenter));
		waitToast("登录已失效,请重新登录");
		waitFor(() -> !got.isEmpty());
		assertEquals("change_community", got.get(0));
		assertFalse(prefs().getBoolean("isLogin", false));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	// ---- personal centre ----

	@Test
	public void centreButtonOpensPersonalCentreWithServerProfile() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		MainActivity main = home();
		// These server changes come after login, so the centre must fetch them when it opens
		// rather than read them from preferences.
		api.store.first("customers", "id", "1").put("nickname", "小张");
		// is_default "1" makes this the address the centre saves to preferences, joined as
		// province, city, county and detail with no separator.
		api.store.table("addresses").add(new JSONObject().put("id", "7").put("customer_id", "1").put("is_default", "1")
				.put("receiver", "张三").put("receiver_mobile", OWNER).put("address_province", "北京市").put("address_city", "北京市")
				.put("address_county", "西城区").put("address_detail", "金融街1号"));

		tap(main.findViewById(R.id.ibtnCenter));
		// The centre opens only after the session check answers, so the start is polled with peek,
		// which leaves the intent for getNextStartedActivity.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MyselfActivity.class.getName(), next.getComponent().getClassName());
		final MyselfActivity me = Robolectric.buildActivity(MyselfActivity.class, next).setup().get();
		waitFor(() -> text(me, R.id.person_name).equals("小张"));
		assertNotNull(((ImageView) me.findViewById(R.id.idcar_icon)).getDrawable());
		assertEquals("北京市北京市西城区金融街1号", prefs().getString("defaultaddress", ""));

		tap(me.findViewById(R.id.settings));
		assertEquals(SettingsActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		tap(me.findViewById(R.id.tv_myself_information));
		assertEquals(MyInfoActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- edit profile ----

	@Test
	public void profileEditsAreCheckedThenSaved() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		final MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		// The nickname field opens filled from what the login saved.
		assertEquals("张三", ((EditText) info.findViewById(R.id.et_nickname)).getText().toString());
		type(info, R.id.et_nickname, "小张");
		type(info, R.id.et_email, "zhang@");
		type(info, R.id.et_info, "你好");
		tap(info.findViewById(R.id.btn_right));
		// A malformed email is refused locally before any request, so the server's nickname is
		// unchanged although the nickname field was edited.
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("张三", api.store.first("customers", "id", "1").getString("nickname"));

		// With a valid email all three fields are saved together, and the new nickname is also
		// written to preferences.
		type(info, R.id.et_email, "zhang@example.com");
		tap(info.findViewById(R.id.btn_right));
		waitFor(() -> info.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		JSONObject customer = api.store.first("customers", "id", "1");
		assertEquals("小张", customer.getString("nickname"));
		assertEquals("zhang@example.com", customer.getString("email"));
		assertEquals("你好", customer.getString("signature"));
		assertEquals("小张", prefs().getString("nickname", ""));
	}

	@Test
	public void avatarFromGalleryIsUploadedAndServed() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		tap(info.findViewById(R.id.image_user));
		// Tapping the avatar opens a PopupWindow, not a dialog, so it is fetched from the
		// application's shadow.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tap(popup.findViewById(R.id.btn_popup_view_icon));
		ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// A real 60 by 40 PNG is written to the cache so the picked Uri points at image data that
		// can be decoded and uploaded.
		File picked = new File(app.getCacheDir(), "photo.png");
		Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		try (FileOutputStream file = new FileOutputStream(picked)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, file);
		}

		// RESULT_OK with the file's Uri plays the gallery's answer, and the upload follows.
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitToast("更新头像成功");
		String url = api.store.first("customers", "id", "1").getString("portraitUrl");
		// The stored URL lies under the API's portrait path and serves a non-empty body, so the
		// upload reached the server and can be fetched back.
		assertTrue(url, url.startsWith(ApplicationSetting.API_URL + "/1.0/customer/portrait/"));
		assertEquals(url, prefs().getString("portraitUrl", ""));
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
	}

	// ---- settings ----

	@Test
	public void settingsShowsAndClearsTheImageCache() throws Exception {
		// A 2048-byte file in the app's image folder must read as "2KB", and the emptied folder as
		// "0B".
		File cached = new File(FileUtils.getAppImageFilePath(app) + "pic.png");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[2048]);
		}
		final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("2KB", text(settings, R.id.tv_catch));
		tap(settings.findViewById(R.id.tv_catch));
		assertEquals("是否清除图片缓存？", ((TextView) alert().findViewById(R.id.messageTextView)).getText().toString());
		button(alert(), "确定").performClick();
		waitFor(() -> text(settings, R.id.tv_catch).equals("0B"));
		assertFalse(cached.exists());
	}

	@Test
	public void versionCheckSaysUpToDateThenDownloadsANewerOne() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		tap(settings.findViewById(R.id.tv_platform));
		// The store's version matches the app's, so the check only toasts that it is up to date.
		waitToast("已是最新版本");

		// Raising the server's version to 1.10.0 makes the same check offer an update in a dialog.
		api.store.first("version", "apptype", "czy-android").put("version", "1.10.0");
		tap(settings.findViewById(R.id.tv_platform));
		waitFor(() -> alert() != null);
		assertEquals("是否更新新版本？", ((TextView) alert().findViewById(R.id.messageTextView)).getText().toString());
		button(alert(), "确定").performClick();
		// Confirming starts DownLoadService with the API's apk URL; the intent is then run
		// synchronously through buildIntentService.
		Intent service = shadowOf(settings).getNextStartedService();
		assertEquals(DownLoadService.class.getName(), service.getComponent().getClassName());
		assertEquals(ApplicationSetting.API_URL + "/download/U_Home.apk", service.getStringExtra("url"));

		Robolectric.buildIntentService(DownLoadService.class, service).create().handleIntent();
		// The apk lands at the service intent's "path" extra plus the file name, and notification
		// 18 carries a content intent.
		assertTrue(new File(service.getStringExtra("path") + "U_Home.apk").length() > 0);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(18).contentIntent);
	}

	// ---- log out ----

	@Test
	public void logoutEndsTheSessionAndGoesHome() throws Exception {
		login(OWNER, OWNER_PASSWORD);
		final MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		// Logout finishes the info screen and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP; it
		// also clears the login flag and stops push.
		tap(info.findViewById(R.id.btn_close));
		waitFor(() -> info.isFinishing());
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertFalse(prefs().getBoolean("isLogin", false));
		assertTrue(JPushInterface.isPushStopped(app));

		// A direct session check afterwards reports the session as ended.
		CheckLoginUtils.checkLogin(info, null, null);
		waitToast("登录已失效,请重新登录");
	}

	// ---- helpers ----

	/** A device key as the launcher gets it, then the login screen. */
	private LoginActivity loginScreen() throws Exception {
		// isAuth authorises the device and stores its key; asserting it stops the test at once if
		// auth fails.
		assertTrue(new URLWebApi(app).isAuth());
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Logs in with 记住密码 ticked. */
	private void rememberedLogin(String mobile, String password) throws Exception {
		final LoginActivity login = loginScreen();
		type(login, R.id.et_login_name, mobile);
		type(login, R.id.et_login_password, password);
		((CheckBox) login.findViewById(R.id.chkbox)).setChecked(true);
		tap(login.findViewById(R.id.btn_login));
		// The login screen finishes only once a login succeeds, so this wait fails the test on any
		// refusal.
		waitFor(() -> login.isFinishing());
	}

	/** LoginActivity fills in the last account's remembered password (its MD5), and that login is accepted. */
	private void loginAsRemembered(String password) throws Exception {
		final LoginActivity login = loginScreen();
		// Remembered passwords are kept as MD5, so the field holds the digest, not the plain text.
		assertEquals(MatcherUtil.getMD5(password), text(login, R.id.et_login_password));
		tap(login.findViewById(R.id.btn_login));
		waitFor(() -> login.isFinishing());
	}

	private static void submitLogin(LoginActivity login, String mobile, String password) {
		type(login, R.id.et_login_name, mobile);
		type(login, R.id.et_login_password, password);
		tap(login.findViewById(R.id.btn_login));
	}

	/** The code the stand-in "sent" (it keeps it and prints it to its log). */
	private String code(String mobile, String type) {
		// Matching on both mobile and type keeps the registration and reset codes for one number
		// apart; optString gives "" when the row has no code.
		return api.store.first("sms", "mobile", mobile, "type", type).optString("code");
	}

	/** What another device's login does: the customer's login key becomes that device's. */
	private void otherDeviceLogsIn() throws Exception {
		// The new session row carries customer id "1", so the other device's key is a valid login
		// for the same customer.
		api.store.table("sessions").add(new JSONObject().put("key", "otherdevice").put("secret", "").put("customer_id", "1"));
		api.store.first("customers", "id", "1").put("login_key", "otherdevice");
	}

	/** Types of the local "ralnotia.add.notice" broadcasts from now on. */
	private List<String> listen() {
		final List<String> got = new ArrayList<String>();
		// Only broadcasts sent through LocalBroadcastManager reach this receiver; it stays
		// registered for the rest of the test, so the list only grows.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent.getStringExtra("type"));
			}
		}, new IntentFilter("ralnotia.add.notice"));
		return got;
	}

	/** The CustomAlertView on screen, or null. */
	private static Dialog alert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a showing dialog that has a messageTextView counts, so other dialogs and dismissed
		// alerts give null.
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.messageTextView) != null ? dialog : null;
	}

	private static View button(Dialog dialog, String label) {
		// Searches the dialog's buttonLayout children for a TextView whose text equals the label;
		// if none matches, the test fails with an AssertionError.
		ViewGroup buttons = (ViewGroup) dialog.findViewById(R.id.buttonLayout);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View child = buttons.getChildAt(i);
			if (child instanceof TextView && label.equals(((TextView) child).getText().toString())) {
				return child;
			}
		}
		throw new AssertionError("no button " + label);
	}
}
