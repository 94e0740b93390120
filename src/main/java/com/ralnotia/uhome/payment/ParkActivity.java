/*
 * Lists the bills passed in the "array" intent extra, sums their fees and asks the server to
 * create one order for them, then pays that order through Alipay or UnionPay. onCreate wires the
 * views, then newinitData adds one row per bill, collects the bill ids into zhangdanid and the
 * fees into total, and calls loadMySelfMoney. A response with resultCode "0" stores the order in
 * alipaymodel and enables the pay button. Alipay payment ends in onComplement. UnionPay first
 * fetches a transaction number in httpyinlian, passes it through the Handler to handleMessage to
 * start the plugin, and receives the outcome in onActivityResult.
 */
package com.ralnotia.uhome.payment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.components.CallPhonePopup;
import com.ralnotia.uhome.payment.model.AlipayBillingModel;
import com.ralnotia.uhome.payment.model.NewDetailBillingModel;
import com.ralnotia.uhome.util.ApplicationSetting;
import com.ralnotia.uhome.util.MatcherUtil;
import com.ralnotia.uhome.util.PayUtils;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;
import com.unionpay.UPPayAssistEx;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkActivity extends CommonActivity implements
		PayUtils.PayComplementListener, Handler.Callback {
	private Dialog dialog;
	private URLWebApi webaip;
	private Handler handler;
	private LayoutInflater inflater;
	private Button sure_pay;
	private TextView tvName = null;
	private LinearLayout linearZhifubao = null;
	private LinearLayout pay_content_lin;
	private CheckBox chkZhifubao = null;
	private TextView total_mony,callphone;
	/**
	 * Order returned by the server; null until a successful order response, and set back to null
	 * on a parse error, so pay clicks do nothing while it is null.
	 */
	private AlipayBillingModel alipaymodel;
	private CallPhonePopup phonepopup;
	/**
	 * May be null when the extra is absent, in which case no rows are shown and no order is
	 * requested.
	 */
	private List<NewDetailBillingModel> newbilldatas;
	/**
	 * Comma-terminated bill ids built by createnewView, e.g. ids 7 and 9 give "7,9,"; empty means
	 * no bills were listed.
	 */
	private String zhangdanid = "";
	private double total = 0d;
	private CheckBox yinlian;
	private LinearLayout linearyinglian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park);
		findtop("物业缴费");
		initViews();
		initEvents();
		newinitData();
	}

	/**
	 * Needs initViews to have run first, for inflater, pay_content_lin and newbilldatas. Example:
	 * fees "120.5" and "30" give total 150.5, shown without a unit until reinitData replaces it
	 * with the server total plus 元; a non-numeric fee makes parseDouble throw.
	 */
	private void newinitData() {
		if (newbilldatas != null) {
			for (int i = 0; i < newbilldatas.size(); i++) {
				NewDetailBillingModel parentmodel = newbilldatas.get(i);
				createnewView(parentmodel);
				total = StringUtil
						.add(total, Double.parseDouble(parentmodel.getTotal_fee()));
			}
			total_mony.setText(String.valueOf(total));
			// An empty bill list leaves zhangdanid as "", so a toast is shown instead of a request
			// and substring never gets a negative end.
			if (!zhangdanid.equals("")) {
				// 去掉末尾多余的逗号
				loadMySelfMoney(zhangdanid.substring(0, zhangdanid.length() - 1),
						String.valueOf(total));
			}else {
				ToastUtils.showShort(ParkActivity.this, "你没有账单");
			}
		}
	}

	/**
	 * Besides adding the row, this appends the bill id to zhangdanid, so calling it outside
	 * newinitData would change the ids sent with the order.
	 */
	private void createnewView(NewDetailBillingModel model) {
		View view = inflater.inflate(R.layout.park_newitem, null);
		TextView park_item_time = (TextView)view.findViewById(R.id.park_item_time);
		park_item_time.setText(model.getCharge_name());
		TextView park_item_money = (TextView)view.findViewById(R.id.park_item_money);
		park_item_money.setText(MatcherUtil.ratioTransform2(Double.parseDouble(model.getTotal_fee()))+"元");
		zhangdanid += model.getId() + ",";
		pay_content_lin.addView(view);
	}

	/**
	 * All six views share one listener, and onMyClick tells them apart by identity.
	 */
	private void initEvents() {
		linearZhifubao.setOnClickListener(onclick);
		sure_pay.setOnClickListener(onclick);
		callphone.setOnClickListener(onclick);
		linearyinglian.setOnClickListener(onclick);
		chkZhifubao.setOnClickListener(onclick);
		yinlian.setOnClickListener(onclick);
	}

	private void initViews() {
		// Unchecked cast: the extra must be a serializable List of NewDetailBillingModel.
		newbilldatas = (List<NewDetailBillingModel>) getIntent()
				.getSerializableExtra("array");
		inflater = LayoutInflater.from(this);
		dialog = Tool.createLoadingDialog(this);
		webaip = new URLWebApi(this);
		handler = new Handler(this);
		tvName = (TextView) findViewById(R.id.tvName);
		// Room label from three stored values joined by "-", with "" for any missing key.
		tvName.setText(sharedPreferences.getString("jiaofei_community_name", "")
				+ "-"
				+ sharedPreferences.getString("jiaofei_build_name", "") + "-"
				+ sharedPreferences.getString("jiaofei_room", ""));
		linearZhifubao = (LinearLayout) findViewById(R.id.linearZhifubao);
		pay_content_lin = (LinearLayout) findViewById(R.id.pay_content_lin);
		chkZhifubao = (CheckBox) findViewById(R.id.chkZhifubao);
		total_mony = (TextView) findViewById(R.id.total_mony);
		sure_pay = (Button) findViewById(R.id.sure_pay);
		callphone = (TextView) findViewById(R.id.callphone);
		yinlian = (CheckBox) findViewById(R.id.yinlian);
		linearyinglian = (LinearLayout) findViewById(R.id.linearyinglian);
	}

	private void reinitData() {
		if (alipaymodel != null) {
			total_mony.setText(alipaymodel.getTotal_fee() + "元");
		}
	}

	/**
	 * Posts the comma-separated bill ids, the client total and the stored room id. The loading
	 * dialog stays up until one of the callbacks dismisses it.
	 */
	private void loadMySelfMoney(String zhangdanid, String totalprice) {
		HttpUtils http = new HttpUtils();
		String url = webaip.postParam("/1.0/propertyFees/orderProperty");
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", zhangdanid);
		params.addBodyParameter("total", totalprice);
		params.addBodyParameter("room_id", sharedPreferences.getString("jiaofei_room_id", ""));
		dialog.show();
		httphandler1 = http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtils.HttpToast(error.getExceptionCode(),
								getApplicationContext(), 0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();	
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							String resultcode = obj.optJSONObject("result").optString(
									"resultCode");
							// Only resultCode "0" with a non-null "obj" creates the order and
							// enables paying; any other code shows the server's resultMessage.
							if ("0".equals(resultcode)) {
								JSONObject moneyobj = obj.optJSONObject("obj");
								if (moneyobj != null) {
									alipaymodel = new AlipayBillingModel();
									alipaymodel.setDatas(moneyobj);
									sure_pay.setEnabled(true);
									reinitData();

								}
							} else {
								ToastUtils.showLong(getApplicationContext(), obj
										.optJSONObject("result").optString(
												"resultMessage"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							alipaymodel = null;
						}
					}
				});
	}

	@Override
	public void onMyClick(android.view.View v) {
		super.onMyClick(v);
		if (v == sure_pay) {
			if (alipaymodel != null) {
				if (chkZhifubao.isChecked()) {
					PayUtils.getInstance(this).aLiPay(
							ApplicationSetting.CESHI + "示例置业_物业缴费_"
									+ sharedPreferences.getString("jiaofei_community_name","") + "_"
									+ sharedPreferences.getString("jiaofei_build_name", "") + "_"
									+ sharedPreferences.getString("jiaofei_room", ""), 
									alipaymodel.getBody(),
									ApplicationSetting.API_URL
											+ "/1.0/propertyFees/alipayNotify",
									alipaymodel.getOut_trade_no(),
									alipaymodel.getTotal_fee(), this);
				} else if (yinlian.isChecked()) {
					httpyinlian(alipaymodel.getOut_trade_no());
				}
			}
		} else if (v == callphone) {
			if (!DeviceUtil.isNetworkAvailable(this)) {
				ToastUtils.showShort(this, R.string.webApi_text_2);
			} else {
				// The popup is built on first use and reused; it opens only while the network is
				// available.
				if (phonepopup == null) {
					phonepopup = new CallPhonePopup(
							ParkActivity.this, "拨打物业电话", "物业电话", null);
				}
				phonepopup.showAtLocation(callphone, Gravity.BOTTOM, 0, 0);
			}
		} else if (v == linearZhifubao || v == chkZhifubao) {
			// The two checkboxes act as a radio pair: tapping either a row or its box selects that
			// method and clears the other.
			chkZhifubao.setChecked(true);
			yinlian.setChecked(false);
		}else if (v == linearyinglian || v == yinlian) {
			chkZhifubao.setChecked(false);
			yinlian.setChecked(true);
		}
	}

	@Override
	public void onComplement() {
		ToastUtils.showShort(this, "支付成功,请到个人中心-我的账单里查看已缴账单");
		startActivity(new Intent(this, PlaySuccess.class));
	}
	/**
	 * Sends the server total as cost and the order number as sn. Unlike the order endpoint,
	 * resultCode sits at the top level here and resultMessage is an object holding either tn or
	 * respMsg.
	 */
	private void httpyinlian(String sn) {
		HttpUtils http = new HttpUtils();
		String url = webaip.postParam("/1.0/UnionPayFrees/PropertyFeesPay");
		RequestParams params = new RequestParams();
		params.addBodyParameter("cost",alipaymodel.getTotal_fee());
		params.addBodyParameter("sn", sn);
		dialog.show();
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								dialog.dismiss();
								ToastUtils.showShort(mcontext,
										"获取数据失败,请重试");
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								dialog.dismiss();
								try {
									JSONObject obj = new JSONObject(responseInfo.result);
									String resultCode = obj.optString("resultCode");
									JSONObject result_obj = obj
											.optJSONObject("resultMessage");
									if (resultCode.equals("0")) {
										String tn = result_obj.optString("tn");
										// The transaction number travels as message 18 to
										// handleMessage, which runs on the thread whose looper the
										// Handler was created on in initViews.
										Message message = handler
												.obtainMessage(18, tn);
										handler.sendMessage(message);
									} else {
										String message = result_obj
												.optString("respMsg");
										ToastUtils.showShort(mcontext, message);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
	}	

	@Override
	public boolean handleMessage(Message msg) {
		// 拿到交易流水号后启动银联支付
		if (msg.what == 18) {
			// The plugin reports its outcome back through onActivityResult.
			UPPayAssistEx.startPay(this, null, null, msg.obj.toString(), "01");
		}
		// Returning false passes the message on to the Handler's own handleMessage, which does
		// nothing for a plain Handler.
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// pay_result is matched case-insensitively; "success" also opens the success screen, and
		// any other value leaves msg empty.
		if (data != null) {
			String msg = "";
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				if (data.hasExtra("result_data")) {
					msg = "支付成功,请到个人中心-我的账单里查看已缴账单";
				} else {
					msg = "支付成功,请到个人中心-我的账单里查看已缴账单";
				}
				startActivity(new Intent(this, PlaySuccess.class));
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}
			ToastUtils.showShort(mcontext, msg);
		}
	}
}
