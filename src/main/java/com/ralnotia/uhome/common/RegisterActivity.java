/*
 * Runs a three-step sign-up flow inside one screen: a phone number step, a code step and a
 * password step, each held in its own LinearLayout. checkPutCaptche validates the number, and
 * getNewCaptche POSTs it to /1.0/sms. On success it moves to step two and starts the 60-second
 * TimeCount. checkPostCaptche and postNewCaptche PUT the number and code, keep the returned token,
 * and move to step three. register checks the passwords and hashes the first one, then
 * postNewRegister POSTs mobile, hash, token and invite code to /1.0/customer and returns the
 * account to the caller through setResult. Back presses step backwards through CheckVisiable and
 * close the screen from step one.
 */
package com.ralnotia.uhome.common;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.components.AlertDialogUtil;
import com.renrelin.frame.utils.DeviceUtil;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.util.MatcherUtil;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends CommonActivity {


	/**
	 * The three steps of the flow; setVisiable hides all of them and then shows at most one.
	 */
	private LinearLayout onelayout, twolayout,threelayout;

	private EditText	et_phone, et_captcha, et_password1, et_password2,paoqingma;
	private TextView huoquyanzhengma;

	private Button btn_get_securitycode, btn_post_securitycode,
			btn_complete_register;
	private ImageButton btn_register_one_clear, btn_register_second_clear,
			btn_register_third1_clear, btn_register_third2_clear,
			btn_register_third3_clear;
	/**
	 * Values are filled in step by step: mobile at step one, captcha at step two, token from the
	 * code-check response, and the passwords and invite code at step three. postNewRegister reads
	 * all of them, so the steps must run in order. After validation passes, passWord1 holds the
	 * MD5 hash rather than the typed text.
	 */
	private String mobile, captcha, passWord1, passWord2, token,yaoqingma;
	private Dialog dialog;
	/**
	 * One countdown is reused for every send; getNewCaptche starts it and setVisiable cancels it
	 * when leaving step two.
	 */
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
		initEvents();
	}

	/**
	 * Every button gets the inherited onclick listener, and onMyClick below switches on the
	 * clicked view's id.
	 */
	private void initEvents() {
		btn_left.setOnClickListener(onclick);
		btn_get_securitycode.setOnClickListener(onclick);
		btn_post_securitycode.setOnClickListener(onclick);
		btn_complete_register.setOnClickListener(onclick);
		btn_register_one_clear.setOnClickListener(onclick);
		btn_register_second_clear.setOnClickListener(onclick);
		btn_register_third1_clear.setOnClickListener(onclick);
		btn_register_third2_clear.setOnClickListener(onclick);
		btn_register_third3_clear.setOnClickListener(onclick);
		huoquyanzhengma.setOnClickListener(onclick);
		// Each field's watcher is given the clear button that belongs to that field.
		et_phone.addTextChangedListener(new MyTextWatcher(btn_register_one_clear));
		et_captcha.addTextChangedListener(new MyTextWatcher(btn_register_second_clear));
		et_password1.addTextChangedListener(new MyTextWatcher(btn_register_third1_clear));
		et_password2.addTextChangedListener(new MyTextWatcher(btn_register_third2_clear));
		paoqingma.addTextChangedListener(new MyTextWatcher(btn_register_third3_clear));
	}
	private void initViews() {
		dialog = Tool.createLoadingDialog(this);
		// 60000 ms counted down in 1000 ms steps gives a 60-second wait with one tick per second.
		time =  new TimeCount(60000, 1000);
		btn_left = (ImageButton) findViewById(R.id.ibtn_left);
		top_title = (TextView) findViewById(R.id.tv_top_title);
		top_title.setText("注册");

		onelayout = (LinearLayout) findViewById(R.id.ll_register_one);
		twolayout = (LinearLayout) findViewById(R.id.ll_register_second);
		threelayout = (LinearLayout) findViewById(R.id.ll_register_third);
		btn_get_securitycode = (Button) findViewById(R.id.btn_get_securitycode);
		btn_post_securitycode = (Button) findViewById(R.id.btn_post_securitycode);
		btn_complete_register = (Button) findViewById(R.id.btn_complete_register);

		btn_register_one_clear = (ImageButton) findViewById(R.id.btn_register_one_clear);
		btn_register_second_clear = (ImageButton) findViewById(R.id.btn_register_second_clear);
		btn_register_third1_clear = (ImageButton) findViewById(R.id.btn_register_third1_clear);
		btn_register_third2_clear = (ImageButton) findViewById(R.id.btn_register_third2_clear);
		btn_register_third3_clear = (ImageButton) findViewById(R.id.btn_register_third3_clear);

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_captcha = (EditText) findViewById(R.id.et_captcha);
		et_password1 = (EditText) findViewById(R.id.et_password1);
		et_password2 = (EditText) findViewById(R.id.et_password2);
		paoqingma = (EditText) findViewById(R.id.paoqingma);
		huoquyanzhengma = (TextView) findViewById(R.id.huoquyanzhengma);
	}

	/**
	 * The clear buttons only empty their own EditText, while the action buttons run the
	 * validate-then-request method for the current step.
	 */
	@Override
	public void onMyClick(View view) {
		switch (view.getId()) {
		case R.id.ibtn_left:// 点击返回键判断正处在哪一个界面

			CheckVisiable();
			break;
		// Resending from step two reuses the mobile saved earlier by checkPutCaptche; et_phone is
		// not read again here.
		case R.id.huoquyanzhengma:// 获取验证码
			if (DeviceUtil.isNetworkAvailable(this)) {
				getNewCaptche();
			} else {
				AlertDialogUtil.showDialog(this, "温馨提示", "网络异常，请先检查网络");
			}
			break;
		case R.id.btn_register_one_clear:// 清空第一页的数据
			et_phone.setText("");
			break;

		case R.id.btn_get_securitycode:// 第一页获取验证码
			checkPutCaptche();
			break;

		case R.id.btn_register_second_clear:// 清空第二页数据
			et_captcha.setText("");
			break;

		case R.id.btn_post_securitycode:// 第二页验证验证码
			checkPostCaptche();
			break;

		case R.id.btn_register_third1_clear:// 清空第三页数据
			et_password1.setText("");
			break;

		case R.id.btn_register_third2_clear:// 清空第三页数据
			et_password2.setText("");
			break;

		case R.id.btn_register_third3_clear:// 清空第三页数据
			paoqingma.setText("");
			break;

		case R.id.btn_complete_register:// 注册
			register();
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the visible layout to the step to return to. If step two is visible the result is 0
	 * (show step one); if step three is visible it is 1 (show step two). Otherwise it stays -1,
	 * which makes setVisiable finish the activity, so going back from step one closes the screen.
	 */
	private void CheckVisiable() {
		int i = -1;
		if (twolayout.getVisibility() == View.VISIBLE) {
			i = 0;
		} else if (threelayout.getVisibility() == View.VISIBLE) {
			i = 1;
		}
		setVisiable(i);
	}

	/**
	 * 转换显示布局
	 */
	private void setVisiable(int i) {
		// Hide all three first so that only the chosen layout ends up visible.
		onelayout.setVisibility(View.GONE);
		twolayout.setVisibility(View.GONE);
		threelayout.setVisibility(View.GONE);
		switch (i) {
		case 0:
			onelayout.setVisibility(View.VISIBLE);
			// Going back to step one or forward to step three stops the countdown and makes the
			// resend text clickable again, so the next send starts from a full 60 seconds.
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
		// Any other value, including -1 from CheckVisiable, closes the activity.
		default:
			finish();
			break;
		}
	}

	/**
	 * Only the first back event is handled, so holding the key does not skip several steps.
	 * Returning true stops the default back behaviour, which would close the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
		// mobile is stored here and reused by the code check and by registration.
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
		// 获取验证码

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("type", "0"));
		new GetFailureInformationAsyncTask("POST", mcontext, "/1.0/sms",
				params, dialog, new GetFailureInformationAsyncTask.OnCallBackListener() {
					@Override
					public void onRespone(String[] obStrings) {
						try {
							// obStrings[1] is parsed as the JSON body. If the ok key is missing, a
							// JSONException is thrown and only logged, and the user stays on the
							// current step. ok starts as "0", so only an explicit "1" moves the
							// flow forward.
							JSONObject json = new JSONObject(obStrings[1]);
							String ok = "0";
							if (json.getString("ok") != null&& json.getString("ok") != "") {
								ok = json.getString("ok");
							}
							if (ok.equals("1")) {
								ToastUtils.showShort(getApplicationContext(),
										"验证码已经发送");
								// The flow only advances and the countdown only starts after a
								// successful send.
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
		// captcha is stored for postNewCaptche; blank input never reaches the network.
		captcha = et_captcha.getText().toString().trim();
		if (StringUtils.isBlank(captcha)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入验证码");
		} else if (DeviceUtil.isNetworkAvailable(this)) {
			postNewCaptche();
		} else {
			AlertDialogUtil.showDialog(this, "温馨提示", "网络异常，请先检查网络");
		}
	}

	/**
	 * Uses the same /1.0/sms path as sending the code, but with PUT, and sends the saved mobile
	 * with the entered code.
	 */
	private void postNewCaptche() {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("mobile", mobile));
		param.add(new BasicNameValuePair("code", captcha));
		new GetFailureInformationAsyncTask("PUT", mcontext, "/1.0/sms",
				param, dialog, new GetFailureInformationAsyncTask.OnCallBackListener() {
					@Override
					public void onRespone(String[] obStrings) {
						try {
							JSONObject json = new JSONObject(obStrings[1]);
							if (json.getString("ok") != null&& json.getString("ok") != ""&& json.getString("ok").equals("1")) {
								// The token is kept for postNewRegister; moving to step three also
								// cancels the countdown.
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
	 * 完成注册
	 */
	private void register() {
		passWord1 = et_password1.getText().toString().trim();
		passWord2 = et_password2.getText().toString().trim();
		yaoqingma = paoqingma.getText().toString().trim();
		if (StringUtils.isBlank(passWord1)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请输入密码");
		} else if (StringUtils.isBlank(passWord2)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "请确认密码");
		} else if (!passWord1.equals(passWord2)) {
			AlertDialogUtil.showDialog(this, "温馨提示", "两次密码不匹配");
		} else if (DeviceUtil.isNetworkAvailable(this)) {
			// Only passWord1 is hashed. passWord2 stays as typed and is the value later handed
			// back to the caller.
			passWord1 = MatcherUtil.getMD5(passWord1);
			postNewRegister();
		} else {
			AlertDialogUtil.showDialog(this, "温馨提示", "网络异常，请先检查网络");
		}
	}

	private void postNewRegister() {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("mobile", mobile));
		param.add(new BasicNameValuePair("password", passWord1));
		param.add(new BasicNameValuePair("token", token));
		// The invite code is sent as entered and may be empty, because register does not check it.
		param.add(new BasicNameValuePair("invite_code", yaoqingma));
		new GetFailureInformationAsyncTask("POST", mcontext, "/1.0/customer",
				param, dialog, new GetFailureInformationAsyncTask.OnCallBackListener() {

					@Override
					public void onRespone(String[] obStrings) {
						try {
							// optString gives "" when ok is absent, so any reply other than "1",
							// or a body that cannot be parsed, returns silently and leaves the
							// user on step three.
							if (!new JSONObject(obStrings[1]).optString("ok").equals("1")) {
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						ToastUtils.showShort(RegisterActivity.this, "注册成功");
						// The inherited sharedPreferences are wiped before the new account is
						// handed back.
						sharedPreferences.edit().clear().commit();
						Intent restultintent = new Intent();
						restultintent.putExtra("account", mobile);
						restultintent.putExtra("password", passWord2);
						// Result code 1 carries the mobile and the typed password as "account" and
						// "password" extras.
						setResult(1, restultintent);
						finish();
					}

					@Override
					public void onFailure() {
						

					}
				}).execute();

	}

	/**
	 * 自定义倒计时
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * When the countdown ends, the resend text is restored and made clickable again.
		 */
		@Override
		public void onFinish() {
			huoquyanzhengma.setText("获取验证码");
			huoquyanzhengma.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows the remaining whole seconds using integer division; for example, 59400 ms left
			// shows 59. The text stays unclickable while counting.
			huoquyanzhengma.setClickable(false);
			huoquyanzhengma.setText("还剩" + millisUntilFinished / 1000 + "秒");
		}
	}
}
