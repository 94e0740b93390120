/*
 * Collects a visitor-code request and posts it to the server: a visit and leave time from two
 * date-time pickers, three required text fields, two optional ones, and two spinner counts.
 * onCreate builds the views and wires the clicks. onMyClick sends taps to a picker or to
 * checkData. checkData validates in order and stops at the first failure with a toast. If all
 * checks pass, postData sends the pairs to "/1.0/caller". On a resultCode of "0", it opens
 * QrCodeActivity with a "tc-visit-" payload made from the returned id, contact name and phone,
 * then finishes.
 */
package com.ralnotia.uhome.sendcode;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.components.DateTimePickDialogUtil;
import com.ralnotia.uhome.util.MatcherUtil;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送访客码
 */
public class SendCodeActivity extends CommonActivity {

	private TextView come_fang_tv, to_fang_tv, contacts;

	private DateTimePickDialogUtil from_datePicker, to_datePicker;
	private Button btn_createrecode;
	private Dialog dialog;

	/**
	 * Index roles: 0–2 are the required list, contact and phone, and 3 and 4 are the optional car
	 * and comment. initData fills indices 1 and 2.
	 */
	private int[] ids = { R.id.com_mingdan, R.id.com_contacts, R.id.com_tel,
			R.id.com_car, R.id.com_beizhu };
	private EditText[] edits = new EditText[ids.length];
	private Spinner com_numbers, all_peoples;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendcode);
		findtop("发访客码");
		initViews();
		initEvents();
	}

	private void initViews() {
		dialog = Tool.createLoadingDialog(this);
		btn_createrecode = (Button) findViewById(R.id.btn_createrecode);

		contacts = (TextView) findViewById(R.id.contacts);
		contacts.setText(Html.fromHtml("<font color='#ffffff'>额</font>联系人:"));

		come_fang_tv = (TextView) findViewById(R.id.come_fang_tv);
		from_datePicker = new DateTimePickDialogUtil(this)
				.dateTimePicKDialog(come_fang_tv);
		to_fang_tv = (TextView) findViewById(R.id.to_fang_tv);
		to_datePicker = new DateTimePickDialogUtil(this).dateTimePicKDialog(
				to_fang_tv, 11, 2);

		com_numbers = (Spinner) findViewById(R.id.com_numbers);
		all_peoples = (Spinner) findViewById(R.id.all_peoples);
		initSpinnerData();

		for (int i = 0; i < ids.length; i++) {
			edits[i] = (EditText) findViewById(ids[i]);
		}

		initData();
	}

	private void initData() {
		// Prefills the contact and phone from the stored "name" and "mobile" preferences, falling
		// back to empty text.
		edits[1].setText(sharedPreferences.getString("name", ""));
		edits[2].setText(sharedPreferences.getString("mobile", ""));
	}

	/**
	 * Both spinners offer the strings "1" to "5". com_numbers supplies "number" and all_peoples
	 * supplies "people" in checkData.
	 */
	private void initSpinnerData() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.code_simple_spinner_item,
				Arrays.asList("1", "2", "3", "4", "5"));
		adapter.setDropDownViewResource(R.layout.my_select_dialog_singlechoice);
		com_numbers.setAdapter(adapter);

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				R.layout.code_simple_spinner_item,
				Arrays.asList("1", "2", "3", "4", "5"));
		adapter2.setDropDownViewResource(R.layout.my_select_dialog_singlechoice);
		all_peoples.setAdapter(adapter);
	}

	private void initEvents() {
		btn_createrecode.setOnClickListener(onclick);
		come_fang_tv.setOnClickListener(onclick);
		to_fang_tv.setOnClickListener(onclick);
	}

	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		if (v == btn_createrecode) {
			checkData();
		} else if (v == come_fang_tv) {
			// A picker is rebuilt here only if it is null. initViews normally creates both before
			// any click.
			if (from_datePicker == null)
				from_datePicker = new DateTimePickDialogUtil(this)
						.dateTimePicKDialog(come_fang_tv);
			from_datePicker.show();
		} else if (v == to_fang_tv) {
			if (to_datePicker == null)
				to_datePicker = new DateTimePickDialogUtil(this)
						.dateTimePicKDialog(to_fang_tv, 11, 2);
			to_datePicker.show();
		}
	}

	/**
	 * Adds the times first, then the required fields, then the optional fields, room and both
	 * counts. Any failed check shows a toast and returns, so nothing is posted.
	 */
	private void checkData() {
		List<NameValuePair> requestdatas = new ArrayList<NameValuePair>();

		String startTime = come_fang_tv.getText().toString().trim();
		String endTime = to_fang_tv.getText().toString().trim();
		if (!startTime.equals("") && !endTime.equals("")) {
			// Both sides are cut to whole minutes, so a visit time within the current minute still
			// passes. For example, now 14:30:50 and a start of 14:30:00 give equal minute counts.
			if (from_datePicker.getNowtime() / (60 * 1000) < System
					.currentTimeMillis() / (60 * 1000)) {
				ToastUtils.showShort(this, "来访时间不能小于当前时间");
				return;
			} else if (from_datePicker.getNowtime() + 2 * 60 * 60 * 1000 <= to_datePicker
					.getNowtime()) {
				requestdatas.add(new BasicNameValuePair("startTime", startTime));
				requestdatas.add(new BasicNameValuePair("endTime", endTime));
			} else {
				ToastUtils.showShort(this, "离开时间必须在来访时间2小时之后");
				return;
			}
		} else {
			ToastUtils.showShort(this, "时间不能为空");
			return;
		}

		// attends and keys line up with edits 0–2. Index 2, the phone, must also pass
		// MatcherUtil.isMobileNO.
		String[] attends = new String[] { "请填写出行名单", "请填写联系人",
				"请填写联系电话" };
		String[] keys = new String[] { "list", "name", "tel" };

		for (int i = 0; i < attends.length; i++) {
			String message = edits[i].getText().toString().trim();
			if (message.equals("")) {
				ToastUtils.showShort(this, attends[i]);
				return;
			} else {
				if (i == attends.length - 1) {
					if (MatcherUtil.isMobileNO(message)) {
						requestdatas.add(new BasicNameValuePair(keys[i],
								message));
					} else {
						ToastUtils.showShort(this, "请填写正确的电话号码");
						return;
					}
				} else {
					requestdatas.add(new BasicNameValuePair(keys[i], message));
				}
			}
		}

		// Car and comment are optional and are sent untrimmed, possibly empty.
		requestdatas.add(new BasicNameValuePair("car", edits[edits.length - 2]
				.getText().toString()));
		requestdatas.add(new BasicNameValuePair("comment",
				edits[edits.length - 1].getText().toString()));
		requestdatas.add(new BasicNameValuePair("room_id", new UserPreferences(this).loadSelecte_Room_id("")));

		// Both counts come from the spinners' selected strings, each one of "1" to "5".
		requestdatas.add(new BasicNameValuePair("number", com_numbers
				.getSelectedItem().toString()));
		requestdatas.add(new BasicNameValuePair("people", all_peoples
				.getSelectedItem().toString()));

		postData(requestdatas);
	}

	private void postData(List<NameValuePair> requestdatas) {
		HttpUtils http = new HttpUtils();
		String url = new URLWebApi(this).postParam("/1.0/caller");
		RequestParams params = new RequestParams();
		params.addBodyParameter(requestdatas);
		// The loading dialog is shown before sending, and both callbacks dismiss it.
		dialog.show();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						dialog.dismiss();
						ToastUtils.HttpToast(exception.getExceptionCode(),
								mcontext, 0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						dialog.dismiss();
						try {
							JSONObject obj = new JSONObject(response.result);
							String resultCode = obj.optString("resultCode");
							// The server's resultMessage is shown for success and failure alike.
							ToastUtils.showShort(mcontext, obj.optString("resultMessage"));
							if (resultCode.equals("0")) {
								String recorder_id = obj.optString("obj");
								Intent intent = new Intent(mcontext,
										QrCodeActivity.class);
								// The payload is "tc-visit-", the returned id, then the trimmed
								// contact and phone from edits 1 and 2, joined with dashes. For
								// example, id 7, contact A and phone 13900000000 give
								// tc-visit-7-A-13900000000.
								String message = "tc-visit-" + recorder_id + "-"
										+ edits[1].getText().toString().trim() 
										+ "-" + edits[2].getText().toString().trim();
								intent.putExtra("message", message);
								intent.putExtra("title", "访客二维码");
								startActivity(intent);
								// Finishing here means Back from the QR screen does not return to
								// this form.
								finish();
							}
						} catch (JSONException e) {
							// Unparseable replies are only printed, and the user sees no toast.
							e.printStackTrace();
						}
					}
				});
	}

}
