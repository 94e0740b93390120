/*
 * Shows a paged list of orders filtered by one of five status tabs and lets the user act on each
 * order. Selecting a tab sets the shared status filter and page number, rebuilds the adapter and
 * starts an OrderListAsynTask, whose result replaces or extends the adapter's rows. A tab is
 * selected on create, on every resume, on a tab click and after every successful order action.
 * OrderListsAdapter renders each order with action buttons chosen by the order's status, plus
 * per-goods return/exchange controls, and routes taps through ItemClickListener by the button's
 * string tag. Those taps either open other screens or post cancel, confirm-receipt,
 * return/exchange or exchange-received requests, and each request reloads the current tab when the
 * server answers with result code "0" or "1".
 */
package com.ralnotia.uhome.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.AlertDialogUtil;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.google.zxing.WriterException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.Common;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.common.NoDoubleOnClickListener;
import com.ralnotia.uhome.components.CustomAlertView;
import com.ralnotia.uhome.main.MainActivity;
import com.ralnotia.uhome.main.neighbor.model.ResultModel;
import com.ralnotia.uhome.order.model.GoodInfoModel;
import com.ralnotia.uhome.order.model.OrderModel;
import com.ralnotia.uhome.pay.PaymentActivity;
import com.ralnotia.uhome.seller.SellerInfoActivity;
import com.ralnotia.uhome.util.HttpErronMessage;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.Util;
import com.zxing.encoding.EncodingHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 * 
 * @ClassName: MyOrderActivity
 * 
 */
public class MyOrderActivity extends CommonActivity {
	private final static String TAG = "MyOrderActivity";
	/**
	 * Indicator bars under the five tab labels; setSeclectedTab paints the selected one
	 * OrangeColor and the other four WhiteColor.
	 */
	View tabAllIndicator;
	View tabUpayIndicator;
	View tabShippedIndicator;
	View tabPaidIndicator;
	View tabReceiptIndicator;
	private ImageView imgBack;
	private TextView tvAlls, tvUpays, tvShipped, tvPaid, tvReceipt, tvText;
	private RefreshListView listView = null;
	/**
	 * Sent as the status query parameter: -1 on the all tab, otherwise an OrderState ordinal plus
	 * one. The adapter also reads it to decide which header texts and after-sales controls to
	 * show.
	 */
	private int state = -1; // -1全部
	/**
	 * 1-based page to request. It is reset to 1 on each tab selection and raised by the footer
	 * click. It is lowered again when a later page fails or there is no network.
	 */
	private int pageIndex = 1;
	/**
	 * Rows per request; a page returning fewer rows than this marks the end of the list.
	 */
	private int pageSize = 10;
	/**
	 * Tab last passed to setSeclectedTab; onResume and each successful order action reselect it.
	 */
	private int indexNow = 0;
	/**
	 * Tab last clicked, read by the adapter for tab 4. onMyClick sets it together with
	 * setSeclectedTab, and both start at 0, so in the shown flows it always equals indexNow.
	 */
	private int index = 0;
	private LinearLayout linearaData;
	/**
	 * Button in the empty-data view that leads to MainActivity; initViews hides it.
	 */
	private Button btnChange;
	private URLWebApi urlWebApi;
	/**
	 * Loading dialog that only the SuerGood and ReturnGood requests show and dismiss.
	 */
	private Dialog dialog = null; // 加载进度条
	/**
	 * Replaced on every tab selection by initSearchReuslts, so rows from the previous tab never
	 * mix with the new ones.
	 */
	private OrderListsAdapter adpter = null;
	/**
	 * Last pickup-code popup; openPopWindowGetCode replaces it and popUpView on each call, and its
	 * touch handler dismisses it.
	 */
	private PopupWindow popupWindow = null;
	/**
	 * The list load currently running, if any; initData cancels it before starting another and
	 * onPause cancels it.
	 */
	OrderListAsynTask as = null;
	private ImageView imgGetGoodsCode;
	private View popUpView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist);
		urlWebApi = new URLWebApi(this);

		dialog = Tool.createLoadingDialog(this, "加载中");

		findtop("我的订单");
		initViews();
		initEvents();
		// Views and listeners must exist first because setSeclectedTab paints them and starts a
		// load; onResume repeats this selection straight after, which cancels this first load.
		setSeclectedTab(0);
	}

	private void initEvents() {
		tvAlls.setOnClickListener(onclick);
		tvUpays.setOnClickListener(onclick);
		tvShipped.setOnClickListener(onclick);
		tvPaid.setOnClickListener(onclick);
		tvReceipt.setOnClickListener(onclick);
		btnChange.setOnClickListener(onclick);

	}

	private void initViews() {
		listView = (RefreshListView) findViewById(R.id.list_view);
		tvAlls = (TextView) findViewById(R.id.tv_alls);
		// The tags are the tab numbers setSeclectedTab switches on; onMyClick casts them back with
		// (Integer), so each tab label needs one.
		tvAlls.setTag(0);
		tvUpays = (TextView) findViewById(R.id.tv_upays);
		tvUpays .setTag(1);
		tvShipped = (TextView) findViewById(R.id.tv_shipped);
		tvShipped.setTag(2);
		tvPaid = (TextView) findViewById(R.id.tv_paid);
		tvPaid.setTag(3);
		tvReceipt = (TextView) findViewById(R.id.tv_receipt);
		tvReceipt.setTag(4);

		tabAllIndicator = findViewById(R.id.v1);
		tabUpayIndicator = findViewById(R.id.v2);
		tabShippedIndicator = findViewById(R.id.v3);
		tabPaidIndicator = findViewById(R.id.v4);
		tabReceiptIndicator = findViewById(R.id.v5);

		// A placeholder; the first tab selection swaps in a new adapter through initSearchReuslts.
		adpter = new OrderListsAdapter(this);
		listView.setAdapter(adpter);

		linearaData = (LinearLayout) findViewById(R.id.linearaData);
		btnChange = (Button) findViewById(R.id.btnChange);
		tvText = (TextView) findViewById(R.id.tvText);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		
		// The empty-data view is reused with order-specific text and image, and its button stays
		// hidden.
		btnChange.setVisibility(View.GONE);
		tvText.setText(getResources().getString(R.string.orderNoData));
		btnChange.setText(getResources().getString(R.string.orderBtn));
		imgBack.setImageDrawable(getResources().getDrawable(R.drawable.picture_order));
	}

	/**
	 * Page 1 shows the header spinner; later pages show the footer spinner. A load still running is
	 * cancelled, so its orders never reach the new tab or page. Without a network only a dialog
	 * appears, no task starts and a later page goes back to the last page loaded.
	 */
	private void initData() {
		if (DeviceUtil.isNetworkAvailable(MyOrderActivity.this)) {
			listView.setVisibility(View.VISIBLE);
			linearaData.setVisibility(View.GONE);
			// 刷新中。。。
			if (pageIndex == 1) {
				listView.showHeaderLoading();
			} else {
				listView.showFooterLoading();
			}

			if (as != null) {
				as.cancel(true);
			}
			as = new OrderListAsynTask();
			as.execute();
		} else {
			if (pageIndex > 1) {
				pageIndex--;
			}
			AlertDialogUtil.showDialog(MyOrderActivity.this, "温馨提示", "网络异常，请先检查网络");
		}
	}

	@Override
	public void onPause() {
		// 无网络时任务未创建
		if (as != null) {
			// A task already cancelled, for example by initData, is only dropped with a short
			// toast. A running one is cancelled so its onPostExecute never runs; onResume reloads
			// the tab anyway.
			if (as.isCancelled()) {
				as = null;
				Toast.makeText(getApplicationContext(), "isCancelled", Toast.LENGTH_SHORT).show();

			} else {
				as.cancel(true);
			}
		}
		super.onPause();
	}

	
	// ----------------------列表---------------------------------------------
	private void initSearchReuslts() {
		// A fresh adapter empties the list at once, before the new page arrives. Pull-down always
		// reloads page 1, while the footer click asks for the next page. initData or onPostExecute
		// step pageIndex back if that load cannot run or fails.
		adpter = new OrderListsAdapter(this);
		listView.setAdapter(adpter);

		// ---------------下拉-----------------
		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageIndex = 1;
				initData();
			}
		});

		// ---------------上拉---------------
		listView.setFooterClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageIndex++;
				initData();
			}
		});
	}

	/**
	 * tab选中切换
	 * 
	 * @param i
	 */
	private void setSeclectedTab(int i) {
		// Tab 0 clears the filter to -1, and tabs 1 to 4 map to OrderState constants as ordinal
		// plus one, so the first constant is sent as 1. Tab 2 (tvShipped) filters on 待收货 and tab 3
		// (tvPaid) on 待发货. Any i outside 0 to 4 keeps the previous filter and page.
		switch (i) {
		case 0:
			tvAlls.setTextColor(getResources().getColor(R.color.OrangeColor));
			tvUpays.setTextColor(getResources().getColor(R.color.DarkGreyColor));
			tvShipped.setTextColor(getResources()
					.getColor(R.color.DarkGreyColor));
			tvPaid.setTextColor(getResources().getColor(R.color.DarkGreyColor));
			tvReceipt.setTextColor(getResources().getColor(R.color.DarkGreyColor));

			tabAllIndicator
					.setBackgroundColor(getResources().getColor(R.color.OrangeColor));
			tabUpayIndicator
					.setBackgroundColor(getResources().getColor(R.color.WhiteColor));
			tabShippedIndicator.setBackgroundColor(getResources().getColor(
					R.color.WhiteColor));
			tabPaidIndicator
					.setBackgroundColor(getResources().getColor(R.color.WhiteColor));
			tabReceiptIndicator.setBackgroundColor(getResources().getColor(
					R.color.WhiteColor));

			pageIndex = 1;
			state = -1;
			break;

		case 1:
			tvAlls.setTextColor(getResources().getColor(R.color.DarkGreyColor));
			tvUpays.setTextColor(getResources().getColor(R.color.OrangeColor));
			tvShipped
					.setTextColor(getResources().getColor(R.color.DarkGreyColor));
			tvPaid.setTextColor(getResources().getColor(R.color.DarkGreyColor));
			tvReceipt.setTextColor(getResources().getColor(R.color.DarkGreyColor));

			tabAllIndicator
					.setBackgroundColor(getResources().getColor(R.color.WhiteColor));
			tabUpayIndicator
					.setBackgroundColor(getResources().getColor(R.color.OrangeColor));
			tabShippedIndicator.setBackgroundColor(getResources().getColor(
					R.color.WhiteColor));
			tabPaidIndicator
					.setBackgroundColor(getResources().getColor(R.color.WhiteColor));
			tabReceiptIndicator.setBackgroundColor(getResources().getColor(
					R.color.WhiteColor));

			pageIndex = 1;
			state = Common.OrderState.未付款.ordinal()+1;
			break;
		case 2:
			tvAlls.setTextColor(getResources().getColor(R.color.DarkGreyColor));
			tvUpays.setTextColor(getResources().getColor(R.color.DarkGreyColor));
			tvShipped
					.setTextColor(getResources().getColor(R.color.OrangeColor));
			tvPaid.setTextColor(getResources().getColor(R.color.DarkGreyColor));
			tvReceipt.setTextColor(getResources().getColor(R.color.DarkGreyColor));

			tabAllIndicator
					.setBackgroundColor(getResources().getColor(R.color.WhiteColor));
			tabUpayIndicator
					.setBackgroundColor(getResources().getColor(R.color.WhiteColor));
			tabShippedIndicator.setBackgroundColor(getResources().getColor(
					R.color.OrangeColor));
			tabPaidIndicator
					.setBackgroundColor(getResources().getColor(R.color.WhiteColor));
			tabReceiptIndicator.setBackgroundColor(getResources().getColor(
					R.color.WhiteColor));

			pageIndex = 1;
			state = Common.OrderState.待收货.ordinal()+1;

			break;

		case 3:
			tvAlls.setTextColor(getResources().getColor(R.color.DarkGreyColor));
			tvUpays.setTextColor(getResources().getColor(R.color.DarkGreyColor));
			tvShipped.setTextColor(getResources()
					.getColor(R.color.DarkGreyColor));
			tvPaid.setTextColor(getResources().getColor(R.color.OrangeColor));
			tvReceipt.setTextColor(getResources().getColor(R.color.DarkGreyColor));

			tabAllIndicator
					.setBackgroundColor(getResources().getColor(R.color.WhiteColor));
			tabUpayIndicator
					.setBackgroundColor(getResources().getColor(R.color.WhiteColor));
			tabShippedIndicator.setBackgroundColor(getResources().getColor(
					R.color.WhiteColor));
			tabPaidIndicator.setBackgroundColor(getResources().getColor(
					R.color.OrangeColor));
			tabReceiptIndicator.setBackgroundColor(getResources().getColor(
					R.color.WhiteColor));

			pageIndex = 1;
			state = Common.OrderState.待发货.ordinal()+1;

			break;

		case 4:
			tvAlls.setTextColor(getResources().getColor(R.color.DarkGreyColor));
			tvUpays.setTextColor(getResources().getColor(R.color.DarkGreyColor));
			tvShipped.setTextColor(getResources()
					.getColor(R.color.DarkGreyColor));
			tvPaid.setTextColor(getResources().getColor(R.color.DarkGreyColor));
			tvReceipt.setTextColor(getResources().getColor(R.color.OrangeColor));

			tabAllIndicator
					.setBackgroundColor(getResources().getColor(R.color.WhiteColor));
			tabUpayIndicator
					.setBackgroundColor(getResources().getColor(R.color.WhiteColor));
			tabShippedIndicator.setBackgroundColor(getResources().getColor(
					R.color.WhiteColor));
			tabPaidIndicator.setBackgroundColor(getResources().getColor(
					R.color.WhiteColor));
			tabReceiptIndicator.setBackgroundColor(getResources().getColor(
					R.color.OrangeColor));

			pageIndex = 1;
			state = Common.OrderState.未评价.ordinal()+1;

			break;
		}
		// The tab is recorded before loading so later reloads can reselect it. These footer calls
		// run before the asynchronous load finishes, so the footer state that onPostExecute sets
		// afterwards is the one that stays.
		indexNow = i;
		initSearchReuslts();
		initData();
		listView.setOver(true);
		listView.hiddenFooter();
	}

	/**
	 * resume刷新tab状态
	 */
	@Override
	protected void onResume() {
		// Reselecting reloads page 1 whenever the screen returns, for example after paying,
		// reviewing or viewing an order in another activity.
		super.onResume();
		setSeclectedTab(indexNow);
	}

	/**
	 * 确认收到换货商品
	 * 
	 * @param id
	 * @param goodid
	 */
	private void SuerGood(String id, String goodid) {
		// Marks an exchanged goods as received and is reached from the 收到换货商品 button after a
		// confirmation dialog. The server's message is toasted whatever the code, and codes "0"
		// and "1" reload the current tab.
		HttpUtils http = new HttpUtils();
		String strUrl = urlWebApi.postParam("/1.0/order/successRefundGoods");
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("goods_id", goodid);

		http.send(HttpRequest.HttpMethod.POST, strUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result.toString();
						try {
							JSONObject jsonObject = new JSONObject(result);
							JSONObject resultJSON = jsonObject
									.optJSONObject("result");
							ResultModel resultModel = new ResultModel();
							resultModel.setDatas(resultJSON);
							Toast.makeText(getApplicationContext(),
									resultModel.getResultMessage(),
									Toast.LENGTH_SHORT).show();
							if (resultModel.getResultCode().equals("0")
									|| resultModel.getResultCode().equals("1")) {
								setSeclectedTab(indexNow);
							}
						} catch (JSONException e) {
							LogUtil.e("JSONException", e.getMessage());
						}

						// This sits outside the try, so a JSON error still closes the dialog that
						// onStart opened.
						dialog.dismiss();
					}

					@Override
					public void onStart() {
						dialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Toast.makeText(MyOrderActivity.this, R.string.fail,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Opens the return/exchange reason popup centred over the window; isreturn decides which of
	 * its two submit buttons appear.
	 */
	private void ChangeOrder(View v, final String id, final String goodid,
			final String isreturn) {
		SelectPopWindow menuWindow = new SelectPopWindow(this, id, goodid,
				isreturn);

		// 显示窗口
		menuWindow.showAtLocation(v, Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	/**
	 * 退货订单
	 * 
	 * @param id
	 * @param type
	 *            1退货，2换货
	 */
	private void ReturnGood(String id, String goodid, final String type,
			final String remark) {
		// Sends the trimmed reason from SelectPopWindow with the order and goods ids. On code "0"
		// or "1" it reloads the tab and toasts a fixed text chosen by type, while any other code
		// toasts the server's message.
		HttpUtils http = new HttpUtils();
		String strUrl = urlWebApi.postParam("/1.0/order/changeGoods");
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("good_id", goodid);
		params.addBodyParameter("type", type);
		params.addBodyParameter("remark", remark);

		http.send(HttpRequest.HttpMethod.POST, strUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result.toString();
						try {
							JSONObject jsonObject = new JSONObject(result);
							JSONObject resultJSON = jsonObject
									.optJSONObject("result");
							ResultModel resultModel = new ResultModel();
							resultModel.setDatas(resultJSON);
							if (resultModel.getResultCode().equals("0")
									|| resultModel.getResultCode().equals("1")) {
								setSeclectedTab(indexNow);
								if (type.equals("1")) {
									Toast.makeText(getApplicationContext(),
											"您的退货请求已经发送了！亲！", Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(getApplicationContext(),
											"您的换货请求已经发送了！亲！", Toast.LENGTH_SHORT)
											.show();
								}
							} else {

								Toast.makeText(getApplicationContext(),
										resultModel.getResultMessage(),
										Toast.LENGTH_SHORT).show();

							}
						} catch (JSONException e) {
							LogUtil.e("JSONException", e.getMessage());
						}

						dialog.dismiss();
					}

					@Override
					public void onStart() {
						dialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Toast.makeText(MyOrderActivity.this, R.string.fail,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 确认收货
	 * 
	 * @param id
	 */
	private void ConfirmOrder(String id) {
		// Unlike SuerGood and ReturnGood, no loading dialog is shown. Codes "0" and "1" reload the
		// current tab and toast success, other codes toast the server message, and JSON errors are
		// only logged.
		HttpUtils http = new HttpUtils();
		String strUrl = urlWebApi.postParam("/1.0/order/confirmGoods");
		RequestParams params = new RequestParams();
		params.addBodyParameter("order_id", id);

		http.send(HttpRequest.HttpMethod.POST, strUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result.toString();
						try {
							JSONObject jsonObject = new JSONObject(result);
							JSONObject resultJSON = jsonObject
									.optJSONObject("result");
							JSONObject objJOSN = jsonObject
									.optJSONObject("obj");
							ResultModel resultModel = new ResultModel();
							OrderModel orderModel = new OrderModel();
							resultModel.setDatas(resultJSON);
							orderModel.setDatas(objJOSN);
							if (resultModel.getResultCode().equals("0")
									|| resultModel.getResultCode().equals("1")) {
								setSeclectedTab(indexNow);
								Toast.makeText(getApplicationContext(),
										"订单确认收货成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(),
										resultModel.getResultMessage(),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							LogUtil.e("JSONException", e.getMessage());
						}

					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MyOrderActivity.this, R.string.fail,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 取消订单
	 * 
	 * @param id
	 */
	private void CancelOrder(String id) {
		// Same flow as ConfirmOrder against cancelOrder, except that a JSON error also toasts that
		// cancelling failed.
		HttpUtils http = new HttpUtils();
		String strUrl = urlWebApi.postParam("/1.0/order/cancelOrder");
		RequestParams params = new RequestParams();
		params.addBodyParameter("order_id", id);

		http.send(HttpRequest.HttpMethod.POST, strUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result.toString();
						try {
							JSONObject jsonObject = new JSONObject(result);
							JSONObject resultJSON = jsonObject
									.optJSONObject("result");
							JSONObject objJOSN = jsonObject
									.optJSONObject("obj");
							ResultModel resultModel = new ResultModel();
							OrderModel orderModel = new OrderModel();
							resultModel.setDatas(resultJSON);
							orderModel.setDatas(objJOSN);
							if (resultModel.getResultCode().equals("0")
									|| resultModel.getResultCode().equals("1")) {
								setSeclectedTab(indexNow);
								Toast.makeText(getApplicationContext(),
										"订单取消成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(),
										resultModel.getResultMessage(),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							LogUtil.e("JSONException", e.getMessage());
							Toast.makeText(getApplicationContext(), "订单取消失败",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MyOrderActivity.this, R.string.fail,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 导航点击事件
	 */
	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		// The empty-view button opens MainActivity with index 1 and closes this screen, and
		// btn_left does nothing further here. Any other view is taken as a tab label and must
		// carry an Integer tag, or the cast throws.
		if(v==btnChange){
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("index", 1);
			startActivity(intent);
			finish();
		}else if(v==btn_left){		
			
		}else{
			index = (Integer) v.getTag();
			setSeclectedTab((Integer) v.getTag());
		}
	}

	/**
	 * @Description:订单列表data
	 */
	public class OrderListAsynTask extends
	AsyncTask<String, Void, String[]> {

@Override
protected void onPreExecute() {
	super.onPreExecute();
}

@Override
protected String[] doInBackground(String... params) {
	// Runs off the UI thread and reads pageIndex, pageSize and state when it runs. For example,
	// page 2 of the all tab gives page=2&pagesize=10&status=-1.
	String strUrl = "/1.0/orderList";
	
	StringBuilder sb = new StringBuilder();
	
	sb.append("page=").append(pageIndex);
	sb.append("&pagesize=").append(pageSize);
	sb.append("&status=").append(state + "");

	// onPostExecute reads element 0 of the returned array as the HTTP status text and element 1 as
	// the body.
	return urlWebApi.getBy(strUrl, sb.toString());
}

@Override
protected void onPostExecute(String[] result) {
	super.onPostExecute(result);
	// The header spinner stops for every result, including errors. A later page that failed
	// goes back to the last page loaded, so the next "more" asks for it again.
	listView.showHeaderDone();
	if (!result[0].equals("200") && pageIndex > 1) {
		pageIndex--;
		listView.showFooterMore();
	}
	// Only "500" is reported to the user; other non-200 codes leave the list unchanged apart from
	// the page step-back above.
	if (result[0].equals("500")) {
		HttpErronMessage.HttpToast(result[0], MyOrderActivity.this);
	} else if (result[0].equals("200")) {
		try {
			try {

				// The body must be a JSON array of orders; a parse error is toasted with its
				// message and the list is left as it was.
				JSONArray datas = new JSONArray(result[1]);
				ArrayList< com.ralnotia.uhome.order.model.orderListModel> orderlist = new ArrayList< com.ralnotia.uhome.order.model.orderListModel>();

				try {
							// The empty view is hidden before parsing and shown again only for an
							// empty first page.
							linearaData.setVisibility(View.GONE);
							final int len = datas.length();

							for(int i=0;i<len;i++){
								com.ralnotia.uhome.order.model.orderListModel bean = new  com.ralnotia.uhome.order.model.orderListModel();
								bean.setDatas(datas.getJSONObject(i));	
								orderlist.add(bean);
							}	
							
							// Page 1 replaces the rows and later pages append. An empty page 1
							// hides the list instead of clearing it.
							if(pageIndex==1){
								//改变数据内容
								if(orderlist.size()==0){
									linearaData.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}else{
									adpter.changeDatas(orderlist);	
								}
							}else{
								adpter.addDatas(orderlist);
							}
							
							LogUtil.e("size", orderlist.size()+"");
							// With pageSize 10, 23 orders arrive as 10, 10 and 3, so the third
							// page hides the footer and marks the list over. Exactly 20 orders
							// need a third, empty request before the list ends; any full page
							// shows the "more" footer.
							if (orderlist.size() < pageSize) {// 说明没有数据了。
								listView.setOver(true);
								listView.hiddenFooter();
							} else {
								listView.showFooterMore();
								listView.setOver(false);
							}

				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(),
							e.getLocalizedMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				Toast.makeText(getApplicationContext(),
						e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}
	}

}

}

	/**
	 * Renders orderListModel rows from the adapter's list. The activity's state and index fields
	 * change which header parts and controls each row shows.
	 */
	public class OrderListsAdapter extends
			CommonListAdapter {
		private LayoutInflater layoutInflater;
		private Context context;
		

		public OrderListsAdapter(
				Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View bindView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A recycled row is reused only when it carries a ViewHolder tag; otherwise a new row
			// is inflated and tagged.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.item_my_orders, parent, false);
				holder.tvBusinessname = (TextView) convertView
						.findViewById(R.id.tv_businessname);
				holder.tvState = (TextView) convertView
						.findViewById(R.id.tv_state);
				holder.tvTotalFreight = (TextView) convertView.findViewById(R.id.tvTotalFreight);
				holder.tvAllgood = (TextView) convertView
						.findViewById(R.id.tv_allgood);
				holder.tvAllmoney = (TextView) convertView
						.findViewById(R.id.tv_allmoney);
				holder.linearlist = (LinearLayout) convertView
						.findViewById(R.id.linear_list);
				holder.rlayoutBtn = (RelativeLayout)convertView.findViewById(R.id.rlayout_btn);
				holder.relativeBusiness= (RelativeLayout)convertView.findViewById(R.id.relativeBusiness);
				holder.relativePrice= (RelativeLayout)convertView.findViewById(R.id.relativePrice);
				holder.tvRedCoupon = (TextView)convertView.findViewById(R.id.tvRedCoupon);
				holder.btn1 = (Button) convertView.findViewById(R.id.btn1);
				holder.btn2 = (Button) convertView.findViewById(R.id.btn2);
				holder.btn3 = (Button) convertView.findViewById(R.id.btn3);
				holder.btn4 = (Button) convertView.findViewById(R.id.btn4);
				holder.btnGetCode = (Button)convertView.findViewById(R.id.btnGetCode);

				convertView.setTag(holder);
			}

			com.ralnotia.uhome.order.model.orderListModel orderModel = (com.ralnotia.uhome.order.model.orderListModel) list.get(position);
			final String takeGoodsSn = orderModel.getTake_goods_sn();
			holder.tvBusinessname.setText(orderModel.getShop_name());
			
			// On the 未评价 tab only the red-packet line is touched here. Elsewhere the total is
			// amount plus delivery fee rounded to 2 places, so "12.50" and "3" give 15.5.
			if(state==Common.OrderState.未评价.ordinal()+1){
				holder.tvRedCoupon.setVisibility(View.GONE);
			}else{
				Double allUseMoney =StringUtil.round(StringUtil.toDouble(orderModel.getAmount())+StringUtil.toDouble(orderModel.getDelivery_fee()),2);
				holder.tvState.setText(orderModel.getStatusName());
				holder.tvAllgood.setText("共" + orderModel.getGoods_all_count()
						+ "件商品");
				holder.tvAllmoney
						.setText(mcontext.getResources().getString(
								R.string.money_unit)+ Util.getNotE(allUseMoney));
				
				// The paid-amount line appears when either a red packet or a coupon was used, but
				// it shows only bank_pay and the red-packet amount.
				if(orderModel.getRed_price()!=0||orderModel.getCoupon_price()!=0){
					holder.tvRedCoupon.setVisibility(View.VISIBLE);
					holder.tvRedCoupon.setText("实付金额:"+mcontext.getResources().getString(
							R.string.money_unit)+orderModel.getBank_pay()+" (使用红包"+orderModel.getRed_price()+"元)");
				}else{
					holder.tvRedCoupon.setVisibility(View.GONE);
				}
			}
			holder.tvTotalFreight.setText("(含运费"+ mcontext.getResources().getString(R.string.money_unit)+orderModel.getDelivery_fee()+")");
			


			// The status picks the action buttons and their string tags b1 to b7, which
			// ItemClickListener dispatches on. Because rows are recycled, each branch resets the
			// visibility of buttons that another status may have shown.
			int State = StringUtil.toInt(orderModel.getStatus());
			
			if (State == Common.OrderState.未付款.ordinal()+1) {
				holder.rlayoutBtn.setVisibility(View.VISIBLE);
				holder.btn1.setText("取消订单");
				holder.btn1.setTag("b1");
				holder.btn2.setText("付款");
				holder.btn2.setTag("b2");
				holder.btn1.setVisibility(View.VISIBLE);
				
				
				if(Common.betweenHour(orderModel.getCreate_time())<1){
					holder.btn2.setVisibility(View.VISIBLE);
				}else{
					holder.btn2.setVisibility(View.VISIBLE);
				}
				
				
				holder.btn3.setVisibility(View.GONE);
				holder.btn4.setVisibility(View.GONE);
				holder.btnGetCode.setVisibility(View.GONE);
			} else if (State == Common.OrderState.待发货.ordinal()+1 || State == Common.OrderState.手机端成功_后台未被回调.ordinal()+1) {
				holder.rlayoutBtn.setVisibility(View.VISIBLE);
				holder.btn1.setText("取消订单");
				holder.btn1.setTag("b1");
				holder.btn1.setVisibility(View.VISIBLE);
				holder.btn2.setVisibility(View.GONE);
				holder.btn3.setVisibility(View.GONE);
				holder.btn4.setVisibility(View.GONE);
				holder.btnGetCode.setVisibility(View.GONE);
				
			} else if (State == Common.OrderState.待收货.ordinal()+1) {
				// Awaiting receipt offers logistics (b3), confirm receipt (b4) and the pickup-code
				// button.
				holder.rlayoutBtn.setVisibility(View.VISIBLE);
				holder.btnGetCode.setVisibility(View.VISIBLE);
				holder.btn1.setText("查看物流");
				holder.btn1.setTag("b3");
				holder.btn2.setText("确认收货");
				holder.btn2.setTag("b4");
				
				holder.btn1.setVisibility(View.VISIBLE);
				holder.btn2.setVisibility(View.VISIBLE);
				holder.btn3.setVisibility(View.GONE);
				holder.btn4.setVisibility(View.GONE);
			} else if (State == Common.OrderState.未评价.ordinal()+1) {/////////////////未评价/////////////////
				holder.btnGetCode.setVisibility(View.GONE);
				
				// Tab 4 shows only the goods rows without the shop and price rows, and the all tab
				// hides the button row for these orders.
				if(index==4){
					holder.relativeBusiness.setVisibility(View.GONE);
					holder.relativePrice.setVisibility(View.GONE);
				}else{
					holder.relativeBusiness.setVisibility(View.VISIBLE);
					holder.relativePrice.setVisibility(View.VISIBLE);
				}
				
				if(state==-1){
					holder.rlayoutBtn.setVisibility(View.GONE);
				}else{
					holder.rlayoutBtn.setVisibility(View.VISIBLE);
				}
				
				holder.btn1.setText("退换货");
				holder.btn1.setTag("b5");
				holder.btn2.setText("评价商品");
				holder.btn2.setTag("b6");
				holder.btn3.setText("售后咨询");
				holder.btn3.setTag("b7");

				// The first goods entry alone decides btn1, which shows only while that goods is
				// in the 退换货 state. On tab 4, is_return_state "11", "10" and "01" relabel btn1
				// (for example "10" reads 退货), and any other non-null value hides it. An empty
				// goods list, serialised as "[]", skips this block.
				if (!orderModel.getGoods_info().toString().equals("[]")) {
					int goodstate = StringUtil.toInt(orderModel.getGoods_info().get(0).getReturn_state());

					holder.btn2.setVisibility(View.VISIBLE);
					holder.btn3.setVisibility(View.GONE);
					holder.btn4.setVisibility(View.GONE);

					String isreturn = orderModel.getGoods_info().get(0).getIs_return_state();

					if (goodstate == Common.GoodState.退换货.ordinal()) {
						holder.btn1.setVisibility(View.VISIBLE);
						if (index==4 && isreturn != null && !isreturn.equals("null")) {
							if (isreturn.equals("11")) {
								holder.btn1.setVisibility(View.VISIBLE);
								holder.btn1.setText("退换货");
							} else if (isreturn.equals("10")) {
								holder.btn1.setVisibility(View.VISIBLE);
								holder.btn1.setText("退货");
							} else if (isreturn.equals("01")) {
								holder.btn1.setVisibility(View.VISIBLE);
								holder.btn1.setText("换货");
							}else{
								holder.btn1.setVisibility(View.GONE);
							}
						}
					} else {
						holder.btn1.setVisibility(View.GONE);
					}

				}
				
				
				
			}else {
				holder.btnGetCode.setVisibility(View.GONE);
				holder.rlayoutBtn.setVisibility(View.GONE);
				holder.btn1.setVisibility(View.GONE);
				holder.btn2.setVisibility(View.GONE);
				holder.btn3.setVisibility(View.GONE);
				holder.btn4.setVisibility(View.GONE);
			}

			final List<GoodInfoModel> goodlist = orderModel.getGoods_info();
			// Goods rows are rebuilt on every bind, and each is tagged with its goods id.
			holder.linearlist.removeAllViews();
			for (int i = 0; i < goodlist.size(); i++) {
				View subview = createView(goodlist.get(i), State,
						orderModel.getId());
				subview.setTag(goodlist.get(i).getGoods_id());
				holder.linearlist.addView(subview);
			}
			
			
			// The row's own tag is its ViewHolder rather than a b tag, so tapping the row falls
			// through to the order detail screen. btn1 to btn3 dispatch on their b tags, the shop
			// name uses mode 2 for the seller page, and btn4 gets no listener.
			convertView.setOnClickListener(new ItemClickListener(context,
					orderModel,1));
			holder.btn1.setOnClickListener(new ItemClickListener(context,
					orderModel,1));
			holder.btn2.setOnClickListener(new ItemClickListener(context,
					orderModel,1));
			holder.btn3.setOnClickListener(new ItemClickListener(context,
					orderModel,1));
			
			holder.tvBusinessname.setOnClickListener(new ItemClickListener(context, orderModel, 2));
			
			holder.btnGetCode.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The QR code encodes take_goods_sn at 600 pixels; if encoding throws
					// WriterException, no popup opens.
					Bitmap qrCodeBitmap;
					try {
						qrCodeBitmap = EncodingHandler
								.createQRCode(takeGoodsSn, 600);
						openPopWindowGetCode(v, qrCodeBitmap);
					} catch (WriterException e) {
					
					}
					
				}
			});
			

			return convertView;
		}

		//取货码弹出框
		private void openPopWindowGetCode(View btnView, Bitmap bitmap) {
			// Shows the code full screen over a translucent black backdrop. Each call inflates a
			// new view and replaces popupWindow, popUpView and imgGetGoodsCode, so the touch
			// handler always works on the latest popup.
			LayoutInflater inflater = (LayoutInflater) MyOrderActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popUpView = inflater.inflate(R.layout.pop_get_good_code,
					null);
			imgGetGoodsCode=(ImageView)popUpView.findViewById(R.id.imgGetGoodsCode);
			popupWindow = new PopupWindow(popUpView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, true);
			popupWindow
					.setAnimationStyle(R.style.item_sku_animation);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			ColorDrawable dw = new ColorDrawable(0xB0000000);
			popupWindow.setBackgroundDrawable(dw);
			popupWindow.showAtLocation(btnView, Gravity.CENTER, 0, 0);
			
			imgGetGoodsCode.setImageBitmap(bitmap);

			// Every touch is consumed. On release, a y above pop_layout's top or below the code
			// image's bottom closes the popup.
			popUpView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					int top = popUpView.findViewById(R.id.pop_layout)
							.getTop();
					int bottom=popUpView.findViewById(R.id.imgGetGoodsCode).getBottom();
					int y = (int) event.getY();

					if (event.getAction() == MotionEvent.ACTION_UP) {

						if (y < top || y > bottom) {

							popupWindow.dismiss();

						}

					}
					return true;
				}
			});

		}

		@SuppressLint("NewApi")
		private View createView(final GoodInfoModel goodinfomodel, int openState,
				final String orderid) {
			// openState is the parent order's status and goodstate is the goods' after-sales
			// state. isreturn "11", "10" or "01" later selects both, return-only or exchange-only
			// buttons in SelectPopWindow.
			final String goodid = goodinfomodel.getGoods_id();
			int goodstate = StringUtil.toInt(goodinfomodel.getReturn_state());
			final String isreturn = goodinfomodel.getIs_return_state();

			View view = LayoutInflater.from(context).inflate(
					R.layout.item_my_singleorders, null);
			ImageView image_good = (ImageView) view
					.findViewById(R.id.image_good);
			TextView tv_goodsname = (TextView) view
					.findViewById(R.id.tv_goodsname);
			TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
			TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
			RatingBar rb_Sellerranking = (RatingBar) view
					.findViewById(R.id.rb_Sellerranking);
			Button btnChangeGood = (Button) view
					.findViewById(R.id.btnChangeGood);

			tv_goodsname.setText(goodinfomodel.getGoods_name());
			tv_money.setText(mcontext.getResources().getString(
					R.string.money_unit)+ goodinfomodel.getPrice());
			tv_number.setText("x" + goodinfomodel.getCount());
			
			Glide.with(MyOrderActivity.this).load(goodinfomodel.getGoods_image()).into(image_good);

			// The rating is set only when a score is present; otherwise the layout default stays.
			if (goodinfomodel.getScore() != null) {
				float score = StringUtil.toFloat(goodinfomodel.getScore());
				rb_Sellerranking.setRating(score);
			}

			// After-sales controls appear only on the all tab (state -1), for orders whose status
			// lies from 未评价 to 交易成功 as ordinal plus one; every other row hides the button.
			if (openState >= Common.OrderState.未评价.ordinal()+1
					&& openState <= Common.OrderState.交易成功.ordinal()+1&& state==-1) {//-----------退换货-----------------------------------------------------------------
				// A goodstate inside goodStateArray becomes the button's plain label without
				// background; for example, 0 shows goodStateArray[0].
				if (goodstate >= 0 && goodstate < Common.goodStateArray.length) {

					btnChangeGood.setBackground(null);
				    btnChangeGood.setText(Common.goodStateArray[goodstate]);

				}

				// isshow stays 3 unless the goods is in 退换货 with a non-null, non-"null" isreturn;
				// "10" sets 1 with label 退货 and "01" sets 2 with label 换货. Any value above 0
				// attaches the popup opener.
				int isshow = 3;// 0都没有，1退货，2换货，3退换货
				if (goodstate == Common.GoodState.退换货.ordinal()) {
					if (isreturn != null && !isreturn.equals("null")) {
						if (isreturn.equals("11")) {
							isshow = 3;
							btnChangeGood.setVisibility(View.VISIBLE);						
						} else if (isreturn.equals("10")) {
							isshow = 1;
							btnChangeGood.setText("退货");
							btnChangeGood.setVisibility(View.VISIBLE);
						} else if (isreturn.equals("01")) {
							isshow = 2;
							btnChangeGood.setText("换货");
							btnChangeGood.setVisibility(View.VISIBLE);
						} else {
							isshow = 0;
							btnChangeGood.setVisibility(View.GONE);
						}
					}
					if(isshow>0){			
						btnChangeGood.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								ChangeOrder(v, orderid, goodid, isreturn);
								
							}
						});
					}					
				}
				
			// Styling then depends on goodstate alone: 退换货 and 卖家收货且已发新货 get a centred button
			// background. The latter becomes a 收到换货商品 button that asks for confirmation before
			// calling SuerGood, and other states show right-aligned label text.
			if (goodstate == Common.GoodState.退换货.ordinal()) {
					btnChangeGood.setGravity(Gravity.CENTER);
					btnChangeGood.setBackgroundDrawable(getResources().getDrawable(R.drawable.cart_btn_normal));
				} 
				else if (goodstate == Common.GoodState.卖家收货且已发新货.ordinal()) {
					btnChangeGood.setGravity(Gravity.CENTER);
					btnChangeGood.setBackgroundDrawable(getResources().getDrawable(R.drawable.cart_btn_normal));
					btnChangeGood.setText("收到换货商品");
					btnChangeGood.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CustomAlertView
							.showAlertView(MyOrderActivity.this, getResources()
									.getString(R.string.tip_messgae), "确定收到换货商品了吗？",
									getResources().getString(
											R.string.sure_msg),
									new CustomAlertView.OnAlertViewClickListener() {
										@Override
										public void OnAlertViewClick() {
											SuerGood(orderid, goodid);
										}
									},
									new String[] { "取消" }, null, true);
						}
					});
					
				} else {
					btnChangeGood.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				}
				
				// Only isshow 0 hides the button, so a goods in any state other than 退换货 stays
				// visible with its state label.
				if (isshow == 0) {
					btnChangeGood.setVisibility(View.GONE);
				} else {
					btnChangeGood.setVisibility(View.VISIBLE);
				}

			} else {
				btnChangeGood.setVisibility(View.GONE);
			}
			

			return view;
		}

		/**
		 * Cached views of one order row, stored as the row's tag for reuse.
		 */
		class ViewHolder {
			TextView tvBusinessname;
			TextView tvState;
			TextView tvTotalFreight;
			TextView tvAllgood;
			TextView tvAllmoney;
			LinearLayout linearlist;
			RelativeLayout rlayoutBtn;
			RelativeLayout relativeBusiness;
			RelativeLayout relativePrice;
			TextView tvRedCoupon;
			Button btn1;
			Button btn2;
			Button btn3;
			Button btn4;
			Button btnGetCode;
		}
		
		
		/**
		 * 点击子项
		 * 
		 */
		private class ItemClickListener extends NoDoubleOnClickListener {
			/**
			 * With whereState 2, any tap opens the seller page; otherwise the tapped view's tag
			 * picks the action.
			 */
			private Context context;
			private com.ralnotia.uhome.order.model.orderListModel model;
			private int whereState;
			
			/**
			 * @param context
			 *            上下文
			 * @param model
			 *            被点击的选项
			 */
			public ItemClickListener(Context context,
					com.ralnotia.uhome.order.model.orderListModel model,int wherestate) {
				this.context = context;
				this.model = model;
				this.whereState=wherestate;
			}

			@Override
			public void onNoDoubleClick(View v) {		
				LogUtil.e(TAG, v.getTag()+"");
				if(whereState==2){
					Intent orderIntent = new Intent(MyOrderActivity.this,
							SellerInfoActivity.class);
					orderIntent.putExtra("id", model.getShop_id());
					startActivity(orderIntent);
					
				}else if (v.getTag().equals("b1")) {
					// Cancelling and confirming receipt both ask first, and the request runs only
					// from the dialog's confirm callback.
					CustomAlertView
					.showAlertView(MyOrderActivity.this, getResources()
							.getString(R.string.tip_messgae), "确定取消订单么？",
							getResources().getString(
									R.string.sure_msg),
							new CustomAlertView.OnAlertViewClickListener() {
								@Override
								public void OnAlertViewClick() {
									MyOrderActivity.this.CancelOrder(model.getId());
								}
							},
							new String[] { "取消" }, null, true);	
				} else if (v.getTag().equals("b2")) {
					// The payment screen receives the order id, sn and bank_pay as the amount to
					// pay.
					Intent intent = new Intent(MyOrderActivity.this,
							PaymentActivity.class);
					intent.putExtra("orderids", model.getId());
					intent.putExtra("sn", model.getSn());
					intent.putExtra("totalmoney",model.getBank_pay());
					startActivity(intent);
				} else if (v.getTag().equals("b3")) {
					Intent intent = new Intent(MyOrderActivity.this,
							OrderLogisticsActivity.class);
					intent.putExtra("id", model.getId());
					startActivity(intent);
				} else if (v.getTag().equals("b4")) {
					CustomAlertView
							.showAlertView(MyOrderActivity.this, getResources()
									.getString(R.string.tip_messgae), "是否确认收货？",
									getResources().getString(
											R.string.sure_msg),
									new CustomAlertView.OnAlertViewClickListener() {
										@Override
										public void OnAlertViewClick() {
											MyOrderActivity.this.ConfirmOrder(model.getId());
										}
									},
									new String[] { "取消" }, null, false);
				} else if (v.getTag().equals("b5")) {
					// Return/exchange from this button uses only the first goods entry of the order.
					MyOrderActivity.this.ChangeOrder(v, model.getId(), 
							model.getGoods_info().get(0).getGoods_id(), model.getGoods_info().get(0).getIs_return_state());
				} else if (v.getTag().equals("b6")) {
					// The first goods without a score (not yet reviewed) is the one reviewed.
					GoodInfoModel good = model.getGoods_info().get(0);
					// The first entry taken before this loop is kept when every goods already has
					// a score, so the order needs at least one goods entry or get(0) throws.
					for (GoodInfoModel g : model.getGoods_info()) {
						if (g.getScore() == null) { good = g; break; }
					}
					Intent intent = new Intent(
							MyOrderActivity.this, CommentGoodActivity.class);
					intent.putExtra("goodid", good.getGoods_id());
					intent.putExtra("goodname", good.getGoods_name());
					intent.putExtra("price", good.getPrice());
					intent.putExtra("time",model.getCreate_time());
					intent.putExtra("pic",good.getGoods_image());
					intent.putExtra("id", model.getId());
					intent.putExtra("shopid", model.getShop_id());
					startActivity(intent);
				} else if (v.getTag().equals("b7")) {
				} else {//订单详情页面

					// Reached by tapping the row itself, whose tag is its ViewHolder.
					Intent orderIntent = new Intent(MyOrderActivity.this,
							OrderInfoActivity.class);
					orderIntent.putExtra("id", model.getId());
					startActivity(orderIntent);
				}
			}
		}
	}

	// 退换货PopWindow
	class SelectPopWindow extends PopupWindow {
		/**
		 * One popup per request: the reason is sent through ReturnGood with type "1" from
		 * btnReturn or type "2" from btnChange.
		 */
		private View view = null;
		private Context mContext = null;
		private EditText etReport = null;
		private TextView tvPopTitle = null;
		private Button btnReturn = null;
		/**
		 * Inside this class, btnChange is the popup's own button and hides the activity field of
		 * the same name.
		 */
		private Button btnChange = null;

		public SelectPopWindow(Context context, final String id,
				final String goodid, final String isreturn) {
			super(context);
			mContext = context;
			view = LayoutInflater.from(mContext).inflate(
					R.layout.pop_change_good, null);
			btnReturn = (Button) view.findViewById(R.id.btnReturn);
			btnChange = (Button) view.findViewById(R.id.btnChange);
			etReport = (EditText) view.findViewById(R.id.etReport);
			tvPopTitle = (TextView) view.findViewById(R.id.tvPopTitle);

			this.setContentView(view);
			this.setWidth(LayoutParams.FILL_PARENT);
			this.setHeight(LayoutParams.FILL_PARENT);
			this.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0xB0000000);
			setBackgroundDrawable(dw);

			// A null or "null" isreturn leaves the title and both buttons as the layout inflates
			// them.
			if (isreturn == null || isreturn.equals("null")) {
			} else if (isreturn.equals("11")) {
				btnChange.setVisibility(View.VISIBLE);
				btnReturn.setVisibility(View.VISIBLE);
				tvPopTitle.setText("退货/换货原因");
			} else if (isreturn.equals("10")) {
				btnChange.setVisibility(View.GONE);
				btnReturn.setVisibility(View.VISIBLE);
				tvPopTitle.setText("退货原因");
			} else if (isreturn.equals("01")) {
				btnChange.setVisibility(View.VISIBLE);
				btnReturn.setVisibility(View.GONE);
				tvPopTitle.setText("换货原因");
			}

			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					// Same dismiss rule as the pickup-code popup, bounded by pop_layout's top and
					// buttonLayout's bottom; every touch is consumed.
					int top = view.findViewById(R.id.pop_layout).getTop();
					int bottom = view.findViewById(R.id.buttonLayout).getBottom();
					int y = (int) event.getY();

					if (event.getAction() == MotionEvent.ACTION_UP) {

						if (y < top || y > bottom) {

							dismiss();
						}

					}
					return true;
				}
			});

			btnReturn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A blank or whitespace-only reason is refused with a toast and the popup
					// stays open. Otherwise the trimmed text is sent and the popup closes without
					// waiting for the reply.
					if (etReport.getText().toString().trim().equals("")) {
						Toast.makeText(mContext, "请输入退货原因",
								Toast.LENGTH_SHORT).show();
					} else {
						MyOrderActivity.this.ReturnGood(id, goodid, "1", etReport.getText().toString().trim());
						dismiss();
					}

				}

			});

			btnChange.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (etReport.getText().toString().trim().equals("")) {
						Toast.makeText(mContext, "请输入换货原因",
								Toast.LENGTH_SHORT).show();
					} else {
						MyOrderActivity.this.ReturnGood(id, goodid, "2", etReport.getText().toString().trim());
						dismiss();
					}

				}

			});
		}

	}

}
