/*
 * Shows one invitation passed in as the "model" extra and lets the user edit it. The view setup
 * reads the invite type to decide whether the date row is shown. GetData then fetches the invite
 * by id and fills the form, enabling editing only for status "0". The commit button runs PostData,
 * which validates the input, posts the update and returns the edited model to the caller with
 * result code 2. starTime and endTime are shared by the date pickers, GetData and PostData.
 */
package com.ralnotia.uhome.me;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.ralnotia.uhome.main.neighbor.model.ResultModel;
import com.ralnotia.uhome.me.model.InviteModel;
import com.ralnotia.uhome.util.MatcherUtil;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteInfoActivity extends CommonActivity {
	
	private EditText etName,etRemark,etMobile;
	private InviteModel model;
	private Button btnCommit;
	private Dialog dialog;
	private LinearLayout llBegin;
	private TextView tvBeginDate,tvEndDate,etroom;
	/**
	 * Created by initDate only for types "2" and "4", or replaced by GetData when the server sends
	 * a date; PostData reads both only for those same types.
	 */
	private Calendar starTime;  
	private Calendar endTime;  
	/**
	 * One pattern both parses server dates and formats picked dates, so the label text keeps the
	 * yyyy-MM-dd form that PostData sends back as begin_time and end_time.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_info);
		initeViews();
		initEvents();
	}
	
	private void initEvents() {
		btnCommit.setOnClickListener(onclick);
	}
	
	private void initeViews() {
		// Every later step reads this extra: GetData needs its id, and initDate and PostData need
		// its type.
		model = (InviteModel) getIntent().getSerializableExtra("model");
		etName = (EditText) findViewById(R.id.etName);
		etRemark = (EditText) findViewById(R.id.etRemark);
		etMobile = (EditText) findViewById(R.id.etMobile);
		btnCommit = (Button) findViewById(R.id.btnCommit);
		llBegin = (LinearLayout) findViewById(R.id.llBegin);
		tvBeginDate = (TextView) findViewById(R.id.tvBeginDate);
		tvEndDate = (TextView) findViewById(R.id.tvEndDate);
		etroom = (TextView) findViewById(R.id.etroom);
		dialog = Tool.createLoadingDialog(this);
		initDate();
		GetData();
	}
	
	private void initDate() {
		if(model != null){
			// Types "2" and "4" get the date row and clickable date labels; "1" and "3" hide the
			// row; any other type leaves the title unset and the row in its layout state.
			if(model.getType().equals("2") || model.getType().equals("4")){
				findtop("租客详情");
				llBegin.setVisibility(View.VISIBLE);
				tvBeginDate.setOnClickListener(onclick);
				tvEndDate.setOnClickListener(onclick);
				starTime = Calendar.getInstance(Locale.CHINA);
				endTime = Calendar.getInstance(Locale.CHINA);
			}else if(model.getType().equals("1") || model.getType().equals("3")){
				findtop("家人详情");
				llBegin.setVisibility(View.GONE);
			}
		}
	}
	
    /**
     * Parses a yyyy-MM-dd string into a Calendar at midnight of that day; an unparseable string
     * falls back to the current moment instead of failing.
     */
    private Calendar ToCalendar(String strTime){  
    	Calendar calendar;
        try {  
            Date date = sdf.parse(strTime);  
            // 设置时间  
            calendar = Calendar.getInstance();  
            calendar.setTime(date);  
        } catch (ParseException e) {  
        	calendar = Calendar.getInstance(Locale.CHINA);
        }  
        return calendar;  
    } 

	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		if(v == btnCommit){
			PostData();
		}else if(v == tvBeginDate){
			// DatePickerDialog and Calendar both count months from zero, so the fields pass
			// straight through; starTime is non-null here because initDate creates it for the same
			// types that make this label clickable.
			Dialog dlg = new DatePickerDialog(InviteInfoActivity.this,beginDateSetListener,
					starTime.get(Calendar.YEAR),      
	               starTime.get(Calendar.MONTH),     
	               starTime.get(Calendar.DAY_OF_MONTH));   
			dlg.show(); 
		}else if(v == tvEndDate){
			Dialog dlg = new DatePickerDialog(InviteInfoActivity.this,endDateSetListener,
					endTime.get(Calendar.YEAR),      
	               endTime.get(Calendar.MONTH),     
	               endTime.get(Calendar.DAY_OF_MONTH));   
			dlg.show(); 
		}
	}
	/**
	 * Changes starTime in place, so any time-of-day it already holds is kept; only the label text
	 * is later posted, but starTime feeds the one-day check in PostData.
	 */
	DatePickerDialog.OnDateSetListener beginDateSetListener = new DatePickerDialog.OnDateSetListener() {  
	    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {  
	           starTime.set(Calendar.YEAR, year);      
	           starTime.set(Calendar.MONTH, month);      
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
	 * Loads the invite by id from the intent model, so the extra must be present; the loading
	 * dialog covers the request.
	 */
	private void GetData(){
		HttpUtils http = new HttpUtils();
		String url = new URLWebApi(this)
				.get("/1.0/invite/"+ model.getId());
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					}
					
					@Override
					public void onFailure(HttpException exception,
							String msg) {
						dialog.dismiss();
						ToastUtils.HttpToast(exception.getExceptionCode(), getApplicationContext(), 0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						String value = responseInfo.result.toString();
						JSONObject jsonobject;
						try {
							jsonobject = new JSONObject(value);
							JSONObject json = jsonobject.optJSONObject("result");
							JSONObject jobj = jsonobject.optJSONObject("obj");
							ResultModel resultModel = new ResultModel();
							// This local model shadows the field, so the server data only fills
							// the views; PostData still works with the id, type and object from
							// the intent.
							InviteModel model = new InviteModel();
							resultModel.setDatas(json);
							if (resultModel.getResultCode().equals("0")) {
								if(jobj != null){
									model.setDatas(jobj);
									etMobile.setText(model.getMobile());
									etName.setText(model.getName());
									// The literal text "null" counts as no value, so it is never
									// shown in the field; dates also skip the empty string.
									if(!model.getRemark().equals("null")){
										etRemark.setText(model.getRemark());
									}
									if(!model.getBegin_time().equals("null") && !model.getBegin_time().equals("")){
										// Replacing the Calendar makes the picker open on the
										// stored date instead of today.
										starTime = ToCalendar(model.getBegin_time());
										tvBeginDate.setText(model.getBegin_time());
									}
									if(!model.getEnd_time().equals("null") && !model.getEnd_time().equals("")){ 
										endTime = ToCalendar(model.getEnd_time());  
										tvEndDate.setText(model.getEnd_time());
									}
									// Only status "0" enables the fields and shows the commit
									// button; any other status leaves them as the layout sets
									// them.
									if(model.getStatus().equals("0")){ //  待验证可编辑
										etName.setEnabled(true);
										etRemark.setEnabled(true);
										tvBeginDate.setEnabled(true);
										tvEndDate.setEnabled(true);
										btnCommit.setVisibility(View.VISIBLE);
									}
									// The room label joins community, building and room number
									// with hyphens.
									etroom.setText(model.getCommunity()+"-"+ model.getBuild()+"-"+model.getRoom_no());
								}
							} else {
								ToastUtils.showShort(getApplicationContext(),
										resultModel.getResultMessage());
							}
						} catch (JSONException e) {
							LogUtil.e("JSONException",e.getMessage());
						}
					}
				});
	}
	
	/**
	 * Checks run in order: empty name, then empty mobile, then mobile format. Each check stops at
	 * the first failure with a toast and sends nothing.
	 */
	private void PostData(){
		final String name = etName.getText().toString().trim();
		final String mobile = etMobile.getText().toString().trim();
		if(name.equals("")){
			ToastUtils.showShort(this, "请输入邀请人姓名");
		}else if (mobile.equals("")) {
			ToastUtils.showShort(this, "请输入手机号码");
		}else if(!MatcherUtil.isMobileNO(mobile)){
			ToastUtils.showShort(this, "请输入正确的手机号码");
		}else{
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", model.getId());
			params.addBodyParameter("name", name);
			params.addBodyParameter("mobile", mobile);
			params.addBodyParameter("remark", etRemark.getText().toString());
			// Dates are checked and sent only for the types that show the date row.
			if(model.getType().equals("2") || model.getType().equals("4")){
				// 一天的毫秒数
				if((endTime.getTime().getTime() - starTime.getTime().getTime()) < 86400000L){
					ToastUtils.showShort(this, "亲，结束日期必须与开始日期相差一天以上！"); 
					return;
				}
				params.addBodyParameter("begin_time", tvBeginDate.getText().toString().trim());
				params.addBodyParameter("end_time", tvEndDate.getText().toString().trim());
			}
			String url = new URLWebApi(this).postParam("/1.0/invite/update");
			http.send(HttpRequest.HttpMethod.POST,url, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							dialog.show();
						}

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							dialog.dismiss();
							ToastUtils.HttpToast(exception.getExceptionCode(), InviteInfoActivity.this, 0);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dialog.dismiss();
							String value = responseInfo.result.toString();
							JSONObject jsonobject;
							try {
								jsonobject = new JSONObject(value);
								JSONObject json = jsonobject
										.optJSONObject("result");
								ResultModel resultModel = new ResultModel();
								resultModel.setDatas(json);
								// Both result codes "0" and "1" count as success.
								if (resultModel.getResultCode().equals("0") || resultModel.getResultCode().equals("1")) {
									ToastUtils.showShort(InviteInfoActivity.this, "修改邀请人成功");
									Intent data = new Intent();
									// Only remark, name and mobile are copied back into the intent
									// model; the dates are not. The caller receives the model
									// under "resultmodel" with result code 2.
									model.setRemark(etRemark.getText().toString());
									model.setName(name);
									model.setMobile(mobile);
									data.putExtra("resultmodel", model);
									setResult(2, data);
									finish();
								} else {
									ToastUtils.showShort(InviteInfoActivity.this,
											resultModel.getResultMessage());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
	
}
