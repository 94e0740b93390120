/*
 * Lists a shop's red packets or coupons and lets a logged-in user claim one. The intent's
 * "SELLER_PREFER_WAY" value is 1 for red packets and 2 for coupons, matching SELLER_REDPACKET and
 * SELLER_COUPON. It chooses the title, the adapter, the model type parsed and the "type" parameter
 * of both requests. loadSellerPreferential fetches the list for "SHOP_ID". Tapping a row either
 * prompts the user to log in or sends that row's id to the claim endpoint and shows the server's
 * message in an alert. The click handler reads mSellerRedPackets or mSellercoupons by row
 * position, and these are the same lists the load callback gives to the adapter.
 */
package com.ralnotia.uhome.seller;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.common.LoginActivity;
import com.ralnotia.uhome.components.CustomAlertView;
import com.ralnotia.uhome.main.neighbor.model.ParseJsonModelTask;
import com.ralnotia.uhome.me.adapter.SellerCouponListAdapter;
import com.ralnotia.uhome.me.adapter.SellerRedPacketListAdapter;
import com.ralnotia.uhome.order.model.CouponModel;
import com.ralnotia.uhome.order.model.RedModel;
import com.ralnotia.uhome.util.CheckUtil;
import com.ralnotia.uhome.util.URLWebApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerPreferentialWayActivity extends CommonActivity implements View.OnClickListener {

	private static final long serialVersionUID = 1L;

	// 店铺红包
	public static int SELLER_REDPACKET = 1;

	// 店铺优惠券
	public static int SELLER_COUPON = 2;

	private ImageButton ibtnLeft;

	URLWebApi webApi;
	private ListView lvCoupon;

	private String mShopId;
	
	List<CouponModel> mSellercoupons = new ArrayList<CouponModel>();

	private SellerCouponListAdapter mCouponAdapter;

	/**
	 * Starts at 1 and is overwritten from the intent; later code compares it with 1 and 2 and
	 * sends it as the "type" query value.
	 */
	private int mSellerPreferentialWay = 1;

	private SellerRedPacketListAdapter mRedPacketAdapter;
	private List<RedModel> mSellerRedPackets = new ArrayList<RedModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receivesellercoupon);
		// Read before initView, because initView chooses the adapter and title from it. A value
		// other than 1 or 2 sets neither.
		mSellerPreferentialWay = getIntent().getIntExtra("SELLER_PREFER_WAY", 1);

		initView();
		initEvent();
		// Read after the views are built but before loadSellerPreferential, which puts it in the
		// query as shop_id.
		mShopId = getIntent().getStringExtra("SHOP_ID");

		loadSellerPreferential();
	}

	private void initEvent() {
		ibtnLeft.setOnClickListener(this);
		lvCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sharedPreferences = getSharedPreferences("HopsonLife", MODE_PRIVATE);
				sharedPreferences.getString("isLogin", "");
				// Login state comes from CheckUtil.isLogin; when it reports logged out, an alert
				// offers to open LoginActivity and nothing is claimed.
				if (!CheckUtil.isLogin(mcontext)) {
					// 跳转到登陆界面
					switchLogin();
					return;
				} else {
					String lvId="";
					// The position is used to index the list for the current mode; any mode other
					// than 1 reads the coupon list.
					if (mSellerPreferentialWay == 1) {
						RedModel redModel = mSellerRedPackets.get(position);
						lvId=redModel.getId();
					} else {
						CouponModel coupon = mSellercoupons.get(position);
						lvId=coupon.getId();
					}
					
					getSellerCoupon(lvId);
				}
			}
		});

	}

	// 没有登录，跳转到登录界面
	public void switchLogin() {
		CustomAlertView.showAlertView(this, getResources().getString(R.string.tip_messgae),
				getResources().getString(R.string.unlogin),
				getResources().getString(R.string.sure_msg), new CustomAlertView.OnAlertViewClickListener() {
					@Override
					public void OnAlertViewClick() {
						Intent i = new Intent(SellerPreferentialWayActivity.this, LoginActivity.class);
						startActivity(i);
					}
				}, null, null, true);
	}

	private void getSellerCoupon(String param) {
		StringBuilder paramStr = new StringBuilder();
		// Builds, for example, "/1.0/redPacket/toPrefer?id=7&type=2" for coupon id 7 in coupon
		// mode.
		paramStr.append("/1.0/redPacket/toPrefer?").append("id=").append(param).append("&type=").append(mSellerPreferentialWay);
		String url = webApi.getParam(paramStr.toString());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(SellerPreferentialWayActivity.this, "请求出错了", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responInfo) {
				String result = responInfo.result.toString();
				Log.e("内容", responInfo.result.toString());
				try {
					JSONObject jsonobject = new JSONObject(result);
					// The reply wraps its status in a "result" object. Codes 0 and 1 both show
					// resultMessage in an alert, and any other code shows nothing.
					JSONObject resultobject = jsonobject.optJSONObject("result");
					int code = resultobject.optInt("resultCode");
					String resultmesage = resultobject.optString("resultMessage");
					if (code == 0) {
						CustomAlertView.showAlertView(SellerPreferentialWayActivity.this,
								SellerPreferentialWayActivity.this.getResources().getString(R.string.tip_messgae),
								resultmesage,
								SellerPreferentialWayActivity.this.getResources().getString(R.string.sure_msg), null, null, null, true);
					} else if (code == 1) {
						CustomAlertView.showAlertView(SellerPreferentialWayActivity.this,
								SellerPreferentialWayActivity.this.getResources().getString(R.string.tip_messgae),
								resultmesage,
								getResources().getString(R.string.sure_msg), null, null, null, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
	}

	private void initView() {
		ibtnLeft = (ImageButton) findViewById(R.id.ibtn_left);
		TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		webApi = new URLWebApi(this);

		lvCoupon = (ListView) findViewById(R.id.lvCoupon);

		if (mSellerPreferentialWay == 1) {
			tvTopTitle.setText("红包");

			mRedPacketAdapter = new SellerRedPacketListAdapter(this);
			lvCoupon.setAdapter(mRedPacketAdapter);
		}

		if (mSellerPreferentialWay == 2) {
			tvTopTitle.setText("店铺优惠券");

			mCouponAdapter = new SellerCouponListAdapter(this);
			lvCoupon.setAdapter(mCouponAdapter);
		}

	}

	private void loadSellerPreferential() {

		StringBuilder paramStr = new StringBuilder();
		// The same "type" value as the claim request tells the server whether to list red packets
		// or coupons for this shop.
		paramStr.append("/1.0/redPacket/shopPrefer?").append("shop_id=").append(mShopId).append("&type=").append(mSellerPreferentialWay);
		String url = webApi.getParam(paramStr.toString());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responInfo) {
				String result = responInfo.result.toString();
				Log.e("内容", responInfo.result.toString());

				ParseJsonModelTask task;
				if (mSellerPreferentialWay == 1) {
					task = new ParseJsonModelTask(RedModel.class, 1);
					// The field is replaced by the parsed list, and that same list is given to the
					// adapter, so the adapter's rows and the click handler's lookups match by
					// position.
					mSellerRedPackets = (List<RedModel>) task.parseStringValue(result);
					if (mSellerRedPackets != null) {
						Log.i("红包数量", mSellerRedPackets.size() + "");

						mRedPacketAdapter.changeDatas(mSellerRedPackets);
					}
				}
				// Coupons reach the adapter only when the parsed list has entries, whereas red
				// packets are passed on even when the list is empty.
				if (mSellerPreferentialWay == 2) {
					task = new ParseJsonModelTask(CouponModel.class, 1);
					mSellercoupons = (List<CouponModel>) task.parseStringValue(result);
					if (mSellercoupons != null && mSellercoupons.size() > 0) {
						Log.i("优惠券数量", mSellercoupons.size() + "");
						mCouponAdapter.changeDatas(mSellercoupons);
					}
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		if (v == ibtnLeft) {
			this.finish();
		}
	}

}
