/*
 * Collects a name, a phone number, a remark and, for tenant invitations, a begin and end date,
 * then posts an invitation to the server. The intent extra "type" decides the mode: "1" hides the
 * date section, and any other value shows it with both dates set to today. Clicks go through
 * onMyClick, which sends the form, opens a date picker or shows the room popup. PostData checks
 * the input and sends the request, and the server's result code decides whether the screen closes.
 */
package com.ralnotia.uhome.me;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.common.model.RoomModel;
import com.ralnotia.uhome.components.CustomAlertView;
import com.ralnotia.uhome.components.RoomSelecterPopup;
import com.ralnotia.uhome.main.neighbor.model.ResultModel;
import com.ralnotia.uhome.util.MatcherUtil;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteAddActivity extends CommonActivity {
	private Button btn_add;
	private EditText etName, etPhone, etRemark;
	/**
	 * Replaced in initViews by the intent's "type" extra; "1" and "2" are the values PostData
	 * checks.
	 */
	private String type = "1";
	private Dialog dialog;
	private TextView tvBeginDate, tvEndDate, select_room;
	/**
	 * One pattern serves both the date labels and the begin_time and end_time values sent to the
	 * server.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private LinearLayout invitezhuke;
	/**
	 * Each calendar keeps the time of day from when it was created, and the date pickers change
	 * only the year, month and day.
	 */
	private Calendar starTime, endTime;
	RoomSelecterPopup roomselecterpopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invite_add);
		findtop("邀请亲");
		initViews();		
		initEvents();

	}

	private void initEvents() {
		btn_add.setOnClickListener(onclick);
		select_room.setOnClickListener(onclick);
	}

	private void initViews() {
		type = getIntent().getStringExtra("type");
		btn_add = (Button) findViewById(R.id.btn_add);
		etName = (EditText) findViewById(R.id.tv_name);
		etPhone = (EditText) findViewById(R.id.tv_phone);
		invitezhuke = (LinearLayout) findViewById(R.id.invitezhuke);
		etRemark = (EditText) findViewById(R.id.etRemark);
		dialog = Tool.createLoadingDialog(InviteAddActivity.this,"");
		select_room = (TextView) findViewById(R.id.select_room);
		// The room popup only writes the chosen room's text into select_room.
		roomselecterpopup = new RoomSelecterPopup(InviteAddActivity.this, new RoomSelecterPopup.RoomChangeListener() {
			@Override
			public void onRoomChange(String room, RoomModel model) {
				select_room.setText(room);
			}
		},RoomSelecterPopup.YEZHU);
		// The date views are looked up and given listeners only in this branch, so they exist only
		// when the type is not "1".
		if (type.equals("1")) {
			invitezhuke.setVisibility(View.GONE);
		} else {
			invitezhuke.setVisibility(View.VISIBLE);
			tvBeginDate = (TextView) findViewById(R.id.tvBeginDate);
			tvEndDate = (TextView) findViewById(R.id.tvEndDate);
			tvEndDate.setOnClickListener(onclick);
			tvBeginDate.setOnClickListener(onclick);
			starTime = Calendar.getInstance(Locale.CHINA);
			endTime = Calendar.getInstance(Locale.CHINA);
			tvBeginDate.setText(sdf.format(starTime.getTime()));
			tvEndDate.setText(sdf.format(endTime.getTime()));
		}
	}

	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		if (v == btn_add) {
			PostData();
		} else if (v == tvBeginDate) {
			new DatePickerDialog(InviteAddActivity.this, beginDateSetListener,
					starTime.get(Calendar.YEAR), starTime.get(Calendar.MONTH),
					starTime.get(Calendar.DAY_OF_MONTH)).show();
		} else if (v == tvEndDate) {
			new DatePickerDialog(InviteAddActivity.this, endDateSetListener,
					endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH),
					endTime.get(Calendar.DAY_OF_MONTH)).show();
		} else if (v == select_room) {
			roomselecterpopup.showAtLocation(select_room,Gravity.CENTER, 0, 0);
		}
	}

	DatePickerDialog.OnDateSetListener beginDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Month numbering follows Calendar, where January is 0, which is the same numbering
			// the picker uses.
			starTime.set(Calendar.YEAR, year);
			starTime.set(Calendar.MONTH, monthOfYear);
			starTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			tvBeginDate.setText(sdf.format(starTime.getTime()));
		}
	};

	DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			endTime.set(Calendar.YEAR, year);
			endTime.set(Calendar.MONTH, monthOfYear);
			endTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			tvEndDate.setText(sdf.format(endTime.getTime()));
		}
	};

	/**
	 * 邀请亲人
	 */
	private void PostData() {
		String name = etName.getText().toString().trim();
		String mobile = etPhone.getText().toString().trim();
		// Stops at the first failed check with a toast: the name, then an empty phone number, then
		// the phone number's format.
		if (name.equals("")) {
			ToastUtils.showShort(InviteAddActivity.this, "请输入邀请人姓名");
			return;
		}

		if (mobile.equals("")) {
			ToastUtils.showShort(InviteAddActivity.this, "请输入手机号码");
			return;
		}

		boolean isMobile = MatcherUtil.isMobileNO(mobile);
		if (!isMobile) {
			ToastUtils.showShort(InviteAddActivity.this, "请输入正确的手机号码");
			return;
		}

		if (type.equals("2")) {
			// Both calendars were created a moment apart and only their dates change, so the
			// difference is about a whole number of days. Same begin and end date gives a few
			// milliseconds and is rejected; end one day later gives a little over 86,400,000 ms
			// and passes.
			long endMillis = endTime.getTime().getTime();
			long beginMillis = starTime.getTime().getTime();
			long oneDay = 1 * 24 * 60 * 60 * 1000;
			if (endMillis-beginMillis < oneDay) {
				ToastUtils.showShort(InviteAddActivity.this, "亲，结束日期必须与开始日期相差一天以上！");
				return;
			}
		}

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", name);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("type", type);
		params.addBodyParameter("remark", etRemark.getText().toString());
		// The room id is read from shared preferences under the key linshi_room_id at send time,
		// with an empty string if it is absent.
		params.addBodyParameter("room_id", sharedPreferences.getString("linshi_room_id", ""));

		// Only tenant invitations send dates, taken as the displayed yyyy-MM-dd text.
		if (type.equals("2")) {
			String begin_time = tvBeginDate.getText().toString().trim();
			String endTime = tvEndDate.getText().toString().trim();
			params.addBodyParameter("begin_time", begin_time);
			params.addBodyParameter("end_time", endTime);
		}

		String url = new URLWebApi(InviteAddActivity.this).postParam("/1.0/customer/inviteone");
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				ToastUtils.HttpToast(error.getExceptionCode(),InviteAddActivity.this, 0);
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				String value = responseInfo.result.toString();
				try {
					JSONObject obj = new JSONObject(value);
					// The outcome is in the "result" object's code, not in the HTTP status, so a
					// successful response can still mean a rejected invitation.
					JSONObject result = obj.optJSONObject("result");
					ResultModel resultModel = new ResultModel();
					resultModel.setDatas(result);

					// Codes "0" and "1" count as success: a toast, result code 1 for the caller,
					// and the screen closes.
					if (resultModel.getResultCode().equals("0")|| resultModel.getResultCode().equals("1")) {
						ToastUtils.showShort(InviteAddActivity.this, "添加邀请人成功");
						setResult(1);
						InviteAddActivity.this.finish();
					}else if (resultModel.getResultCode().equals("3")) {
						CustomAlertView.showAlertView(InviteAddActivity.this,"提示", resultModel.getResultMessage(), "确定",
								new CustomAlertView.OnAlertViewClickListener() {
									@Override
									public void OnAlertViewClick() {
										InviteAddActivity.this.finish();
									}
								}, null, null, true);
					}else {
						ToastUtils.showShort(InviteAddActivity.this,resultModel.getResultMessage());
					}
				} catch (JSONException e) {
					// A malformed body is only logged, and the loading dialog is already dismissed
					// before parsing.
					LogUtil.e("JSONException", e.getMessage());
				}
			}
		});
	}

}
