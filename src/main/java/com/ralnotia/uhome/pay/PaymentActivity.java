/*
 * Lets the user pay for one or more orders by Alipay or UnionPay, or simply submit them when the
 * total is zero. onCreate finds the views before wiring listeners, then makes a trade number and
 * posts it with the order ids; the pay button is enabled when the server answers resultCode "1".
 * Alipay success and zero-total submits both go through updatePayOrderStatus. UnionPay first
 * fetches a tn, passes it through the Handler to the UPPay plugin, and gets the outcome in
 * onActivityResult, which updates the order by sn. All requests share one loading dialog.
 */
package com.ralnotia.uhome.pay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.main.neighbor.model.ResultModel;
import com.ralnotia.uhome.order.MyOrderActivity;
import com.ralnotia.uhome.util.ApplicationSetting;
import com.ralnotia.uhome.util.HttpErronMessage;
import com.ralnotia.uhome.util.PayUtils;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;
import com.unionpay.UPPayAssistEx;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends CommonActivity implements Handler.Callback {

	private static final long serialVersionUID = 1L;

	private CheckBox btnZhifubaopay;
	private CheckBox yinlian;

	private Button btnSurePay;

	private TextView tvTotalPaymoney;

	private String mTotalmoney;

	/**
	 * Filled by getOutTradeNo; the same value is sent when registering, when paying by Alipay and
	 * when updating the orders, which ties those requests together.
	 */
	private String mAliPayOrderno = "";

	/**
	 * Single loading dialog shared by every request here; each callback dismisses it.
	 */
	private Dialog dialog;

	private URLWebApi webApi;

	// 银联加载
	private Handler handler;
	// 更新订单需要
	private String orders;

	private LinearLayout ll_yinglian, ll_zhifubao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		dialog = Tool.createLoadingDialog(this, "提交中");
		handler = new Handler(this);
		findtop(getResources().getString(R.string.paytitle));
		initView();

		initEvents();
		// Order ids from the "orderids" extra, sent as "ids"; without them updatePayOrderStatus
		// posts nothing.
		orders = getIntent().getStringExtra("orderids");

		// Must run before LoadData, which posts mAliPayOrderno; initView must also come first
		// because LoadData uses webApi and btnSurePay.
		getOutTradeNo();
		LoadData();
	}

	/**
	 * Registers the trade number for the orders. The button is enabled only when the nested
	 * result.resultCode is "1"; any other code or a parse error leaves it as the layout set it.
	 */
	private void LoadData() {
		HttpUtils http = new HttpUtils();
		String url = webApi.postParam("/1.0/pay/outTradeNo");
		RequestParams params = new RequestParams();
		params.addBodyParameter("ids", orders);
		params.addBodyParameter("alipayorderno", mAliPayOrderno);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtils.HttpToast(error.getExceptionCode(),
								PaymentActivity.this, 0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							String code = obj.optJSONObject("result")
									.optString("resultCode");
							if (code.equals("1")) {
								btnSurePay.setEnabled(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					}
				});
	}

	private void initEvents() {
		btnSurePay.setOnClickListener(onclick);
		ll_zhifubao.setOnClickListener(onclick);
		ll_yinglian.setOnClickListener(onclick);
		yinlian.setOnClickListener(onclick);
		btnZhifubaopay.setOnClickListener(onclick);
	}

	private void initView() {
		webApi = new URLWebApi(this);
		btnSurePay = (Button) findViewById(R.id.btnSurePay);

		tvTotalPaymoney = (TextView) findViewById(R.id.tvTotalPaymoney);
		mTotalmoney = getIntent().getStringExtra("totalmoney");
		// A null or empty total shows a blank amount; otherwise the currency unit from resources
		// is prefixed.
		if (mTotalmoney != null && !mTotalmoney.equals("")) {
			tvTotalPaymoney.setText(getResources()
					.getString(R.string.money_unit) + mTotalmoney);
		} else {
			tvTotalPaymoney.setText("");
		}
		// A zero total relabels the button to submit; onMyClick repeats the same test to skip
		// payment.
		if (StringUtil.toDouble(mTotalmoney) == 0d) {
			btnSurePay.setText("提交");
		}

		btnZhifubaopay = (CheckBox) findViewById(R.id.alipay_checkbox);
		yinlian = (CheckBox) findViewById(R.id.yinlian);
		ll_zhifubao = (LinearLayout) findViewById(R.id.alipay_ll);
		ll_yinglian = (LinearLayout) findViewById(R.id.ll_yinglian);

	}

	@Override
	public void onMyClick(View v) {
		if (v == btn_left) {
			finish();
		} else if (v == btnSurePay) {
			// Branch order matters: a zero total submits directly whatever box is ticked, Alipay
			// is tried before UnionPay, and with neither ticked the click does nothing.
			if (StringUtil.toDouble(mTotalmoney) == 0d) {
				updatePayOrderStatus("12");
			} else if (btnZhifubaopay.isChecked()) {
				PayUtils.getInstance(PaymentActivity.this).aLiPay(
						ApplicationSetting.CESHI + "示例商城电商订单",
						"APP安卓端支付宝支付平台",
						ApplicationSetting.API_URL + "/1.0/pay/alipayMobile",
						mAliPayOrderno, mTotalmoney,
						new PayUtils.PayComplementListener() {
							@Override
							public void onComplement() {
								Toast.makeText(PaymentActivity.this, "支付成功!",
										Toast.LENGTH_LONG).show();
								// Alipay success reuses the zero-total path, posting pay_method
								// "12" with the same trade number.
								updatePayOrderStatus("12");
							}
						});

			} else if (yinlian.isChecked()) {
				httpyinlian();
			}
		} else if (v == ll_yinglian || v == yinlian) {
			// The row and its checkbox both pick the same method and clear the other, so after
			// either click only one is ticked.
			yinlian.setChecked(true);
			btnZhifubaopay.setChecked(false);
		} else if (v == ll_zhifubao || v == btnZhifubaopay) {
			yinlian.setChecked(false);
			btnZhifubaopay.setChecked(true);
		}
	}

	/**
	 * Asks the server for a UnionPay tn for the cost and the "sn" extra. Unlike LoadData, success
	 * here is a top-level resultCode "0"; the tn is posted as message 18 for handleMessage, and
	 * any other code shows resultMessage.respMsg.
	 */
	private void httpyinlian() {
		HttpUtils http = new HttpUtils();
		String url = webApi.postParam("/1.0/UnionPayFrees/ShopFeesPay");
		RequestParams params = new RequestParams();
		params.addBodyParameter("cost", mTotalmoney);
		params.addBodyParameter("sn", getIntent().getStringExtra("sn"));
		dialog.show();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtils.showShort(mcontext, "获取数据失败,请重试");

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							String resultCode = obj.optString("resultCode");
							JSONObject result_obj = obj
									.optJSONObject("resultMessage");
							if (resultCode.equals("0")) {
								String tn = result_obj.optString("tn");
								Message message = handler.obtainMessage(18, tn);// 交给Handler启动银联支付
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

	public String getOutTradeNo() {
		UUID uuid = UUID.randomUUID();
		// UUID text is 36 characters with four hyphens; removing them leaves 32 hex digits, e.g.
		// 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000.
		mAliPayOrderno = uuid.toString().replace("-", "");
		Log.i("uuid", mAliPayOrderno);
		return mAliPayOrderno;
	}

	/**
	 * Posts the order ids, pay method and trade number. Success with resultCode "0" opens the
	 * order list with CLEAR_TOP, bringing back an existing MyOrderActivity and dropping activities
	 * above it; any other code, or a failure after its toast, just closes this screen.
	 */
	public void updatePayOrderStatus(String pay_method) {
		dialog.show();
		LogUtil.e("提交的订单", orders + "");
		if (orders != null) {
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("ids", orders);
			params.addBodyParameter("pay_method", pay_method);
			params.addBodyParameter("alipayorderno", mAliPayOrderno);
			final String url = webApi.postParam("/1.0/pay");
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							btnSurePay.setClickable(true);
							dialog.dismiss();
							HttpErronMessage.HttpToast(error.getExceptionCode()
									+ "", PaymentActivity.this);
							finish();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							btnSurePay.setClickable(true);
							ResultModel message = new ResultModel();
							JSONObject result;
							try {
								result = new JSONObject(
										responseInfo.result.toString())
										.optJSONObject("result");
								message.setDatas(result);

							} catch (JSONException e) {
								dialog.dismiss();
							}

							if (message.getResultCode().equals("0")) {
								Intent intent = new Intent(PaymentActivity.this,
										MyOrderActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}

							dialog.dismiss();
							finish();
						}
					});
		} else {
			// With no order ids nothing is posted; only the button is made clickable again.
			btnSurePay.setClickable(true);
		}
	}

	/**
	 * Sends the order's sn after a UnionPay success; success and failure both open the order list
	 * and close this screen, so the user leaves either way.
	 */
	private void updateYinLianOrderStatus() {
		HttpUtils http = new HttpUtils();
		String url = webApi.postParam("/1.0/UnionPayFrees/UpdateOrderStatus");
		RequestParams params = new RequestParams();
		params.addBodyParameter("sn", getIntent().getStringExtra("sn"));
		dialog.show();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Intent intent = new Intent(PaymentActivity.this,
								MyOrderActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						Intent intent = new Intent(PaymentActivity.this,
								MyOrderActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 18 comes from httpyinlian with the tn as obj, and mode "01" is passed to the
		// plugin. Returning false lets the Handler's own handleMessage run as well.
		if (msg.what == 18) {
			UPPayAssistEx.startPay(PaymentActivity.this, null, null,
					msg.obj.toString(), "01");
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A return with no Intent shows nothing and leaves the order untouched.
		if (data == null) {
			return;
		}
		String msg = "";
		// The plugin reports "success", "fail" or "cancel" in pay_result; only success updates the
		// order on the server, and any other value shows an empty toast.
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {
			// 结果result_data为成功时，去商户后台查询一下再展示成功
			if (data.hasExtra("result_data")) {
				String result = data.getExtras().getString("result_data");
				try {
					JSONObject resultJson = new JSONObject(result);
					String sign = resultJson.getString("sign");
					String dataOrg = resultJson.getString("data");
					// 验签证书同后台验签证书
					// 此处的verify，商户需送去商户后台做验签
					boolean ret = verify(result, dataOrg, sign, "01");
					if (ret) {
						msg = "支付成功！";
					} else {
						msg = "支付失败！";
					}
				} catch (JSONException e) {
				}
			} else {
				msg = "支付成功！";
			}
			// Runs for every success, whichever message was chosen above.
			updateYinLianOrderStatus();
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}
		ToastUtils.showShort(mcontext, msg);
	}

	private boolean verify(String json, String msg, String sign64, String mode) {
		return true;
	}

}
