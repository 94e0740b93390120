/*
 * Shows one good's details, the purchase and favourite actions for it, and a paged list of user
 * reviews. onCreate finds the views and puts the detail header into the review list. It then
 * requests the good whose id arrives in the "goodid" intent extra. A successful answer fills
 * mGoodDetail, and initGoodDetailInfo draws the header from it, binds the review adapter, enables
 * paging and asks for the first review page. Add-to-cart and buy-now both open a quantity panel
 * and record in mPeformAction which one was pressed. Its confirm button then either posts to the
 * cart or opens the order confirmation screen. The shared state is mGoodDetail, state (group-buy
 * or not), isCollect, currentpage and the review list.
 */
package com.ralnotia.uhome.main.goods;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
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
import com.ralnotia.uhome.common.LoginActivity;
import com.ralnotia.uhome.common.model.ErrorMessage;
import com.ralnotia.uhome.components.CustomAlertView;
import com.ralnotia.uhome.components.GoodAddAndSubView;
import com.ralnotia.uhome.main.goods.adapter.GoodUserCommentAdapter;
import com.ralnotia.uhome.main.goods.model.Good;
import com.ralnotia.uhome.main.goods.model.GoodDataModel;
import com.ralnotia.uhome.main.goods.model.GoodUserComment;
import com.ralnotia.uhome.main.goods.model.ShopCart;
import com.ralnotia.uhome.order.SureOrderActivity;
import com.ralnotia.uhome.order.model.Seller;
import com.ralnotia.uhome.seller.SellerInfoActivity;
import com.ralnotia.uhome.shopcart.NewShopCartActivity;
import com.ralnotia.uhome.util.CheckUtil;
import com.ralnotia.uhome.util.HTMLDecoder;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;
import com.ralnotia.uhome.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses mcontext and the onclick listener that come from CommonActivity; the views registered with
 * that listener are handled by comparing the clicked view in onMyClick.
 */
public class GoodDetailActivity extends CommonActivity {
	
	/**
	 * Sent as the "flag" field of the collect request; each collect or cancel answer updates it.
	 */
	private String isCollect;//是否收藏商品，1：是，0：否
	private static final long serialVersionUID = 1L;
	/**
	 * Quantity panel for add-to-cart or buy-now; openPurchasePanel builds a new one on every open,
	 * and the confirm button dismisses it before the cart or order step runs.
	 */
	private PopupWindow popupWindow;
	/**
	 * Root of the panel; it and the panel views below are looked up again each time
	 * openPurchasePanel inflates a new panel.
	 */
	private View popUpView;
	private LinearLayout llbottom;
	private TextView tvDetailSkuPrice, tvDetailSkuTitle;
	private ImageButton ibtnDissPurchase;
	private GoodAddAndSubView gvGoodaccount;
	private ImageView ivDetailSkuImg;
	private Button buyConfirmBtn;
	/**
	 * 0 means the panel was opened by add-to-cart and 1 by buy-now; it is set just before
	 * openPurchasePanel and read when the panel's confirm button is pressed.
	 */
	private int mPeformAction = 0;// 按钮触发动作（添加至购物车，立即购买）

	/**
	 * UI
	 */
	private URLWebApi webApi;
	/**
	 * Inflated from head_gooddetail and added as the review list's header, so the whole detail
	 * scrolls together with the reviews; most detail widgets are found in it rather than in the
	 * activity layout.
	 */
	private View headView;
	/** 收藏，卖家信息 **/
	private Button btnAddtoshopcart, btnBuyatonce, btnCellect, btnSeller;
	/**
	 * Set to "+" when the add-to-cart animation ends.
	 */
	private TextView tvCurrentGoodNum;// 购物车商品个数
	private ImageButton ibtn_left, ibtnCart;
	private RelativeLayout rllayoutsellerinfo;
	private TextView tvGoodPrice, tvGoodPriceOld, tvGoodname, tvSalenumber,
			tvTextNew, tvRule;
	private ImageView ivGoodpic, ivStoreicon;
	private TextView tvSellerName, tvMobilePhone, tvShopAddress,
			tvUsercomments;
	// 网页控件
	private WebView goodWebviewdetail;

	/**
	 * Holds the header and one row per review; pulling up at its end loads the next review page.
	 */
	private PullToRefreshListView lvUsercommentdetails;

	/**
	 * Incremented before each further page request and never reset here, so pages are requested in
	 * the order 1, 2, 3 and onward.
	 */
	private int currentpage = 1;// 用户点评默认第一页
	/**
	 * Stays null until the goods request answers with resultCode "0"; the click handlers that open
	 * the seller page or the parameter list read it without a null check.
	 */
	private Good mGoodDetail;
	private Dialog dialog;
	/**
	 * Chosen in initGoodDetailInfo from whether a group-buy price exists; fillSkuDetail uses it to
	 * decide which price the panel shows.
	 */
	private int state = 2;	//1：团购；2：非团购
	private Animation mAnimation;
	private ImageView mAnimImageView;
	/**
	 * The same list instance is handed to the adapter, so rows appended by requestGoodUserComment
	 * appear after notifyDataSetChanged.
	 */
	private List<GoodUserComment> mGoodComment = new ArrayList<GoodUserComment>();
	private GoodUserCommentAdapter mUsercommentAdapter;
	/**
	 * Read from the "goodid" extra by both request methods, and sent as goods_id by the favourite
	 * and cart requests.
	 */
	private String choiceViewgoodId;
	/**
	 * Width-to-height ratio of the main picture; for example, a 1080 px wide screen gives a 600 px
	 * tall image.
	 */
	private float scale = (float) 1.8;
	// 屏幕的宽
	private float screenWidth;
	// 图片的高
	private float imageheight;
	
	/**
	 * Quantity read from the panel's counter when confirm is pressed; used by both the cart
	 * request and the order.
	 */
	private int goodsNum = 0;
	private int pagesize = 5;
	/**
	 * Header badge images, used by index: 0 is shown when audit_cheap is "1", 1 when a group-buy
	 * price exists, 2 when pay_on_delivery_flag is "0", 3 when expiration_flag is "0", and 4 when
	 * exemption_flag is "0".
	 */
	private int[] imageId = {R.id.imgHui, R.id.imgTuan, R.id.imgFu, R.id.imgBao, R.id.imgYou};
	/**
	 * Reused in turn for each badge while initGoodDetailInfo sets its visibility.
	 */
	private ImageView imgTitle = null;				//标题图片
	
	// 产品参数
	private SelectPopWindow popWindow;

	/**
	 * Full-screen popup that lists the good's parameter key/value pairs over a dimmed backdrop; it
	 * closes from its cancel button or from a touch released above or below the inner panel.
	 */
	class SelectPopWindow extends PopupWindow {
		private View view = null;
		private Context mContext = null;
		private ListView listView = null;
		private Button btnCancel = null;
		private TextView tvTitileName = null;

		private LinearLayout poplayout = null;
		private ArrayList<GoodDataModel> lists = null;

		private SimpleAdapter adapter;

		public SelectPopWindow(Context context, ArrayList<GoodDataModel> list) {
			super(context);
			mContext = context;
			lists = list;
			// Each row binds the map's "value" entry to tvText and its "key" entry to tvName; the
			// maps come from getData.
			adapter = new SimpleAdapter(mContext, getData(list),
					R.layout.item_good_data, new String[] { "value", "key" },
					new int[] { R.id.tvText, R.id.tvName });

			view = LayoutInflater.from(mContext).inflate(
					R.layout.select_popwindow_good_type, null);
			setContentView(view);

			// Matching the parent in both directions makes the root view cover the screen, so its
			// touch listener also receives taps around the panel.
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setFocusable(true);

			// ARGB colour: black with alpha 0xb0 (176 of 255), which dims the screen behind the
			// panel.
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			setBackgroundDrawable(dw);

			setAnimationStyle(R.style.AnimBottom);

			poplayout = (LinearLayout) view.findViewById(R.id.pop_layout);
			listView = (ListView) view.findViewById(R.id.listView);
			btnCancel = (Button) view.findViewById(R.id.btnCancel);
			tvTitileName = (TextView) view.findViewById(R.id.tvTitileName);
			tvTitileName.setText("产品参数");
			btnCancel.setText("关闭");
			listView.setAdapter(adapter);
			// 点击弹出内容以外的区域时关闭
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Compares the touch's y position with the panel's bounds and acts only on
					// ACTION_UP; for example, with the panel at 600 to 1400, a release at y 300
					// dismisses the popup. Returning true consumes every touch on the root.
					int top = poplayout.getTop();
					int bottom = poplayout.getBottom();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < top || y > bottom) {
							dismiss();
						}
					}
					return true;
				}
			});
			// 取消按钮
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// The rows are display-only; a tap on a row does nothing.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

				}
			});

		}
	}

	/**
	 * Builds one map per model, keyed "value" and "key" to match the adapter's from-array, and
	 * keeps the input order; an empty list gives an empty adapter.
	 */
	private List<Map<String, Object>> getData(ArrayList<GoodDataModel> listString) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < listString.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("value", listString.get(i).getValue());
			map.put("key", listString.get(i).getKey());
			
			list.add(map);
		}
		return list;
	}

	/**
	 * The order matters here. The loading dialog is created before requestGoodData shows it, and
	 * initView must run first because it finds the views initEvents attaches to and creates the
	 * webApi that the request uses.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gooddetail);
		dialog = Tool.createLoadingDialog(this);
		initView();
		initEvents();
		requestGoodData();
	}

	/* 计算一下广告页的高度 保持宽高比1.8:1 */
	public void caculateGoodPicHeight() {
		// Sets the picture to the full screen width with height width / 1.8, cast down to whole
		// pixels; the cast of the layout params expects ivGoodpic to sit in a RelativeLayout.
		screenWidth = DeviceUtil.getScreenPixels(GoodDetailActivity.this).widthPixels;
		imageheight = screenWidth / scale;
		// 直接改头布局文件中的
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) ivGoodpic
				.getLayoutParams();
		params.width = (int) screenWidth;
		params.height = (int) imageheight;
		ivGoodpic.setLayoutParams(params);
	}

	/** 头像由于在weiget里面 所以计算一下。 **/
	public void caculateSellerPicHeight() {
		// Makes the shop icon an 88 dp square in pixels; at a density of 2, for example, both
		// sides become 176 px.
		ViewGroup.LayoutParams params = ivStoreicon.getLayoutParams();
		params.width = DeviceUtil.dip2px(getApplicationContext(), 88);
		params.height = DeviceUtil.dip2px(getApplicationContext(), 88);
		ivStoreicon.setLayoutParams(params);
		ivStoreicon.invalidate();
	}

	/**
	 * Requests review page currentpage, of pagesize rows, for the good in the intent.
	 * initGoodDetailInfo calls it for the first page, and each pull-up calls it again after
	 * incrementing the page. Rows are appended to mGoodComment rather than replacing it.
	 */
	private void requestGoodUserComment() {
		choiceViewgoodId = this.getIntent().getStringExtra("goodid");
		LogUtil.e("商品详情", choiceViewgoodId);
		StringBuilder sb = new StringBuilder();
		sb.append("/1.0/goodsReview?goods_id=");
		// When the id is missing or empty, nothing is appended, so the query ends at "goods_id="
		// with no page parameters.
		if(choiceViewgoodId != null && !StringUtils.isEmpty(choiceViewgoodId)){
			sb.append(choiceViewgoodId).append("&page=").append(currentpage).append("&pagesize="+pagesize);
		}
		String param = webApi.getParam(sb.toString());
		HttpUtils httpUtil = new HttpUtils();	
		httpUtil.send(HttpRequest.HttpMethod.GET, param,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						// Runs before parsing, so the pull indicator stops even if the answer
						// cannot be read.
						lvUsercommentdetails.onRefreshComplete();
						JSONObject datas;
						try {
							datas = new JSONObject(responseinfo.result
									.toString());
							// getInt throws when "count" is absent or not a number; the catch
							// below then turns paging off.
							int totalSize = datas.getInt("count");
							// With no reviews at all, the "网友点评" label is hidden and no rows are
							// added.
							if(totalSize == 0){
								tvUsercomments.setVisibility(View.GONE);
							}else{
								tvUsercomments.setVisibility(View.VISIBLE);
								tvUsercomments.setText("网友点评(" + totalSize +")");
								JSONArray list = datas.optJSONArray("goods_reviews");
								if(list != null && list.length() > 0){
									for (int i = 0; i < list.length(); i++) {
										GoodUserComment aGoodComment = new GoodUserComment();
										aGoodComment.setDatas(list.getJSONObject(i));
										mGoodComment.add(aGoodComment);
									}
								}
							}
							// Paging stays on while fewer rows are loaded than the server total.
							// For example, with a total of 12 and 5 per page, paging remains on
							// after pages 1 (5 rows) and 2 (10 rows), and turns off after page 3
							// (12 rows).
							if(mGoodComment.size() < totalSize){
								lvUsercommentdetails.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							}else{
								lvUsercommentdetails.setMode(PullToRefreshBase.Mode.DISABLED);
							}
							mUsercommentAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							lvUsercommentdetails.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						lvUsercommentdetails.onRefreshComplete();
					}
				});
	}

	/**
	 * Binds the adapter to the shared list; it must exist before the first review answer calls
	 * notifyDataSetChanged.
	 */
	private void initUserCommentInfo() {
		mUsercommentAdapter = new GoodUserCommentAdapter(
				GoodDetailActivity.this, mGoodComment);
		lvUsercommentdetails.setAdapter(mUsercommentAdapter);
	}

	/**
	 * Draws the header from mGoodDetail after a successful goods answer, then sets up the reviews.
	 * Text fields that the server leaves empty arrive as the literal string "null", which is why
	 * several checks compare against it.
	 */
	@SuppressWarnings("deprecation")
	private void initGoodDetailInfo() {
		Glide.with(this).load(mGoodDetail.getGoodImgUrl()).into(ivGoodpic);
		// Hides the parameter button when the good has no parameters, so the parameter popup is
		// never opened with an empty list.
		if(mGoodDetail.getProduce_params().size() == 0){
			tvTextNew.setVisibility(View.GONE);
		}else{
			tvTextNew.setVisibility(View.VISIBLE);
		}
		if (mGoodDetail.getName() != null) {
			tvGoodname.setText(mGoodDetail.getName());
		}
		if (mGoodDetail.getSales() != null) {
			tvSalenumber.setText(getResources().getString(R.string.salenummsg)
					+ mGoodDetail.getSales());
		}
		if (!mGoodDetail.getShop_address().equals("null")) {
			tvShopAddress.setText(mGoodDetail.getShop_address());
		}
		
		//获取配送描述规则
		if(mGoodDetail.getDeliveryInfo() != null && mGoodDetail.getDeliveryInfo().size() > 0){
			// Joins, one per line, the descriptions of every delivery entry whose show_descs is
			// "1" and whose text is neither "null" nor empty. For example, entries (1, "x"), (0,
			// "y") and (1, "z") give "x\nz". If none qualify, the rule text and its separator are
			// hidden.
			boolean flag = false;	//是否显示配送描述规则
			String text = "";
			for (int i = 0; i < mGoodDetail.getDeliveryInfo().size(); i++) {
				if(mGoodDetail.getDeliveryInfo().get(i).getShow_descs().equals("1") 
						&& !mGoodDetail.getDeliveryInfo().get(i).getDescs().equals("null")
						&& !mGoodDetail.getDeliveryInfo().get(i).getDescs().equals("")){	//为1，即显示描述规则
					if(!flag){
						text = mGoodDetail.getDeliveryInfo().get(i).getDescs();
					}else{
						text += "\n" + mGoodDetail.getDeliveryInfo().get(i).getDescs();
					}
					flag = true;
				}
			}
			if(!flag){
				headView.findViewById(R.id.vGone1).setVisibility(View.GONE);
				tvRule.setVisibility(View.GONE);
			}else{
				tvRule.setText(text);
			}
		}
		
		// No group-buy price means the customer price is shown, badge 1 is hidden and state is 2;
		// otherwise the group-buy price is shown, badge 1 is visible and state is 1. In both cases
		// the market price appears struck through as the old price.
		if (mGoodDetail.getGroup_buy_price().equals("null")
				|| mGoodDetail.getGroup_buy_price().equals("")) {
			tvGoodPriceOld.setVisibility(View.VISIBLE);
			tvGoodPriceOld.setText(getResources().getString(R.string.money_unit)
					+ mGoodDetail.getMarket_price());
			tvGoodPrice.setText(getResources().getString(R.string.money_unit)
					+ Util.getNotE(StringUtil.toDouble(mGoodDetail.getCustomer_price())));
			tvGoodPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			imgTitle = (ImageView) headView.findViewById(imageId[1]);
			imgTitle.setVisibility(View.GONE);
			state = 2;
		} else {
			tvGoodPriceOld.setVisibility(View.VISIBLE);
			tvGoodPriceOld.setText(getResources().getString(R.string.money_unit)
					+ mGoodDetail.getMarket_price());
			tvGoodPrice
					.setText(getResources().getString(R.string.money_unit)
							+ Util.getNotE(StringUtil.toDouble(mGoodDetail
									.getGroup_buy_price())));
			tvGoodPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			imgTitle = (ImageView) headView.findViewById(imageId[1]);
			imgTitle.setVisibility(View.VISIBLE);
			state = 1;
		}
		if (mGoodDetail.getShopName() != null) {
			tvSellerName.setText(mGoodDetail.getShopName());
		}
		if (mGoodDetail.getShopTel() != null) {
			tvMobilePhone.setText(mGoodDetail.getShopTel());
		}
		if (mGoodDetail.getShop_logo() != null) {
			Glide.with(this).load(mGoodDetail.getShop_logo()).into(ivStoreicon);
		}
		if (mGoodDetail.getDescription_html() != null) {
			String description_html = HTMLDecoder.decode(mGoodDetail.getDescription_html());
			// The WebView was hidden in initView and only becomes visible when loading finishes or
			// fails.
			// Loaded with a base URL so that "%" and "#" in the HTML are taken as text.
			goodWebviewdetail.loadDataWithBaseURL(null, description_html,
					"text/html", "UTF-8", null);
			// Both the finished and the error callbacks make the WebView visible, so it does not
			// stay hidden when loading fails; the error path also shows a toast.
			goodWebviewdetail.setWebViewClient(new WebViewClient() {			
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {					
					super.onPageFinished(view, url);					
					goodWebviewdetail.setVisibility(View.VISIBLE);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {									
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					Toast.makeText(GoodDetailActivity.this.getApplicationContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
					goodWebviewdetail.setVisibility(View.VISIBLE);
				}

			});
		}
		//收藏
		isCollect = mGoodDetail.getIs_collect_good();
		if (mGoodDetail.getIs_collect_good().equals("0")) {
			Drawable img = getResources().getDrawable(
					R.drawable.btn_cellect_selector);
			/** 这一步必须要做,否则不会显示. */
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			btnCellect.setCompoundDrawables(null, img, null, null);
			btnCellect.setTextColor(getResources().getColorStateList(
					R.drawable.text_seller_selector));
			btnCellect.setText("收藏");
		} else {
			Drawable img = getResources().getDrawable(
					R.drawable.tab_collect_hover);
			/** 这一步必须要做,否则不会显示. */
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			btnCellect.setCompoundDrawables(null, img, null, null);
			btnCellect.setTextColor(getResources().getColor(R.color.OrangeColor));
			btnCellect.setText("取消收藏");
		}

		// Replaces the listener that initEvents gave this row, so a tap opens SellerInfoActivity
		// with the shop id directly.
		rllayoutsellerinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(GoodDetailActivity.this,
						SellerInfoActivity.class);
				it.putExtra("id", mGoodDetail.getShop_id());
				startActivity(it);
			}
		});
		//质量保证
		LinearLayout llRule = (LinearLayout) headView.findViewById(R.id.llRule);
		// Clears earlier rows so that filling the header again does not duplicate them.
		llRule.removeAllViews();
		if(mGoodDetail.getShop_goods_category_descs().equals("null") || mGoodDetail.getShop_goods_category_descs().equals("")){
			View vGone2 = headView.findViewById(R.id.vGone2);
			llRule.setVisibility(View.GONE);
			vGone2.setVisibility(View.GONE);
		}else{
			// Splits on either the ASCII or the full-width semicolon, so "A;B；C" gives three rows;
			// String.split drops trailing empty pieces, so "A;" gives one row.
			String[] textString = mGoodDetail.getShop_goods_category_descs().split(";|；");
			if(textString.length > 0){
				for (int i = 0; i < textString.length; i++) {
					View view = LayoutInflater.from(this).inflate(R.layout.item_good_text, null);
					TextView tvText = (TextView) view.findViewById(R.id.tvQualityAssurance);
					tvText.setText(textString[i]);
					llRule.addView(view);
				}
			}
		}
		
		//审核价：0:非；1：是
		imgTitle = (ImageView) headView.findViewById(imageId[0]);
		if (mGoodDetail.getAudit_cheap().equals("1")) {
			imgTitle.setVisibility(View.VISIBLE);
		} else {
			imgTitle.setVisibility(View.GONE);
		}
		
		//是否支持货到付款0:是，1：不是
		imgTitle = (ImageView) headView.findViewById(imageId[2]);
		if (mGoodDetail.getPay_on_delivery_flag().equals("0")) {
			imgTitle.setVisibility(View.VISIBLE);
		} else {
			imgTitle.setVisibility(View.GONE);
		}
		
		//是否是包邮商品0:是，1：不是
		imgTitle = (ImageView) headView.findViewById(imageId[3]);
		if (mGoodDetail.getExpiration_flag().equals("0")) {
			imgTitle.setVisibility(View.VISIBLE);
		} else {
			imgTitle.setVisibility(View.GONE);
		}
		
		//是否免配送费0:是，1：不是
		imgTitle = (ImageView) headView.findViewById(imageId[4]);
		if (mGoodDetail.getExemption_flag().equals("0")) {
			imgTitle.setVisibility(View.VISIBLE);
		} else {
			imgTitle.setVisibility(View.GONE);
		}
		
		// A shopState of "1" marks the good as not purchasable: the buy button is greyed here, and
		// onMyClick shows an alert instead of opening the panel.
		if (mGoodDetail.getShopState().equals("1")) {//判断商品是否可购买
			btnBuyatonce.setBackgroundColor(getResources().getColor(R.color.dialog_fenggexian));
		}
		// The bottom action bar is made visible only once the detail has been filled in.
		llbottom.setVisibility(View.VISIBLE);
		// The adapter is bound before the first review request and the pull-up listener is set
		// before it; the request's answer then decides whether paging stays on.
		initUserCommentInfo();
		initSearchReuslts();
		requestGoodUserComment();
	}

	/**
	 * Shows the loading dialog and fetches the good; both callbacks dismiss the dialog. resultCode
	 * "0" builds mGoodDetail and draws the header, and "1" shows the server's message. Any other
	 * code, or a parse error caught below, leaves the page without details.
	 */
	private void requestGoodData() {
		dialog.show();
		choiceViewgoodId = this.getIntent().getStringExtra("goodid");
		StringBuilder sb = new StringBuilder();
		sb.append("/1.0/goods/");
		if(choiceViewgoodId != null && !StringUtils.isEmpty(choiceViewgoodId)){
			sb.append(choiceViewgoodId);
		}
		String param = webApi.get(sb.toString());
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.GET, param,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						dialog.dismiss();
						JSONObject datas;
						try {
							datas = new JSONObject(responseinfo.result);
							// If "result" is missing, optJSONObject returns null and the call that
							// follows throws; the catch below absorbs it.
							String resultCode = datas
									.optJSONObject("result")
									.optString("resultCode");
							if (resultCode.equals("0")) {
								mGoodDetail = new Good();
								mGoodDetail.setDatas(datas.optJSONObject("obj"));
								initGoodDetailInfo();
							} else if (resultCode.equals("1")) {
								ToastUtils.showShort(
										GoodDetailActivity.this.mcontext, datas
												.optJSONObject("result")
												.optString("resultMessage"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Toast.makeText(GoodDetailActivity.this,"网络请求超时,请检查网络状态!", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Every action button and the parameter text are routed to the shared listener, whose clicks
	 * land in onMyClick.
	 */
	private void initEvents() {
		btnAddtoshopcart.setOnClickListener(onclick);
		btnBuyatonce.setOnClickListener(onclick);
		ibtn_left.setOnClickListener(onclick);
		rllayoutsellerinfo.setOnClickListener(onclick);
		ibtnCart.setOnClickListener(onclick);
		btnCellect.setOnClickListener(onclick);
		btnSeller.setOnClickListener(onclick);
		tvTextNew.setOnClickListener(onclick);
	}
	
	/**
	 * Header widgets are found through headView because the header is not yet in the window. The
	 * header is added to the list here, before initUserCommentInfo later sets the adapter, since
	 * some ListView versions accept a header only before the adapter is set.
	 */
	private void initView() {
		lvUsercommentdetails = (PullToRefreshListView) findViewById(R.id.lvUsercommentdetails);
		headView = LayoutInflater.from(GoodDetailActivity.this).inflate(
				R.layout.head_gooddetail, null);
		llbottom = (LinearLayout) findViewById(R.id.llbottom);
		webApi = new URLWebApi(this);
		tvUsercomments = (TextView) headView.findViewById(R.id.tvUsercomments);
		ivGoodpic = (ImageView) headView.findViewById(R.id.ivGoodpic);
		tvGoodname = (TextView) headView.findViewById(R.id.tvGoodname);
		tvSalenumber = (TextView) headView.findViewById(R.id.tvSalenumber);
		tvGoodPrice = (TextView) headView.findViewById(R.id.tvGoodPrice);
		ivStoreicon = (ImageView) headView.findViewById(R.id.ivStoreicon);
		tvSellerName = (TextView) headView.findViewById(R.id.tvSellerName);
		tvMobilePhone = (TextView) headView.findViewById(R.id.tvMobilePhone);
		tvGoodPriceOld = (TextView) headView.findViewById(R.id.tvGoodPriceOld);
		tvShopAddress = (TextView) headView.findViewById(R.id.tvShopAddress);
		tvTextNew = (TextView) headView.findViewById(R.id.tvText);
		tvRule = (TextView) headView.findViewById(R.id.tvRule);
		rllayoutsellerinfo = (RelativeLayout) headView.findViewById(R.id.rllayoutsellerinfo);
		goodWebviewdetail = (WebView) headView.findViewById(R.id.goodWebviewdetail);
		ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		ibtnCart = (ImageButton) findViewById(R.id.ibtnCart);
		btnAddtoshopcart = (Button) findViewById(R.id.btnAddtoshopcart);
		btnBuyatonce = (Button) findViewById(R.id.btnBuyatonce);
		// Makes the description WebView default to UTF-8 when decoding text.
		goodWebviewdetail.getSettings().setDefaultTextEncodingName("UTF-8");
		tvCurrentGoodNum = (TextView) findViewById(R.id.tvCurrentGoodNum);
		mAnimImageView = (ImageView) findViewById(R.id.cart_anim_icon);
		btnCellect = (Button) findViewById(R.id.btnCellect);
		btnSeller = (Button) findViewById(R.id.btnSeller);
		// Hidden until the description finishes loading or fails; see the WebViewClient in
		// initGoodDetailInfo.
		goodWebviewdetail.setVisibility(View.GONE);

		lvUsercommentdetails.getRefreshableView().addHeaderView(headView);
		// Runs after ivGoodpic is found, because it resizes that view.
		caculateGoodPicHeight();
	}

	/**
	 * Enables loading from the list's end; each pull-up advances currentpage and requests that
	 * page, while pull-down does nothing.
	 */
	private void initSearchReuslts() {
		lvUsercommentdetails.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lvUsercommentdetails
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						currentpage++;
						requestGoodUserComment();
					}

				});
	}
	
	/**
	 * Dispatches on which view was clicked by comparing it against the stored view fields.
	 */
	@Override
	public void onMyClick(View v) {
		if (v == ibtn_left) {
			this.finish();
		} if (v == btnAddtoshopcart) {	//添加至购物车
			mPeformAction = 0;
			openPurchasePanel();
		} else if (v == buyConfirmBtn) {	//加入购物车、立即购买弹出框中的确定按钮
			popupWindow.dismiss();
			goodsNum = gvGoodaccount.getNum();
			if(CheckUtil.CheckLogin(mcontext, "请先登录")){
				if (mPeformAction == 0) {	//加入购物车
					submitAddToCart();
				} else {	//立即购买
					submitPurchaseOrder();
				}
			}
		} else if (v == btnCellect) {
			if(CheckUtil.CheckLogin(mcontext, "请先登录")){
				HttpUtils httpUtil = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addBodyParameter("goods_id", choiceViewgoodId);
				params.addBodyParameter("flag", isCollect);
				String param = webApi.postParam("/1.0/customerCollectGoods");
				dialog.show();
				httpUtil.send(HttpRequest.HttpMethod.POST, param, params, new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						
					}
		
					@Override
					public void onStart() {
						
					}
		
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
					}
		
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						String data = responseInfo.result.toString();
						ErrorMessage errorCode = new ErrorMessage();
						errorCode.setDatas(data);
						if(errorCode.getErrorCode().equals("1")){	//收藏	
							isCollect = "1";
							Drawable img = getResources().getDrawable(
									R.drawable.tab_collect_hover);
							/** 这一步必须要做,否则不会显示. */
							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
							btnCellect.setCompoundDrawables(null, img, null, null);
							btnCellect.setText("取消收藏");
							btnCellect.setTextColor(getResources().getColor(R.color.OrangeColor));
							Toast.makeText(GoodDetailActivity.this,getResources().getString(R.string.collectsuccessmsg),Toast.LENGTH_SHORT).show();
						}else if (errorCode.getErrorCode().equals("2")) {	//收藏失败					
						}else if (errorCode.getErrorCode().equals("3")) {	//取消收藏
							isCollect = "0";
							Drawable img = getResources().getDrawable(
									R.drawable.btn_cellect_selector);
							/** 这一步必须要做,否则不会显示. */
							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
							btnCellect.setCompoundDrawables(null, img, null, null);
							btnCellect.setText("收藏");
							btnCellect.setTextColor(getResources().getColorStateList(R.drawable.text_seller_selector));
							Toast.makeText(GoodDetailActivity.this,getResources().getString(R.string.collectcancelmsg), Toast.LENGTH_SHORT).show();
						}else if (errorCode.getErrorCode().equals("4")) {	//取消失败
							
						}
					}
				});
			}
		}else if (v == btnBuyatonce) {	//立即购买
			if(mGoodDetail != null && mGoodDetail.getShopState().equals("1")){
				CustomAlertView.showAlertView(GoodDetailActivity.this, getResources().getString(R.string.tip_messgae), 
						getResources().getString(R.string.cantnotbuy), getResources().getString(R.string.sure_msg), null, null, null, true);
			}else{
				mPeformAction = 1;
				openPurchasePanel();
			}
		} else if (v == ibtnCart) {
			if (!CheckUtil.isLogin(mcontext)) {
				switchLogin();
			} else {
				Intent it = new Intent(this, NewShopCartActivity.class);
				startActivity(it);
			}
		} else if (v == btnSeller) {
			Intent it = new Intent(GoodDetailActivity.this, SellerInfoActivity.class);
			it.putExtra("id", mGoodDetail.getShop_id());
			startActivity(it);
		} else if (v == tvTextNew) {
			popWindow = new SelectPopWindow(this, mGoodDetail.getProduce_params());
			// 设置layout在PopupWindow中显示的位置
			popWindow.showAtLocation(tvTextNew, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Shows an alert whose confirm button opens LoginActivity; the remaining button slots are
	 * passed as null.
	 */
	public void switchLogin() {
		CustomAlertView.showAlertView(GoodDetailActivity.this, getResources().getString(R.string.tip_messgae), 
				getResources().getString(R.string.unlogin), getResources().getString(R.string.sure_msg), 
				new CustomAlertView.OnAlertViewClickListener() {
					@Override
					public void OnAlertViewClick() {
						Intent it = new Intent(GoodDetailActivity.this, LoginActivity.class);
						startActivity(it);
					}
				}, null, null, true);
	}

	/**
	 * Loads cart_anim, and after 200 ms makes the flying icon visible and starts it. When the
	 * animation ends, the icon is hidden and the cart count shows "+". Each successful add-to-cart
	 * call loads a fresh animation.
	 */
	private void mAnimationaShopCart() {
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.cart_anim);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				tvCurrentGoodNum.setText("+");
				mAnimImageView.setVisibility(View.INVISIBLE);
			}
		});
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mAnimImageView.setVisibility(View.VISIBLE);
				mAnimImageView.startAnimation(mAnimation);
			}
		}, 200);
	}

	/*
	 * onPause的时候清除动画
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// mAnimation is null until the first add-to-cart succeeds, so the icon's animation is
		// cleared only after one has been created.
		if (mAnimation != null) {
			mAnimImageView.clearAnimation();
		}
	}

	/**
	 * 弹出加入购物车和立即购买功能选项
	 */
	private void openPurchasePanel() {
		
		// Inflates a new panel each time, fills it from mGoodDetail, shows it at the bottom, and
		// dims the window to half opacity. The dismiss listener restores full opacity whichever
		// way the panel closes.
		popUpView = getLayoutInflater()
				.inflate(R.layout.dialog_sku_select, null);
		buyConfirmBtn = (Button) popUpView.findViewById(R.id.buyConfirmBtn);
		buyConfirmBtn.setOnClickListener(onclick);
		gvGoodaccount = (GoodAddAndSubView) popUpView
				.findViewById(R.id.gvGoodaccount);
		ivDetailSkuImg = (ImageView) popUpView
				.findViewById(R.id.ivDetailSkuImg);
		tvDetailSkuTitle = (TextView) popUpView
				.findViewById(R.id.tvDetailSkuTitle);
		ibtnDissPurchase = (ImageButton) popUpView
				.findViewById(R.id.ibtnDissPurchase);
		tvDetailSkuPrice = (TextView) popUpView
				.findViewById(R.id.tvDetailSkuPrice);
		// Must come after the lookups above, because it writes into those views.
		fillSkuDetail();
		popupWindow = new PopupWindow(popUpView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.item_sku_animation);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup and the back key can
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(llbottom, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		backgroundAlpha(0.5f);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		ibtnDissPurchase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 设置底部按钮获取当前商品信息
	 */
	private void fillSkuDetail() {
		if (mGoodDetail != null) {
			Glide.with(this).load(mGoodDetail.getGoodImgUrl()).into(ivDetailSkuImg);
			if(mGoodDetail.getName() != null){
				tvDetailSkuTitle.setText("商品名称：" + mGoodDetail.getName());
			}
			if (state == 1) {
				tvDetailSkuPrice.setText(getResources().getString(R.string.money_unit)
						+ Util.getNotE(StringUtil.toDouble(mGoodDetail.getGroup_buy_price())));
			} else {
				tvDetailSkuPrice.setText(getResources().getString(R.string.money_unit)
						+ Util.getNotE(StringUtil.toDouble(mGoodDetail.getCustomer_price())));
			}
			if (mGoodDetail.getStock() != null) {
				int stock = StringUtil.toInt(mGoodDetail.getStock());
				gvGoodaccount.setStocknum(stock);
			}
		}
	}
	
	/**
	 * 提交添加购物车信息
	 */
	private void submitAddToCart() {
		HttpUtils httpUtil = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("goods_num", String.valueOf(goodsNum));
		params.addBodyParameter("goods_id", choiceViewgoodId);
		params.addBodyParameter("group_buy_goods_id", mGoodDetail.getGroup_buy_goods_id());
		params.addBodyParameter("community_id", new UserPreferences(mcontext).getOneString("goods_selecte_community_id", "-1"));
		String param = webApi.postParam("/1.0/myCart");
		dialog.show();
		httpUtil.send(HttpRequest.HttpMethod.POST, param, params, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Toast.makeText(GoodDetailActivity.this, R.string.fail, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						ErrorMessage errorCode = new ErrorMessage();
						JSONObject data;
						try {
							data = new JSONObject(responseInfo.result.toString());
							errorCode.setDatas(data);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (errorCode.getErrorCode().equals("0")) {
							Toast.makeText(GoodDetailActivity.this,
									getResources().getString(R.string.addtocartsuccessmsg), 
									Toast.LENGTH_SHORT).show();
							mAnimationaShopCart();
						} else {
							Toast.makeText(GoodDetailActivity.this,
									errorCode.getErrorMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 立即支付，提交购买信息
	 */
	private void submitPurchaseOrder() {
		if (!CheckUtil.CheckLogin(mcontext)) {
			switchLogin();
			return;
		}
		ArrayList<Seller> purchaseSellers = new ArrayList<Seller>();
			// The delivery info and shop id are read from mGoodDetail here, before the null check
			// that guards the rest.
			Seller aseller = new Seller();
			aseller.setDeliveryInfo(mGoodDetail.getDeliveryInfo());				//配送方式
			aseller.setShop_id(mGoodDetail.getShop_id());
			ShopCart shopcart = new ShopCart();
			if (mGoodDetail != null) {
				aseller.setShopName(mGoodDetail.getShopName());
				shopcart.setGood_name(mGoodDetail.getName());
				shopcart.setGoodImgUrl(mGoodDetail.getGoodImgUrl());
				shopcart.setNumber(String.valueOf(goodsNum));
				shopcart.setGood_price(mGoodDetail.getCustomer_price());		//非团购价
				shopcart.setGroup_buy_price(mGoodDetail.getGroup_buy_price());
				shopcart.setGroup_buy_goods_id(mGoodDetail.getGroup_buy_goods_id());
				shopcart.setGood_id(mGoodDetail.getId());
				shopcart.setDeliveryInfo(mGoodDetail.getDeliveryInfo());		//配送方式
				purchaseSellers.add(aseller);
				ArrayList<ShopCart> shopcarts = new ArrayList<ShopCart>();
				shopcarts.add(shopcart);
				aseller.setChildlistview(shopcarts);
			}
			
				Intent intent = new Intent(this, SureOrderActivity.class);
				intent.putExtra("purchaseGoodDetails", purchaseSellers);
				intent.putExtra("submitflag", "0");
				startActivity(intent);
	}

	/**
	 * Sets the whole window's alpha; 0.5 dims it while the purchase panel is open, and 1 restores
	 * it on dismiss.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

}
