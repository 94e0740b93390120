/*
 * Runs the login screen. When the username field changes, it looks the name up in locally stored
 * User records to show that account's avatar and, if it was remembered, its stored hashed
 * password. Pressing login checks both fields, hashes the password unless it came from that stored
 * record, and posts it with a stored key to the login endpoint. On a response, dealWith saves the
 * returned profile and first room to shared preferences, inserts or updates the User row,
 * registers alias and tags, and closes the screen. A successful registration returns here and
 * sends the same login request.
 */
package com.ralnotia.uhome.common;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.application.MyApplication;
import com.ralnotia.uhome.common.model.RoomModel;
import com.ralnotia.uhome.common.model.User;
import com.ralnotia.uhome.common.model.UserModel;
import com.ralnotia.uhome.components.CircleImageView;
import com.ralnotia.uhome.util.MatcherUtil;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends CommonActivity {

	private EditText etUserName = null;
	private EditText etPassWord = null;
	private Button btnLogin = null;
	private Button btnRegister = null;
	private Button btnForgotPwd = null;
	private Dialog loadingDialog;
	private DbUtils db;

	private CircleImageView imgHead = null;
	private List<User> listUser;
	private CheckBox chkbox = null;// 是否记住密码
	/**
	 * True only while the password field holds the hash copied from a stored User. Any edit to the
	 * password field clears it, so checkLogin hashes a typed password exactly once.
	 */
	private boolean isMD5 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initViews();

		initEvents();
	}

	private void initEvents() {
		btn_left.setOnClickListener(onclick);
		btnLogin.setOnClickListener(onclick);
		btnRegister.setOnClickListener(onclick);
		btnForgotPwd.setOnClickListener(onclick);
		etUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				String textString = etUserName.getText().toString().trim();
				// Clearing the password and checkbox on every change keeps one account's
				// remembered password from staying in place when another name is typed. This
				// setText also fires the password watcher, which clears isMD5 as well.
				etPassWord.setText("");
				chkbox.setChecked(false);
				isMD5 = false;
				// listUser stays null until onResume loads it, or if that load failed. Either way,
				// only the default avatar is shown.
				if (textString.equals("") || listUser == null) {
					imgHead.setImageDrawable(getResources().getDrawable(
							R.drawable.login_pic));
					return;
				}
				// A non-matching entry seen before the match resets the avatar to the default. A
				// match breaks the loop, so its avatar stays; with no match, the default remains.
				for (int i = 0; i < listUser.size(); i++) {
					if (listUser.get(i).getUsername().equals(textString)) {

						if (!listUser.get(i).getPicUrl().equals("")) {

							Glide.with(mcontext)
									.load(listUser.get(i).getPicUrl())
									.placeholder(R.drawable.login_pic)
									.error(R.drawable.login_pic).into(imgHead);
						} else {
							imgHead.setImageDrawable(getResources()
									.getDrawable(R.drawable.login_pic));
						}
						// "1" means remember password was checked at this account's last login.
						// Only then is the stored password restored.
						if (listUser.get(i).getChkbox() != null
								&& listUser.get(i).getChkbox().equals("1")) {

							chkbox.setChecked(true);
							if (!listUser.get(i).getPassWord().equals("")) {
								etPassWord
										.setText(listUser.get(i).getPassWord());
								// This must come after setText, because setting the text fires the
								// password watcher's beforeTextChanged, which clears the flag
								// again.
								isMD5 = true;
							}
						}
						break;
					} else {
						imgHead.setImageDrawable(getResources().getDrawable(
								R.drawable.login_pic));
					}
				}
			}
		});

		etPassWord.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				// Any edit means the field no longer holds the stored hash, so checkLogin must
				// hash the new text.
				isMD5 = false;
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onResume() {

		super.onResume();
		try {
			// Reloaded on each resume. On a database error, listUser keeps its previous value,
			// which may be null.
			listUser = db.findAll(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		// Setting the last account fires the username watcher, which fills in the avatar and any
		// remembered password for it.
		etUserName.setText(sharedPreferencesOne.getString("account", ""));
	}

	private void initViews() {

		loadingDialog = Tool.createLoadingDialog(this);
		// onResume and dealWith both use db, so initViews must run before them; onCreate calls it
		// first.
		db = DbUtils.create(this);
		btn_left = (ImageButton) findViewById(R.id.ibtn_left);
		etUserName = (EditText) findViewById(R.id.et_login_name);
		etPassWord = (EditText) findViewById(R.id.et_login_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnForgotPwd = (Button) findViewById(R.id.btn_Forgot_Pwd);
		btnForgotPwd.setText(Html.fromHtml("<u>"
				+ getResources().getString(R.string.login_forget_password)
				+ "</u>"));
		imgHead = (CircleImageView) findViewById(R.id.imgHead);
		chkbox = (CheckBox) findViewById(R.id.chkbox);
	}

	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_login:

			checkLogin();
			break;
		case R.id.btn_register:
			intent = new Intent(this, RegisterActivity.class);
			// Request code 1 is checked in onActivityResult, which logs in automatically when
			// registration returns result code 1.
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_Forgot_Pwd:
			intent = new Intent(this, ForgotPwdActivity.class);
			intent.putExtra("from", 0);
			startActivity(intent);
			break;

		}
	}

	private void checkLogin() {

		// Not trimmed, unlike the watcher's lookup, so surrounding spaces are sent to the server.
		final String userName = etUserName.getText().toString();
		String passWord = etPassWord.getText().toString();
		if (StringUtil.isEmpty(userName)) {

			ToastUtils.showShort(mcontext, "请填写手机号码/用户名");
			return;
		}

		if (StringUtil.isEmpty(passWord)) {
			ToastUtils.showShort(mcontext, "请填写密码");
			return;
		}

		// A typed "abc" is hashed here. A remembered password is already the stored hash and is
		// sent unchanged, so it is never hashed twice.
		if (!isMD5) {
			passWord = MatcherUtil.getMD5(passWord);
		}

		// This final copy lets the callback capture it; dealWith stores this same hash when
		// remember is checked.
		final String passWord_md5 = passWord;
		// 线程 网络请求
		if (DeviceUtil.isNetworkAvailable(this)) {
			// 发送请求
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("username", userName));
			param.add(new BasicNameValuePair("password", passWord_md5));
			param.add(new BasicNameValuePair("key", new UserPreferences(this)
					.loadKey()));

			// URL异步
			GetFailureInformationAsyncTask task = new GetFailureInformationAsyncTask(
					"POST", mcontext, "/1.0/customer/login", param,
					loadingDialog,
					new GetFailureInformationAsyncTask.OnCallBackListener() {

						@Override
						public void onRespone(String[] data) {
							// dealWith reads the JSON body from index 1 of the response array.
							dealWith(data, passWord_md5);
						}

						@Override
						public void onFailure() {

						}
					});
			task.execute();

		} else {
			ToastUtils.showShort(mcontext, "网络异常，请先检查网络");
		}
	}

	/**
	 * 登录成功
	 */
	private void dealWith(String[] result, String passWord) {
		try {
			// Any parse or database exception below is caught at the end and only printed. finish
			// is then skipped, although the account key written just below may already be
			// committed.
			JSONObject jsonObject = new JSONObject(result[1]);
			UserModel userModel = new UserModel();
			userModel.setDatas(jsonObject);
			// The address parts are joined with no separators.
			StringBuilder defaultaddress = new StringBuilder();
			defaultaddress.append(userModel.getAddress_province())
					.append(userModel.getAddress_city())
					.append(userModel.getAddress_county())
					.append(userModel.getAddress_detail());
			// This separate store holds only the last account, which onResume reads back to
			// prefill the username field.
			sharedPreferencesOne.edit()
					.putString("account", userModel.getMobile()).commit();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("id", userModel.getId());
			editor.putString("username", userModel.getUsername());
			editor.putString("mobile", userModel.getMobile());
			editor.putString("ok", userModel.getOk());
			editor.putString("nickname", userModel.getNickname());
			editor.putString("name", userModel.getName());
			editor.putString("is_show_in_neighbor",
					userModel.getIs_show_in_neighbor());
			editor.putString("portraitUrl", userModel.getPortraitUrl());
			editor.putString("defaultaddressid",
					userModel.getDefault_order_address_id());
			editor.putString("defaultreceiver", userModel.getReceiver());
			editor.putString("defaultphone", userModel.getReceiver_mobile());
			editor.putString("signature", userModel.getSignature());
			editor.putString("defaultaddress", defaultaddress.toString());
			editor.putBoolean("isLogin", true);
			editor.putString("email", userModel.getEmail());
			editor.putString("besttype", userModel.getType());
			// Wraps the raw room_info value in an object under the key roomInfo so it can be
			// stored as one string.
			editor.putString("roomInfo", "{\"roomInfo\":"
					+ userModel.getRoom_info() + "}");

			// 当前用户第一套房产信息（交费使用）
			JSONArray jsonArray = jsonObject.optJSONArray("room_info");
			RoomModel item = new RoomModel();
			// Only the first room is used. With no rooms, the jiaofei keys and type keep whatever
			// an earlier login stored, since nothing removes them.
			if (jsonArray != null && jsonArray.length() > 0) {
				item.setDatas(jsonArray.getJSONObject(0));
				editor.putString("jiaofei_community_name",
						item.getCommunity_name());
				editor.putString("jiaofei_community_id", item.getCommunity_id());
				editor.putString("jiaofei_room_id", item.getRoom_id());
				editor.putString("jiaofei_room", item.getRoom_no());
				editor.putString("jiaofei_build_id", item.getBuild_id());
				editor.putString("jiaofei_build_name", item.getBuild_name());
				editor.putString("type", item.getType());

			}

			if (chkbox.isChecked()) {// 是否记住密码
				editor.putString("chkbox", "1");
			} else {

				editor.putString("chkbox", "0");
			}
			editor.commit();

			// Looks up the row by server user id. The username column stores the mobile number,
			// which is what the watcher compares the typed name against.
			User msgUser = db.findFirst(Selector.from(User.class).where(
					"userId", "=", userModel.getId()));
			if (msgUser == null) {
				// 往数据库插入数据
				User mUser = new User();
				mUser.setUserId(userModel.getId());
				mUser.setPicUrl(userModel.getPortraitUrl());
				mUser.setUsername(userModel.getMobile());
				if (chkbox.isChecked()) {// 是否记住密码
					mUser.setChkbox("1");
					// passWord is already the hash, so the watcher later restores it with isMD5
					// set and it is sent as is.
					mUser.setPassWord(passWord);
				} else {
					mUser.setChkbox("0");
					mUser.setPassWord("");
				}

				// A save failure goes to the outer catch, skipping the toast, alias registration
				// and finish. An update failure below is only logged, and login still completes.
				db.save(mUser);
			} else {
				try {
					msgUser.setPicUrl(userModel.getPortraitUrl());
					msgUser.setUsername(userModel.getMobile());
					if (chkbox.isChecked()) {// 是否记住密码
						msgUser.setChkbox("1");
						msgUser.setPassWord(passWord);
					} else {

						msgUser.setChkbox("0");
						msgUser.setPassWord("");
					}
					db.update(msgUser);
				} catch (DbException e) {
					LogUtil.e("TGA", e.getMessage());
				}

			}

			// The community id and type are read back from the preferences just committed. With no
			// rooms in this response, they come from an earlier login.
			ToastUtils.showShort(getApplicationContext(), "登录成功");
			((MyApplication) getApplicationContext()).setAliasAndTags(
					userModel.getId(),
					sharedPreferences.getString("jiaofei_community_id", ""),
					sharedPreferences.getString("type", ""));
			finish();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from registration carries the account and the plain password, which is
		// hashed here before the same login request.
		if (requestCode == 1 && resultCode == 1) {
			final String userName = data.getStringExtra("account");
			final String passWord = data.getStringExtra("password");
			final String passWord_md5 = MatcherUtil.getMD5(passWord);
			// 线程 网络请求

			if (DeviceUtil.isNetworkAvailable(this)) {
				// 发送请求
				List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				param.add(new BasicNameValuePair("username", userName));
				param.add(new BasicNameValuePair("password", passWord_md5));
				param.add(new BasicNameValuePair("key", new UserPreferences(
						this).loadKey()));
				// URL异步
				GetFailureInformationAsyncTask task = new GetFailureInformationAsyncTask(
						"POST", mcontext, "/1.0/customer/login", param,
						loadingDialog,
						new GetFailureInformationAsyncTask.OnCallBackListener() {

							@Override
							public void onRespone(String[] data) {

								dealWith(data, passWord_md5);
							}

							@Override
							public void onFailure() {

							}
						});
				task.execute();

			} else {
				ToastUtils.showShort(this, "网络异常，请先检查网络");
			}
		}
		// The superclass is called after handling, for every request and result code.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
