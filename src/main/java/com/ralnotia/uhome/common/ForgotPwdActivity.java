/*
 * Two flows share one screen. The forgot-password flow goes phone number, SMS code, new password,
 * as three layouts swapped by setVisiable. The change-password flow starts on the third layout
 * with the old-password row shown. State is carried between steps in fields: mobile is set when
 * the code is requested, and token is returned when the code is verified. postPassword sends
 * whichever set its mode needs, then updates the remembered password in the local User table. Back
 * steps backward through the layouts, and leaving the first one finishes the activity. A 60-second
 * TimeCount locks the resend label after each code is sent.
 */
package com.ralnotia.uhome.common;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.renrelin.frame.components.AlertDialogUtil;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.model.User;
import com.ralnotia.uhome.util.MatcherUtil;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码（from=0：手机号、验证码、新密码）/ 修改密码（from=1：原密码、新密码）
 */
public class ForgotPwdActivity extends CommonActivity {

	private static final int FROM_FORGOT = 0;
	private static final int FROM_CHANGE = 1;

	private LinearLayout onelayout, twolayout, threelayout, oldlayout;
	private EditText et_phone, et_captcha, et_old_password, et_password1,
			et_password2;
	private TextView huoquyanzhengma;
	private Button btn_get_securitycode, btn_post_securitycode,
			btn_complete;
	private String mobile, captcha, token;
	private int from;
	private Dialog dialog;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpwd);
		// A missing extra means the forgot-password flow.
		from = getIntent().getIntExtra("from", FROM_FORGOT);
		// initViews must run before initEvents and setVisiable, because both use the views, the
		// loading dialog and the timer it creates.
		initViews();
		initEvents();
		if (from == FROM_CHANGE) {
			oldlayout.setVisibility(View.VISIBLE);
			setVisiable(2);
		} else {
			setVisiable(0);
		}
	}

	private void initEvents() {
		btn_left.setOnClickListener(onclick);
		btn_get_securitycode.setOnClickListener(onclick);
		btn_post_securitycode.setOnClickListener(onclick);
		btn_complete.setOnClickListener(onclick);
		huoquyanzhengma.setOnClickListener(onclick);
	}

	private void initViews() {
		dialog = Tool.createLoadingDialog(this);
		// TimeCount(60000, 1000) counts down 60 seconds with a tick each second.
		time = new TimeCount(60000, 1000);
		btn_left = (ImageButton) findViewById(R.id.ibtn_left);
		top_title = (TextView) findViewById(R.id.tv_top_title);
		top_title.setText(from == FROM_CHANGE ? "修改密码" : "忘记密码");

		onelayout = (LinearLayout) findViewById(R.id.ll_forgot_one);
		twolayout = (LinearLayout) findViewById(R.id.ll_forgot_second);
		threelayout = (LinearLayout) findViewById(R.id.ll_forgot_third);
		oldlayout = (LinearLayout) findViewById(R.id.ll_old_password);
		btn_get_securitycode = (Button) findViewById(R.id.btn_get_securitycode);
		btn_post_securitycode = (Button) findViewById(R.id.btn_post_securitycode);
		btn_complete = (Button) findViewById(R.id.btn_complete);

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_captcha = (EditText) findViewById(R.id.et_captcha);
		et_old_password = (EditText) findViewById(R.id.et_old_password);
		et_password1 = (EditText) findViewById(R.id.et_password1);
		et_password2 = (EditText) findViewById(R.id.et_password2);
		huoquyanzhengma = (TextView) findViewById(R.id.huoquyanzhengma);
	}

	@Override
	public void onMyClick(View view) {
		switch (view.getId()) {
		case R.id.ibtn_left:// 返回上一步
			// The title-bar back button and the back key share CheckVisiable, so both step back
			// the same way.
			CheckVisiable();
			break;
		case R.id.huoquyanzhengma:// 重新获取验证码
			if (DeviceUtil.isNetworkAvailable(this)) {
				// Resending reuses the stored mobile field from the first step without validating
				// it again.
				getNewCaptche();
			} else {
				AlertDialogUtil.showDialog(this, "温馨提示", "网络异常，请先检查网络");
			}
			break;
		case R.id.btn_get_securitycode:// 获取验证码
			checkPutCaptche();
			break;
		case R.id.btn_post_securitycode:// 验证验证码
			checkPostCaptche();
			break;
		case R.id.btn_complete:// 提交新密码
			checkPassword();
			break;
		default:
			break;
		}
	}

	private void CheckVisiable() {
		// -1 makes setVisiable finish the activity. This happens in change mode, or in forgot mode
		// from the first layout. From layout 2, forgot mode goes back to layout 1 and from layout
		// 1 back to layout 0.
		int i = -1;
		if (from == FROM_FORGOT) {
			if (twolayout.getVisibility() == View.VISIBLE) {
				i = 0;
			} else if (threelayout.getVisibility() == View.VISIBLE) {
				i = 1;
			}
		}
		setVisiable(i);
	}

	/**
	 * 转换显示布局
	 */
	private void setVisiable(int i) {
		// Hides all three layouts first, so exactly one is visible afterward, or none when the
		// activity finishes. oldlayout is never hidden here.
		onelayout.setVisibility(View.GONE);
		twolayout.setVisibility(View.GONE);
		threelayout.setVisibility(View.GONE);
		switch (i) {
		case 0:
			onelayout.setVisibility(View.VISIBLE);
			// Layouts 0 and 2 cancel the countdown and make the resend label clickable again.
			// Layout 1 leaves a running countdown untouched.
			time.cancel();
			huoquyanzhengma.setText("获取验证码");
			huoquyanzhengma.setClickable(true);
			break;
		case 1:
			twolayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			threelayout.setVisibility(View.VISIBLE);
			time.cancel();
			huoquyanzhengma.setText("获取验证码");
			huoquyanzhengma.setClickable(true);
			break;
		default:
			finish();
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event of a press is handled, so holding the key doesn't skip through
		// several steps. Returning true stops the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			CheckVisiable();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 获取验证码
	 */
	private void checkPutCaptche() {
		// mobile is stored in a field here. The resend link and the later steps reuse this value.
		mobile = et_phone.getText().toString().trim();
		if (StringUtils.isBlank(mobile)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入手机号");
		} else if (!MatcherUtil.isMobileNO(mobile)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入正确的手机号");
		} else if (DeviceUtil.isNetworkAvailable(this)) {
			getNewCaptche();
		} else {
			AlertDialogUtil.showDialog(this, "温馨提示", "网络异常，请先检查网络");
		}
	}

	private void getNewCaptche() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		// Parameters sent are mobile and type "1".
		params.add(new BasicNameValuePair("type", "1"));// 1：找回密码
		new GetFailureInformationAsyncTask("POST", mcontext, "/1.0/sms",
				params, dialog, new GetFailureInformationAsyncTask.OnCallBackListener() {
					@Override
					public void onRespone(String[] obStrings) {
						try {
							JSONObject json = new JSONObject(obStrings[1]);
							// Only ok equal to "1" moves on to the code step and starts the
							// 60-second lock. Any other reply, or unparsable JSON, leaves the
							// screen where it was.
							if (json.optString("ok").equals("1")) {
								ToastUtils.showShort(getApplicationContext(),
										"验证码已经发送");
								setVisiable(1);
								time.start();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure() {

					}
				}).execute();
	}

	/**
	 * 验证验证码
	 */
	private void checkPostCaptche() {
		// The code is trimmed and required to be non-blank; the server does the real check.
		captcha = et_captcha.getText().toString().trim();
		if (StringUtils.isBlank(captcha)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入验证码");
		} else if (DeviceUtil.isNetworkAvailable(this)) {
			postNewCaptche();
		} else {
			AlertDialogUtil.showDialog(this, "温馨提示", "网络异常，请先检查网络");
		}
	}

	private void postNewCaptche() {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		// Sends the mobile saved in the first step together with the entered code.
		param.add(new BasicNameValuePair("mobile", mobile));
		param.add(new BasicNameValuePair("code", captcha));
		new GetFailureInformationAsyncTask("PUT", mcontext, "/1.0/sms",
				param, dialog, new GetFailureInformationAsyncTask.OnCallBackListener() {
					@Override
					public void onRespone(String[] obStrings) {
						try {
							JSONObject json = new JSONObject(obStrings[1]);
							if (json.optString("ok").equals("1")) {
								// token proves the SMS check passed. postPassword sends it with
								// the mobile in forgot mode.
								token = json.getString("token");
								setVisiable(2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure() {

					}
				}).execute();
	}

	/**
	 * 提交新密码
	 */
	private void checkPassword() {
		String oldPassWord = et_old_password.getText().toString().trim();
		String passWord1 = et_password1.getText().toString().trim();
		String passWord2 = et_password2.getText().toString().trim();
		// The checks stop at the first failure, so only one message shows. Inputs are trimmed, so
		// " abc " and "abc" count as equal.
		if (from == FROM_CHANGE && StringUtils.isBlank(oldPassWord)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入原密码");
		} else if (StringUtils.isBlank(passWord1)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入新密码");
		} else if (StringUtils.isBlank(passWord2)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请确认新密码");
		} else if (!passWord1.equals(passWord2)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "两次密码不匹配");
		} else if (DeviceUtil.isNetworkAvailable(this)) {
			postPassword(oldPassWord, passWord1);
		} else {
			AlertDialogUtil.showDialog(this, "温馨提示", "网络异常，请先检查网络");
		}
	}

	private void postPassword(String oldPassWord, String passWord) {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		if (from == FROM_CHANGE) {
			// Change mode identifies the user by the stored key plus the MD5 of the old password.
			// Forgot mode uses the mobile and the SMS token instead.
			param.add(new BasicNameValuePair("key", new UserPreferences(this)
					.loadKey()));
			param.add(new BasicNameValuePair("oldpassword", MatcherUtil
					.getMD5(oldPassWord)));
		} else {
			param.add(new BasicNameValuePair("mobile", mobile));
			param.add(new BasicNameValuePair("token", token));
		}
		param.add(new BasicNameValuePair("password", MatcherUtil
				.getMD5(passWord)));
		new GetFailureInformationAsyncTask("POST", mcontext,
				"/1.0/customer/password", param, dialog,
				new GetFailureInformationAsyncTask.OnCallBackListener() {

					@Override
					public void onRespone(String[] obStrings) {
						// The reply body is not inspected. Any response delivered here is treated
						// as success: the remembered password is updated, a toast is shown, and
						// the activity closes.
						rememberPassword(MatcherUtil.getMD5(passWord));
						ToastUtils.showShort(ForgotPwdActivity.this,
								from == FROM_CHANGE ? "密码修改成功" : "密码重置成功");
						finish();
					}

					@Override
					public void onFailure() {

					}
				}).execute();
	}

	/**
	 * 记住密码的账号（该手机号）保存新密码，LoginActivity 据此填入
	 */
	private void rememberPassword(String passWordMd5) {
		// In change mode the account comes from the "mobile" entry in shared preferences; in
		// forgot mode it is the number typed in the first step.
		String account = from == FROM_CHANGE ? sharedPreferences.getString(
				"mobile", "") : mobile;
		DbUtils db = DbUtils.create(this);
		try {
			User user = db.findFirst(Selector.from(User.class).where(
					"username", "=", account));
			// Only a row that has remember-password set ("1") gets the new MD5. Rows without it,
			// or a missing account, are left alone.
			if (user != null && "1".equals(user.getChkbox())) {
				user.setPassWord(passWordMd5);
				db.update(user);
			}
		} catch (DbException e) {
			LogUtil.e("TGA", e.getMessage());
		}
	}

	/**
	 * 自定义倒计时
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			huoquyanzhengma.setText("获取验证码");
			huoquyanzhengma.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			huoquyanzhengma.setClickable(false);
			// Whole seconds remain by integer division; for example, 59500 ms shows "还剩59秒". The
			// label stays unclickable on every tick.
			huoquyanzhengma.setText("还剩" + millisUntilFinished / 1000 + "秒");
		}
	}
}
