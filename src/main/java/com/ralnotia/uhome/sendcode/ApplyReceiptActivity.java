/*
 * Collects a release-slip request and posts it to the server: a start and end time from two
 * date-time pickers, four required text fields, two optional ones, and a head count from a
 * spinner. onCreate builds the views and wires the clicks. onMyClick sends taps either to a picker
 * or to checkData. checkData validates the fields in order and stops at the first failure with a
 * toast. If all checks pass, postData sends the collected pairs as a POST body. When the reply's
 * resultCode is "0", it opens QrCodeActivity with a payload built from the returned id plus the
 * contact name and phone, then closes this screen.
 */
package com.ralnotia.uhome.sendcode;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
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
 * 申请放行条
 */
public class ApplyReceiptActivity extends CommonActivity {

	private TextView from_time, to_time, contacts;

	private DateTimePickDialogUtil from_datePicker, to_datePicker;
	private Button btn_sure;
	private LayoutInflater inflater;
	private Dialog dialog;

	/**
	 * The order of these ids matters. checkData reads indices 0–3 as the required goods, list,
	 * name and phone fields, and the last two as car and comment. initData fills indices 2 and 3.
	 */
	private int[] editIds = { R.id.apply_goods, R.id.apply_list,
			R.id.apply_name, R.id.apply_tel, R.id.apply_car, R.id.apply_comment };
	private EditText[] edittexts = new EditText[editIds.length];

	private Spinner apply_people;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyreceipt);
		findtop("申请放行条");
		initViews();
		initEvents();
	}

	/**
	 * Both pickers are built here and bound to their text views, so checkData can read their
	 * times. initData must run after the loop below has filled the edit-text array.
	 */
	private void initViews() {
		dialog = Tool.createLoadingDialog(this);
		inflater = LayoutInflater.from(this);

		contacts = (TextView) findViewById(R.id.contacts);
		contacts.setText(Html.fromHtml("<font color='#ffffff'>额</font>联系人:"));
		apply_people = (Spinner) findViewById(R.id.apply_people);
		initSpinnerData();

		from_time = (TextView) findViewById(R.id.from_time);
		from_datePicker = new DateTimePickDialogUtil(this)
				.dateTimePicKDialog(from_time);
		to_time = (TextView) findViewById(R.id.to_time);
		to_datePicker = new DateTimePickDialogUtil(this).dateTimePicKDialog(
				to_time, 11, 2);
		btn_sure = (Button) findViewById(R.id.btn_sure);

		for (int i = 0; i < editIds.length; i++) {
			edittexts[i] = (EditText) findViewById(editIds[i]);
		}

		initData();
	}

	private void initData() {
		// Prefills the contact name and phone from the stored "name" and "mobile" preferences,
		// falling back to empty text.
		edittexts[2].setText(sharedPreferences.getString("name", ""));
		edittexts[3].setText(sharedPreferences.getString("mobile", ""));
	}

	private void initSpinnerData() {
		// The head-count choices are the fixed strings "1" to "5". The selected string is later
		// sent as "people".
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.code_simple_spinner_item,
				Arrays.asList("1", "2", "3", "4", "5"));
		adapter.setDropDownViewResource(R.layout.my_select_dialog_singlechoice);
		apply_people.setAdapter(adapter);
	}

	private void initEvents() {
		from_time.setOnClickListener(onclick);
		to_time.setOnClickListener(onclick);
		btn_sure.setOnClickListener(onclick);
	}

	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		// A picker is rebuilt here only if it is null. initViews normally creates both pickers
		// before any click can arrive.
		if (v == from_time) {
			if (from_datePicker == null)
				from_datePicker = new DateTimePickDialogUtil(this)
						.dateTimePicKDialog(from_time);
			from_datePicker.show();
		} else if (v == to_time) {
			if (to_datePicker == null)
				to_datePicker = new DateTimePickDialogUtil(this)
						.dateTimePicKDialog(to_time, 11, 2);
			to_datePicker.show();
		} else if (v == btn_sure) {
			checkData();
		}
	}

	/**
	 * Builds the request pairs in a fixed order: times, then the required fields, then the
	 * optional fields, room and head count. Any failed check shows a toast and returns before
	 * postData runs.
	 */
	private void checkData() {
		List<NameValuePair> requestdatas = new ArrayList<NameValuePair>();

		String startTime = from_time.getText().toString().trim();
		String endTime = to_time.getText().toString().trim();
		if (!startTime.equals("") && !endTime.equals("")) {
			// Both sides are cut to whole minutes, so a start in the current minute passes. For
			// example, with now at 10:00:40 and a start of 10:00:00, both give the same minute
			// count and the start is accepted.
			if (from_datePicker.getNowtime() / (60 * 1000) < System
					.currentTimeMillis() / (60 * 1000)) {
				ToastUtils.showShort(this, "出行时间不能小于当前时间");
				return;
			} else if (from_datePicker.getNowtime() + 2 * 60 * 60 * 1000 <= to_datePicker
					.getNowtime()) {
				requestdatas.add(new BasicNameValuePair("startTime", startTime));
				requestdatas.add(new BasicNameValuePair("endTime", endTime));
			} else {
				ToastUtils.showShort(this, "结束时间必须在开始时间2小时之后");
				return;
			}
		} else {
			ToastUtils.showShort(this, "出行时间不能为空");
			return;
		}

		// attends and keys line up with edittexts 0–3. The last entry, index 3, is the phone,
		// which must also pass MatcherUtil.isMobileNO before it is added.
		String[] attends = new String[] { "请填写大件物品清单", "请填写出行名单",
				"请填写联系人", "请填写联系电话" };
		String[] keys = new String[] { "goods", "list", "name", "tel" };

		for (int i = 0; i < attends.length; i++) {
			String message = edittexts[i].getText().toString().trim();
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
		requestdatas.add(new BasicNameValuePair("car", edittexts[edittexts.length - 2]
				.getText().toString()));
		requestdatas.add(new BasicNameValuePair("comment",
				edittexts[edittexts.length - 1].getText().toString()));
		requestdatas.add(new BasicNameValuePair("room_id", new UserPreferences(this).loadSelecte_Room_id("")));

		requestdatas.add(new BasicNameValuePair("people", apply_people.getSelectedItem().toString()));

		postData(requestdatas);
	}

	private void postData(List<NameValuePair> requestdatas) {
		HttpUtils http = new HttpUtils();
		// Resolves the full endpoint for "/1.0/release" through URLWebApi.
		String url = new URLWebApi(this).postParam("/1.0/release");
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
							// The server's resultMessage is shown whatever the resultCode is.
							ToastUtils.showShort(mcontext, obj.optString("resultMessage"));
							if (resultCode.equals("0")) {
								String recorder_id = obj.optString("obj");
								Intent intent = new Intent(mcontext,
										QrCodeActivity.class);
								// The payload is "tc-out-", then the returned id, then the trimmed
								// name and phone from fields 2 and 3, joined with dashes. For
								// example, id 42, name A and phone 13800000000 give
								// tc-out-42-A-13800000000.
								String message = "tc-out-" + recorder_id + "-"
										+ edittexts[2].getText().toString().trim()
										+ "-" + edittexts[3].getText().toString().trim();
								intent.putExtra("message", message);
								intent.putExtra("title", "放行条二维码");
								startActivity(intent);
								// Finishing here means Back from the QR screen does not return to
								// the filled form.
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
