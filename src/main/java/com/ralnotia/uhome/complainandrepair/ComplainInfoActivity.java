/*
 * Shows one complaint or repair ticket, found by the id and model extras of the launching intent,
 * with its work log and, depending on its state, a rating form. getData loads the ticket, and
 * initData fills the text views, image strip and rating controls, then calls getRecoder, whose
 * result createRecoderView lays out. While a ticket awaits rating, the three radio groups record
 * the choices through onCheckedChanged. A submit click then runs check and UpdateDates. A
 * successful post hands result code 1 and the ticket id back to the caller and closes the screen.
 */
package com.ralnotia.uhome.complainandrepair;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrelin.frame.utils.DeviceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.common.NoDoubleOnClickListener;
import com.ralnotia.uhome.complainandrepair.model.ComPlaintInfoModel;
import com.ralnotia.uhome.complainandrepair.model.RecoderModel;
import com.ralnotia.uhome.photoview.ViewPagerActivity;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 投诉在线详情
 */
public class ComplainInfoActivity extends CommonActivity implements RadioGroup.OnCheckedChangeListener{
	/**
	 * Order matters because initData writes by index: 0 category, 1 customer name, 2 phone, 3
	 * appointment time, 4 address, 5 content, 6 ticket number.
	 */
	private int[] tv_ids = new int[] { R.id.tv_baoxiu_category,
			R.id.tv_owner_name, R.id.tv_owner_phone, R.id.tv_owner_time,
			R.id.tv_juti_address, R.id.tv_owner_content ,R.id.tv_baoxiu_sn};
	private TextView[] textviews = new TextView[tv_ids.length];
	private LinearLayout imageslin;
	private LinearLayout recorder_ll;
	private LinearLayout yuyue_ll;//预约时间布局
	private TextView tv_categoryname;
	// 提交按钮
	private Button btn_submit;
	// 评价布局 是否显示
	private LinearLayout pinjia_ll;

	// 评价的
	private RadioGroup fwtd_group;
	private RadioGroup fwxl_group;
	private RadioGroup zysp_group;

	/**
	 * Three buttons per rating, grouped as attitude, efficiency, then professional level; initData
	 * checks offset 0, 3 or 6 plus the rating minus one, so efficiency "2" checks index 4.
	 */
	private int[] radio_ids = new int[] { R.id.fwtd1, R.id.fwtd2, R.id.fwtd3, R.id.fwxl1,
			R.id.fwxl2, R.id.fwxl3 , R.id.zysp1, R.id.zysp2, R.id.zysp3};
	private RadioButton[] radio_btn = new RadioButton[radio_ids.length];
	private EditText pingjia_content;

	private URLWebApi webapi;
	private Dialog updata_dialog;
	/**
	 * URLs of the shown images in display order; each thumbnail's view id is its index here, and
	 * the whole list goes to the full-screen viewer.
	 */
	private ArrayList<String> all_iamge_path = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_complaints_info);
		findtop("表单详情");
		initViews();
		initEvents();
		getData();
	}

	private void initEvents() {
	}

	private void initViews() {
		webapi = new URLWebApi(this);
		tv_categoryname = (TextView) findViewById(R.id.tv_categoryname);
		// Renders the label as HTML so the middle characters take a white font colour.
		tv_categoryname.setText(Html.fromHtml("类<font color='#ffffff'>哈哈</font>型"));

		for (int i = 0; i < tv_ids.length; i++) {
			textviews[i] = (TextView) findViewById(tv_ids[i]);
		}

		imageslin = (LinearLayout) findViewById(R.id.imageslin);
		recorder_ll = (LinearLayout) findViewById(R.id.recorder_ll);
		yuyue_ll = (LinearLayout) findViewById(R.id.yuyue_ll);
		pinjia_ll = (LinearLayout) findViewById(R.id.pinjia_ll);

	}

	/**
	 * 初始化评价布局
	 */
	private void initPingJiaView(boolean enable) {
		// Called only from initData once the state is known; enable is true only for a ticket
		// awaiting rating, and only then is the loading dialog created that UpdateDates later
		// shows.
		fwtd_group = (RadioGroup) findViewById(R.id.fwtd_group);
		fwxl_group = (RadioGroup) findViewById(R.id.fwxl_group);
		zysp_group = (RadioGroup) findViewById(R.id.zysp_group);
		pingjia_content = (EditText) findViewById(R.id.pingjia_content);
		pingjia_content.setEnabled(enable);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setEnabled(enable);
		for (int i = 0; i < radio_ids.length; i++) {
			radio_btn[i] = (RadioButton) findViewById(radio_ids[i]);
			radio_btn[i].setEnabled(enable);
		}
		if (enable) {
			updata_dialog = Tool.createLoadingDialog(this);
		}

	}

	/**
	 * 初始化评价布局的事件
	 */
	private void initPingJiaEvents() {
		// One listener serves all three groups; onCheckedChanged tells them apart by the checked
		// button id.
		fwtd_group.setOnCheckedChangeListener(this);
		fwxl_group.setOnCheckedChangeListener(this);
		zysp_group.setOnCheckedChangeListener(this);

		btn_submit.setOnClickListener(onclick);
	}

	private void getData() {
		// Model "3" selects the plain complaint endpoint; any other value selects the service
		// endpoint, which also receives the model.
		String id = getIntent().getStringExtra("id");
		String category = getIntent().getStringExtra("model");
		HttpUtils http = new HttpUtils();
		String url;
		if (category.equals("3")) {
			url = webapi.getParam("/1.0/Complain/View?id=" + id);
		} else {
			url = webapi.getParam("/1.0/ComplainServiceNew/View?id=" + id
					+ "&model=" + category);
		}
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed fetch only shows a toast; the views keep their layout defaults
						// and no log is requested.
						ToastUtils.HttpToast(error.getExceptionCode(), mcontext, 0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONArray array = new JSONArray(responseInfo.result);
							// Only the first object of the returned array is used; an empty array
							// leaves the screen unfilled.
							if (null != array && array.length() > 0) {
								JSONObject object = array.getJSONObject(0);
								ComPlaintInfoModel model = new ComPlaintInfoModel();
								model.setDatas(object);
								initData(model);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initData(ComPlaintInfoModel info_model) {
		String state = info_model.getState();
		if (state.equals("3")) {// 待评价
			pinjia_ll.setVisibility(View.VISIBLE);
			initPingJiaView(true);
			initPingJiaEvents();
			// The tag carries the ticket id to onMyClick; in other states it is never set.
			btn_submit.setTag(info_model.getComplain_repairs_id());//标识
		} else if (state.equals("4")) {// 已完成
			pinjia_ll.setVisibility(View.VISIBLE);
			initPingJiaView(false);
			btn_submit.setVisibility(View.GONE);

			// Null, empty or the literal text "null" all count as no note and hide the note field.
			if (info_model.getFinal_evaluate_note() == null
					|| info_model.getFinal_evaluate_note().equals("")
					|| info_model.getFinal_evaluate_note().equals("null")) {
				pingjia_content.setVisibility(View.GONE);
			} else {
				pingjia_content.setText(info_model.getFinal_evaluate_note());
			}

			// No listeners are attached in this state, so these checks only display the stored
			// rating and leave the rating fields null.
			if (info_model.getService_attitude().equals("1")) {
				radio_btn[0].setChecked(true);
			} else if (info_model.getService_attitude().equals("2")) {
				radio_btn[1].setChecked(true);
			} else if (info_model.getService_attitude().equals("3")) {
				radio_btn[2].setChecked(true);
			}

			if (info_model.getService_efficiency().equals("1")) {
				radio_btn[3].setChecked(true);
			} else if (info_model.getService_efficiency().equals("2")) {
				radio_btn[4].setChecked(true);
			} else if (info_model.getService_efficiency().equals("3")) {
				radio_btn[5].setChecked(true);
			}

			if (info_model.getProfessional_level().equals("1")) {
				radio_btn[6].setChecked(true);
			} else if (info_model.getProfessional_level().equals("2")) {
				radio_btn[7].setChecked(true);
			} else if (info_model.getProfessional_level().equals("3")) {
				radio_btn[8].setChecked(true);
			}

		} else { // 其他状态
			pinjia_ll.setVisibility(View.GONE);
		}
		// Model "1" is home repair, "2" public area repair, anything else a complaint.
		textviews[0].setText(info_model.getModel().equals("1") ? "自宅报修"
				: info_model.getModel().equals("2") ? "公共区域报修" : "投诉" );
		// The name comes from the stored user preferences, not from the ticket.
		textviews[1].setText(new UserPreferences(mcontext).getString(
				"name", ""));
		textviews[2].setText(info_model.getCustomer_tel());
		if (!info_model.getModel().equals("3")) {	//报修
			yuyue_ll.setVisibility(View.VISIBLE);
			try {
				// The appointment time is in seconds and is scaled to milliseconds, e.g. "60"
				// becomes 60000; a missing or non-numeric value throws here and is caught, leaving
				// the field unset.
				textviews[3].setText(new SimpleDateFormat("yyyy-MM-dd HH:mm",
						Locale.CHINA).format(new Date(Long.valueOf(
						info_model.getAppointment_time()) * 1000)));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		textviews[4].setText(info_model.getComplain_address());
		textviews[5].setText(info_model.getComplain_content());
		textviews[6].setText(info_model.getSn());

		// The images field holds a JSON array string of image URLs; malformed text is logged and
		// no images are shown.
		if (null != info_model.getImages() && !info_model.getImages().equals("")) {
			try {
				JSONArray array = new JSONArray(info_model.getImages());
				if (null != array) {
					createImageView(array);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The log is keyed by the ticket's own id from the response, not by the intent's id extra.
		getRecoder(info_model.getComplain_repairs_id());

	}

	/**
	 * 动态生成显示报修的图片
	 * 
	 * @param jsonArray
	 */
	private void createImageView(JSONArray jsonArray) {
		// With no images the strip keeps its layout visibility.
		if (jsonArray == null || jsonArray.length() <= 0) {
			return;
		} else {
			imageslin.setVisibility(View.VISIBLE);
			// Clearing both the views and the path list keeps view ids aligned with list indices
			// when the strip is rebuilt.
			imageslin.removeAllViews();
			all_iamge_path.clear();
			// Four square thumbnails share the width: a 1080 px screen where 10 dp is 30 px gives
			// (1080 - 30) / 4 = 262 px each, integer division dropping the half.
			int imageWidth = (DeviceUtil.getScreenWidth(mcontext) - DeviceUtil
					.dip2px(mcontext, 10)) / 4;
			for (int i = 0; i < jsonArray.length(); i++) {
				ImageView imageview = new ImageView(this);
				imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						imageWidth, imageWidth);
				params.leftMargin = DeviceUtil.dip2px(this, 2);
				imageview.setLayoutParams(params);
				// The loop index doubles as the view id so the click handler can pass it as the
				// viewer's start index.
				imageview.setId(i);
				try {
					all_iamge_path.add(jsonArray.getString(i));
					Glide.with(this).load(jsonArray.getString(i)).
							error(R.drawable.tc_default)
							.placeholder(R.drawable.tc_default)
							.into(imageview);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The listener reads the shared path list at click time, so it sees every image
				// the loop added.
				imageview.setOnClickListener(new NoDoubleOnClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						Intent intent = new Intent(mcontext,
								ViewPagerActivity.class);
						intent.putExtra("image_urls", all_iamge_path);
						intent.putExtra("image_index", v.getId());
						startActivity(intent);
					}
				});

				imageslin.addView(imageview);
			}
		}
	}

	private void getRecoder(String infoid) {
		HttpUtils httpUtils = new HttpUtils();
		String url = webapi
				.getParam("/1.0/ComplainServiceNew/log?id=" + infoid);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONArray array = new JSONArray(responseInfo.result);
							// Each array element becomes one RecoderModel in server order; an
							// empty array adds nothing.
							if (null != array && array.length() > 0) {
								List<RecoderModel> recoder_list = new ArrayList<RecoderModel>();
								for (int i = 0; i < array.length(); i++) {
									RecoderModel model = new RecoderModel();
									model.setDatas(array.getJSONObject(i));
									recoder_list.add(model);
								}
								createRecoderView(recoder_list);
							} else {
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 动态生成工单记录
	 * 
	 * @param recoder_list
	 */
	private void createRecoderView(List<RecoderModel> recoder_list) {
		if (recoder_list == null || recoder_list.size() <= 0) {
			return;
		} else {
			// Removing old rows first makes a repeated call replace the log rather than append to
			// it.
			recorder_ll.removeAllViews();
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A title row precedes the entries.
			TextView textview = new TextView(mcontext);
			textview.setText("工单记录");
			textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textview.setTextColor(getResources().getColor(R.color.top_bg));
			textview.setBackgroundResource(R.drawable.recorder_title_bg);
			recorder_ll.addView(textview, param);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.CHINA);
			for (int i = 0; i < recoder_list.size(); i++) {
				RecoderModel model = recoder_list.get(i);
				View recoder_view = getLayoutInflater().inflate(
						R.layout.item_recorder, null);
				TextView recoder_time = (TextView) recoder_view
						.findViewById(R.id.recoder_time);
				// Null, empty or the text "null" leave the time blank; otherwise the seconds value
				// is scaled by 1000 before formatting.
				if (null == model.getCreate_time()
						|| model.getCreate_time().equals("null")
						|| model.getCreate_time().equals("")) {
				} else {
					recoder_time.setText(sdf.format(new Date(Long
							.valueOf(model.getCreate_time()) * 1000)));
				}
				TextView recoder_content = (TextView) recoder_view
						.findViewById(R.id.recoder_content);
				recoder_content.setText(model.getNote());
				// The first entry gets a 30 dp top margin, and the line view recoder_xian is
				// hidden on the last entry, including when a single entry is both first and last.
				if (i == 0) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = DeviceUtil.dip2px(mcontext, 30);
					recorder_ll.addView(recoder_view, params);
					if (recoder_list.size() == 1) {
						recoder_view.findViewById(R.id.recoder_xian)
								.setVisibility(View.GONE);
					}
				} else if (i == recoder_list.size() - 1) {
					recoder_view.findViewById(R.id.recoder_xian).setVisibility(
							View.GONE);
					recorder_ll.addView(recoder_view);
				} else {
					recorder_ll.addView(recoder_view);
				}
			}
		}
	}

	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		switch (v.getId()) {
		case R.id.btn_submit: // 提交
			String repairs_id = (String) btn_submit.getTag();
			// The tag is set only for a ticket awaiting rating, so the click does nothing
			// otherwise.
			if (repairs_id != null) {
				check(repairs_id);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each holds "1", "2" or "3" once its group is checked and stays null until then; check
	 * requires all three.
	 */
	private String server_attention;//服务态度
	private String server_efficiency;//服务效率
	private String professional;//专业水平

	/**
	 * 检查提交的内容是否合格
	 * 
	 */
	private void check(String id) {
		// Checks run in display order and stop at the first missing rating with a single toast;
		// the note text may be empty.
		if (server_attention == null) {
			ToastUtils.showShort(mcontext, "请选择服务态度");
		} else if (server_efficiency == null) {
			ToastUtils.showShort(mcontext, "请选择服务效率");
		} else if (professional == null) {
			ToastUtils.showShort(mcontext, "请选择专业水平");
		} else {
			String content = pingjia_content.getText().toString();
			UpdateDates(content, id);
		}

	}

	private void UpdateDates(String content, String report_repairs_id) {
		// A previous submission still pending is cancelled before the new one starts, so repeated
		// taps do not run two posts at once.
		if (httphandler1 != null
				&& httphandler1.getState() != HttpHandler.State.FAILURE
				&& httphandler1.getState() != HttpHandler.State.SUCCESS
				&& httphandler1.getState() != HttpHandler.State.CANCELLED) {
			httphandler1.cancel();
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("complain_repairs_id", report_repairs_id);
		params.addBodyParameter("final_evaluate_note", content);
		params.addBodyParameter("service_attitude", server_attention);
		params.addBodyParameter("service_efficiency", server_efficiency);
		params.addBodyParameter("professional_level", professional);
		String url;
		// Uses the same model extra as getData to choose between the plain complaint and the
		// service endpoint.
		if (getIntent().getStringExtra("model").equals("3")) {
			url = webapi.postParam("/1.0/Complain/Evaluate");
		} else {
			url = webapi.postParam("/1.0/ComplainServiceNew/Evaluate");
		}
		// The dialog exists here because submit is wired only after initPingJiaView ran with
		// enable true.
		updata_dialog.show();
		httphandler1 = httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>(){
					@Override
					public void onFailure(HttpException ex, String msg) {
						updata_dialog.dismiss();
						ToastUtils.HttpToast(ex.getExceptionCode(),
								mcontext, 0);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						updata_dialog.dismiss();
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							String status = jsonObject.optString("resultCode");
							// Only resultCode "1" returns the result and closes; the server's
							// message is toasted whenever the response parses.
							if ("1".equals(status)) {
								Intent intent = new Intent();
								intent.putExtra("id", getIntent()
										.getStringExtra("id"));
								setResult(1, intent);
								finish();
							}
							ToastUtils.showShort(mcontext,
									jsonObject.optString("resultMessage"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Each case sets only the field of its own group, so the groups stay independent; any
		// other id changes nothing.
		switch (checkedId) {
		case R.id.fwtd1:
			server_attention = "1";
			break;
		case R.id.fwtd2:
			server_attention = "2";
			break;
		case R.id.fwtd3:
			server_attention = "3";
			break;
		case R.id.fwxl1:
			server_efficiency = "1";
			break;
		case R.id.fwxl2:
			server_efficiency = "2";
			break;
		case R.id.fwxl3:
			server_efficiency = "3";
			break;
		case R.id.zysp1:
			professional = "1";
			break;
		case R.id.zysp2:
			professional = "2";
			break;
		case R.id.zysp3:
			professional = "3";
			break;
		}

	}
}
