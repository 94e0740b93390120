/*
 * Shows one shop's page: a header with the shop's images, name, rating, open state, address,
 * phone, rotating notice titles and a horizontal strip of featured goods, above a paged list of
 * its goods that can be filtered by category. onCreate reads the shop id from the launching
 * intent, binds views, then loadDatas fetches the shop; only its success creates listAdapter and
 * calls loadList for page 1. Later pages load on pull-up, and picking a category in
 * SelectPopWindow reloads from page 1 with that category id. A Handler posts runnable to cycle
 * notice titles; posting starts after the load and on resume and is removed on pause and destroy.
 * Taps on header items open map, dialer, search, detail, coupon and notice screens or post a
 * collect toggle.
 */
package com.ralnotia.uhome.seller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.renrelin.hosponlife.map.NewGaoDeMapActivity;

import com.bumptech.glide.Glide;
import com.renrelin.frame.adapters.CommonListAdapter;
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
import com.ralnotia.uhome.common.HomeAdvertActivity;
import com.ralnotia.uhome.common.LoginActivity;
import com.ralnotia.uhome.common.model.ErrorMessage;
import com.ralnotia.uhome.components.AutoTextView;
import com.ralnotia.uhome.components.CustomAlertView;
import com.ralnotia.uhome.main.goods.GoodDetailActivity;
import com.ralnotia.uhome.main.goods.model.BestGoodsModel;
import com.ralnotia.uhome.main.neighbor.model.ResultModel;
import com.ralnotia.uhome.order.model.GoodTypeModel;
import com.ralnotia.uhome.seller.model.GoodModel;
import com.ralnotia.uhome.seller.model.SellerModel;
import com.ralnotia.uhome.seller.model.SellerNotice;
import com.ralnotia.uhome.util.CheckUtil;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerInfoActivity extends CommonActivity {

	/**
	 * Log tag for request failures and goods taps.
	 */
	private static final String TAG = "SellerInfoActivity";

	/**
	 * Its label follows the shop's is_collect_shop flag on load and the error code of each collect
	 * request afterwards.
	 */
	private Button btnCollectSeller;

	// 菜品类型

	private Button btnGoodType;

	// 搜索结果
	/** 下拉刷新 */
	private int pageIndex = 1;

	/**
	 * Goods per page sent as pagesize by loadList; the list grows by at most this many rows per
	 * pull-up.
	 */
	private int pageSize = 10;

	private URLWebApi webApi = null;

	/**
	 * Shop id used by loadList; copied from shopid in loadDatas only when shopid is non-empty.
	 */
	private String id = "";

	/**
	 * Created fresh in setGridView each time the featured strip is laid out, then filled by the
	 * caller.
	 */
	private BestGoodAdapter bgAdapter = null;

	/**
	 * Created only on a successful shop load, just before the first loadList, which feeds it.
	 */
	private Adapter listAdapter = null;

	/**
	 * A GridView laid out as a single row so it acts as a horizontally scrolling strip inside
	 * horizontalScrollView.
	 */
	private GridView chrecylerview = null;

	private PullToRefreshListView pull_listview = null;

	/** 头像 */
	private ImageView imgvDetail = null;

	/** 大背景 */
	private ImageView imgvBg = null;

	/** 商家名称 */
	private TextView tvRestaurantname = null;

	/** 商家简介 */
	private TextView tvDesignation = null;

	/** 营业状态 开始 休息 */
	private TextView tvShopstatus = null;

	/** 商家公告 */
	private AutoTextView atvSellerNotices = null;

	private TextView tvAddress = null;

	private TextView tvPhone = null;

	/** 商家红包 */
	private TextView tvRedPacket = null;

	/** 商家优惠券 */
	private TextView tvCoupon = null;

	private EditText etSearch = null;

	private ImageButton imbtnLeft = null;

	private LinearLayout hearderViewLayout = null;

	private LinearLayout linearLayout3 = null;

	private FrameLayout frame = null;

	/**
	 * Null when the intent has neither a data URI nor an id extra; search, collect and the shop
	 * load each check for that.
	 */
	private String shopid = null;

	private String searchText = null;

	private Button btnSearch = null;

	private RelativeLayout rlvSellerNotice;

	private HorizontalScrollView horizontalScrollView;

	/**
	 * 评分
	 */
	private RatingBar rbSellerranking = null;

	// 商家橱窗
	/** 商家橱窗 */
	public static final String SELLER_PREFER_WAY = "SELLER_PREFER_WAY";

	/** 商家ID */
	public static final String SHOP_ID = "SHOP_ID";

	/** 0：营业 */
	public static final String SHOP_OPEN = "0";

	/**
	 * Category names shown in the popup, kept in the same order as listTypeInfo so a popup row
	 * position selects the matching category.
	 */
	private ArrayList<String> listType;

	private ArrayList<GoodTypeModel> listTypeInfo;

	/**
	 * Built on the first successful category fetch and reused on later taps, so categories are
	 * fetched once per screen.
	 */
	private SelectPopWindow popWindow;

	/**
	 * Every notice from the shop model, including ones with empty titles that are never rotated.
	 */
	ArrayList<SellerNotice> mNotices;

	private List<String> mSellerNotices = new ArrayList<String>();
	// The notices whose titles mSellerNotices holds, in the same order.
	private List<SellerNotice> mTitledNotices = new ArrayList<SellerNotice>();

	/**
	 * Index of the shown title; it indexes both mSellerNotices and mTitledNotices, which stay the
	 * same length.
	 */
	private int sNoticePosition = 0;

	/**
	 * Schedules runnable on the main thread; the same instance is used for posting and removal so
	 * removeCallbacks finds it.
	 */
	final Handler handler = new Handler();

	/**
	 * Featured goods from the shop model; an empty list hides the strip.
	 */
	private ArrayList<BestGoodsModel> listBest = null;

	/**
	 * Stays null until the shop request returns result code 0.
	 */
	SellerModel sellerModel = null;

	/**
	 * One loading dialog shared by the shop, collect and category requests; each request dismisses
	 * it in both success and failure.
	 */
	private Dialog dialog = null;

	/**
	 * Coordinates handed to the map screen; the model's literal text null becomes an empty string
	 * here.
	 */
	private String lat;
	private String lng;

	/**
	 * type is the shop type sent with every goods page; typeId is the chosen category id, empty
	 * meaning all categories.
	 */
	private String type = "", typeId = "";

	/**
	 * Order matters: initViews sets shopid and binds the views that initEvents and loadDatas use,
	 * and initSearchReuslts leaves pull-up off until loadList finds more goods than are shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sellerdetail);
		dialog = Tool.createLoadingDialog(this);
		listTypeInfo = new ArrayList<GoodTypeModel>();
		listType = new ArrayList<String>();
		initViews();
		initEvents();
		loadDatas();
		initSearchReuslts();
	}

	/**
	 * Sends taps on the back button, header items, search button and category button to the same
	 * onclick listener; onMyClick tells them apart by comparing view identity.
	 */
	private void initEvents() {
		imbtnLeft.setOnClickListener(onclick);
		btnCollectSeller.setOnClickListener(onclick);
		btnSearch.setOnClickListener(onclick);
		tvAddress.setOnClickListener(onclick);
		tvPhone.setOnClickListener(onclick);
		tvRedPacket.setOnClickListener(onclick);
		tvCoupon.setOnClickListener(onclick);
		atvSellerNotices.setOnClickListener(onclick);
		tvRestaurantname.setOnClickListener(onclick);
		btnGoodType.setOnClickListener(onclick);
	}

	private void initViews() {

		// 如果外部传入值
		Intent intent = getIntent();

		// A data URI, as from a link, wins: its id query parameter is used and any id extra is
		// ignored.
		Uri uri = intent.getData();

		if (uri != null) {
			shopid = uri.getQueryParameter("id");
		} else {
			shopid = intent.getStringExtra("id");
		}

		UserPreferences pre = new UserPreferences(mcontext);

		// Saved community choice, empty when unset; sent as community_id with the shop and goods
		// requests.
		communityId = pre
				.getOneString("goods_selecte_community_id", "");

		pull_listview = (PullToRefreshListView) findViewById(R.id.list_view1);
		// The shop header is inflated on its own and added as a list header, so it scrolls with
		// the goods; its views must be looked up on hearderViewLayout, not the activity.
		hearderViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.item_seller_head, null);
		rlvSellerNotice = (RelativeLayout) hearderViewLayout
				.findViewById(R.id.rlvSellerNotice);
		btnCollectSeller = (Button) hearderViewLayout
				.findViewById(R.id.btnCollectSeller);
		linearLayout3 = (LinearLayout) hearderViewLayout
				.findViewById(R.id.linearLayout3);
		horizontalScrollView = (HorizontalScrollView) hearderViewLayout
				.findViewById(R.id.horizontalScrollView);

		etSearch = (EditText) findViewById(R.id.etSearchKey);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnGoodType = (Button) findViewById(R.id.btnGoodType);

		// Added here, before loadDatas calls setAdapter, since older ListView versions accept
		// header views only before an adapter is set.
		pull_listview.getRefreshableView().addHeaderView(hearderViewLayout);
		webApi = new URLWebApi(this);

		imgvDetail = (ImageView) hearderViewLayout.findViewById(R.id.imgv_detail);

		imgvBg = (ImageView) hearderViewLayout.findViewById(R.id.imgv_bg);

		// 星级评分
		rbSellerranking = (RatingBar) hearderViewLayout
				.findViewById(R.id.rb_Sellerranking);

		tvRestaurantname = (TextView) hearderViewLayout
				.findViewById(R.id.tvRestaurantname);

		tvDesignation = (TextView) hearderViewLayout
				.findViewById(R.id.tvDesignation);

		tvShopstatus = (TextView) hearderViewLayout
				.findViewById(R.id.tvShopstatus);

		atvSellerNotices = (AutoTextView) hearderViewLayout
				.findViewById(R.id.atvSellerNotices);

		tvAddress = (TextView) hearderViewLayout.findViewById(R.id.tv_address);

		tvPhone = (TextView) hearderViewLayout.findViewById(R.id.tv_phone);

		tvRedPacket = (TextView) hearderViewLayout.findViewById(R.id.tv_redpacket);

		tvCoupon = (TextView) hearderViewLayout.findViewById(R.id.tv_coupon);

		imbtnLeft = (ImageButton) findViewById(R.id.ibtn_left);

		// Kept unfocusable at first so a tap reaches onMyClick, which then raises the keyboard and
		// makes the field focusable.
		etSearch.setFocusable(false);

		frame = (FrameLayout) findViewById(R.id.frame);

		// Must follow the lookups of frame, imgvBg, imgvDetail and linearLayout3, because it
		// rewrites their layout params.
		adapterSreen();

		chrecylerview = (GridView) hearderViewLayout
				.findViewById(R.id.Chrecyclerview);

		getIntent();
		getSearch();
	}

	/**
	 * Wires the search field: taps go to the shared click listener, and the keyboard search action
	 * opens IndexSerchActivity with the typed text and shop id; the text watcher does nothing.
	 */
	private void getSearch() {
		etSearch.setOnClickListener(onclick);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Stays false unless the search action ran with non-empty text, so the editor
				// consumes only that case and lets other actions through.
				boolean onEntor = false;

				if (etSearch.getText().equals("")) {
					searchText = "";

				} else {
					searchText = etSearch.getText().toString();
				}

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					// An empty query only shows a hint toast; a missing shop id shows a different
					// toast but still counts as handled.
					if (searchText.equals("")) {

						Toast.makeText(getApplicationContext(),
								R.string.serchElement, Toast.LENGTH_SHORT)
								.show();
					} else {
						if (shopid == null) {
							Toast.makeText(getApplicationContext(),
									R.string.lackShopId, Toast.LENGTH_SHORT)
									.show();
						} else {

							Intent intent = new Intent(getApplicationContext(),
									IndexSerchActivity.class);

							// Same extra keys as Search() uses, serchText and shop_id, so both
							// entry points open the search screen alike.
							intent.putExtra("serchText", searchText);
							intent.putExtra("shop_id", shopid);
							startActivity(intent);

						}
						onEntor = true;
					}
				}

				return onEntor;
			}
		});
	}

	/**
	 * Sizes the header from the screen width alone, so it keeps its proportions on any device; a
	 * 1080 px wide screen is traced below.
	 */
	private void adapterSreen() {
		// frame 是头部大图
		// imgv_bg 是大图
		// linearLayout3 是加收藏按钮

		int screenWidth = DeviceUtil.getScreenWidth(mcontext);

		// Header image height is width / 1.78; 1080 gives 606 after truncation.
		int height = (int) (DeviceUtil.getScreenWidth(mcontext) / 1.78);

		LinearLayout.LayoutParams parama = (LinearLayout.LayoutParams) frame
				.getLayoutParams();

		// The frame is 606 / 0.85 = 712 px for that width, so it extends 106 px below the
		// background image.
		parama.height = (int) (height / 0.85);

		frame.setLayoutParams(parama);

		FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) imgvBg
				.getLayoutParams();

		params.height = height;

		imgvBg.setLayoutParams(params);

		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) imgvDetail
				.getLayoutParams();

		// The logo is square, 1080 / 4.3 = 251 px, with a left margin of 1080 / 25 = 43 px.
		params2.height = (int) (screenWidth / 4.3);
		params2.width = (int) (screenWidth / 4.3);

		params2.setMargins(screenWidth / 25, 0, 0, 0);

		imgvDetail.setLayoutParams(params2);

		FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) linearLayout3
				.getLayoutParams();

		// The collect row starts 606 / 1.35 = 448 px from the frame top, so it overlaps the lower
		// part of the background image.
		params3.setMargins(0, (int) (height / 1.35), 0, 0);

		linearLayout3.setLayoutParams(params3);

	}

	/**
	 * Lays the featured goods out as one row: one column per item, each 100 dp wide, with 104 dp
	 * per item in the total width so the strip is wider than the screen and scrolls. For 5 items
	 * at density 3 the grid is 5 * 104 * 3 = 1560 px with 300 px columns. Needs listBest set
	 * first.
	 */
	private void setGridView() {
		int size = listBest.size();

		int length = 100;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;

		int gridviewWidth = (int) (size * (length + 4) * density);
		int itemWidth = (int) (length * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		chrecylerview.setLayoutParams(params); // 设置GridView的布局参数
		chrecylerview.setColumnWidth(itemWidth); // 设置列表项宽
		chrecylerview.setHorizontalSpacing(3); // 设置列表项水平间距
		// No stretching keeps every column at exactly itemWidth instead of spreading them over the
		// grid width.
		chrecylerview.setStretchMode(GridView.NO_STRETCH);
		chrecylerview.setNumColumns(size); // 设置列数量=列表集合数

		bgAdapter = new BestGoodAdapter(this);
		chrecylerview.setAdapter(bgAdapter);
	}

	/**
	 * Only pull-up is handled: it advances pageIndex and loads that page, which loadList appends;
	 * pull-down does nothing.
	 */
	private void initSearchReuslts() {
		pull_listview.setMode(PullToRefreshBase.Mode.DISABLED);
		pull_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pageIndex = pageIndex + 1;
						loadList();
					}
				});
	}

	/**
	 * Fetches page pageIndex of the shop's goods into listAdapter: page 1 replaces the rows, later
	 * pages append. The category parameter is added only when typeId is non-empty, so the all
	 * entry lists every category. Uses id, so it relies on loadDatas having copied shopid.
	 */
	private void loadList() {
		HttpUtils http = new HttpUtils();
		StringBuilder sb = new StringBuilder();
		StringBuilder values = new StringBuilder();

		sb.append("/1.0/goods/hotGoodsList");
		values.append("shop_id=" + id + "&pagesize=" + pageSize + "&page="
				+ pageIndex + "&community_id=" + communityId + "&type=" + type);

		if (!typeId.equals("")) {
			values.append("&shop_goods_category_id=" + typeId);
		}

		String url = webApi.getParamById(sb.toString(), values.toString());

		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The refresh indicator is ended first, whatever the body turns out to hold.
				pull_listview.onRefreshComplete();

				try {

					String result = responseInfo.result.toString();

					// A body of exactly [] is skipped as a whole, leaving the rows and pull mode
					// as they were.
					if (!result.equals("[]")) {

						JSONObject jsonObject = new JSONObject(result);
						JSONArray jsonArray = new JSONArray();
						String total = jsonObject.getString("total");
						jsonArray = jsonObject.optJSONArray("goods");

						// total is the server's count of all goods for this query, used below to
						// decide whether more pages exist.
						int count = StringUtil.toInt(total);

						ArrayList<GoodModel> list = new ArrayList<GoodModel>();

						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								GoodModel model = new GoodModel();

								model.setDatas(jsonArray.getJSONObject(i));

								list.add(model);
							}
						}

						// On page 1 an empty result still replaces the rows, so switching to an
						// empty category clears the previous category's goods.
						if (pageIndex == 1) {
							if (list.size() > 0) {
								listAdapter.changeDatas(list);
							} else {
								list.clear();
								listAdapter.changeDatas(list);
								Toast.makeText(getApplicationContext(), "亲，没有数据哦！",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							listAdapter.addDatas(list);
						}

						// Pull-up stays on while fewer rows are shown than total; with total 23
						// and pageSize 10, pages 1 and 2 leave 10 and 20 rows and keep it on, and
						// page 3 reaches 23 and turns it off.
						if (listAdapter.getCount() < count) {
							pull_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

						} else {
							pull_listview.setMode(PullToRefreshBase.Mode.DISABLED);
						}

					}
				} catch (JSONException e) {
					// A malformed body shows the parser's message; rows and pull mode are left
					// untouched.
					Toast.makeText(getApplicationContext(),
							e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
					return;
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Ends the refresh indicator on failure too, so the pull-up spinner does not stay
				// visible; pageIndex has already been advanced.
				pull_listview.onRefreshComplete();
				LogUtil.e(TAG, msg);
				Toast.makeText(SellerInfoActivity.this,
						getResources().getString(R.string.fail),
						Toast.LENGTH_SHORT).show();
				return;
			}
		});
	}

	/**
	 * Fetches the shop; on result code 0 it fills the header, starts notice rotation, shows or
	 * hides the featured strip, creates listAdapter and loads goods page 1. With no shop id it
	 * only shows a toast and sends nothing. Other codes show the server's resultMessage, and
	 * exceptions in the handler are only logged.
	 */
	private void loadDatas() {

		if (shopid != null && shopid.length() > 0) {
			id = shopid;

		}

		else {
			Toast.makeText(getApplicationContext(), "店铺ID为空", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		HttpUtils http = new HttpUtils();

		StringBuilder value = new StringBuilder();

		String path = "/1.0/shop/" + id;

		// pagesize is fixed at 10 for this request, independent of the pageSize field.
		value.append("pagesize=10");
		value.append("&community_id=" + communityId);

		String url = webApi.getParamById("" + path, value.toString());

		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// Checked because the dialog is shown in onStart and may already be gone.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				try {

					String result = responseInfo.result;

					JSONObject obj = new JSONObject(result);

					JSONObject objResult = obj.optJSONObject("result");
					// A response without a result object makes this throw, which the catch at the
					// end only logs.
					String code = objResult.optString("resultCode");

					if (code.equals("0")) {

						sellerModel = new SellerModel();

						sellerModel.setDatas(obj.optJSONObject("obj"));

						if (sellerModel != null) {

							if (sellerModel.getLat().equals("null")) {
								lat = "";
							} else {
								lat = sellerModel.getLat();
							}
							if (sellerModel.getLng().equals("null")) {
								lng = "";
							} else {
								lng = sellerModel.getLng();
							}

							Glide.with(mcontext)
									.load(sellerModel.getDetailImgUrl())
									.into(imgvBg);

							Glide.with(mcontext)
									.load(sellerModel.getLogoImgUrl())
									.into(imgvDetail);

							tvRestaurantname.setText(sellerModel.getShopName());

							String shopdesc = sellerModel.getDesc();

							// The description stays as the layout has it when empty or the literal
							// text null.
							if (StringUtil.isEmpty(shopdesc)
									|| shopdesc.equals("null")) {

							} else {
								tvDesignation.setText(sellerModel.getDesc());
							}

							tvAddress.setText(sellerModel.getAddress());
							tvPhone.setText(sellerModel.getTel());

							// SHOP_OPEN is "0"; any other state, including an unexpected one,
							// shows the closed label and background.
							if (sellerModel.getState().equals(SHOP_OPEN)) {

								tvShopstatus.setText(R.string.onOpen);
								tvShopstatus
										.setBackgroundResource(R.drawable.corner_restaurantstatus_open_bg);

							} else {
								tvShopstatus.setText(R.string.onClose);
								tvShopstatus
										.setBackgroundResource(R.drawable.corner_restaurantstatus_close_bg);

							}

							// "1" means the current user has already collected this shop.
							if (sellerModel.getIs_collect_shop().equals("1")) {

								btnCollectSeller.setText("取消收藏");

							} else {

								btnCollectSeller.setText("收藏");

							}

							mNotices = sellerModel.getNotice();

							// The rating is set only when a score is present, parsed with
							// StringUtil.toFloat.
							if (sellerModel.getScore() != null) {
								float flascore = StringUtil.toFloat(sellerModel
										.getScore());
								rbSellerranking.setRating(flascore);
							}

							if (mNotices == null || mNotices.size() == 0) {

								rlvSellerNotice.setVisibility(View.GONE);
							} else {

								rlvSellerNotice.setVisibility(View.VISIBLE);

								// Only non-empty titles are rotated, so mSellerNotices can be
								// shorter than mNotices; mTitledNotices keeps their notices.
								for (SellerNotice notice : mNotices) {

									String title = notice.getTitle();
									if (title != null && !title.equals("")) {
										mSellerNotices.add(title);
										mTitledNotices.add(notice);
									}

								}

								// Starts the notice rotation after 250 ms when a title is left;
								// onResume may also post it.
								if (mSellerNotices.size() > 0) {
									// The first title is shown at once, and runnable later
									// advances from index 0.
									atvSellerNotices.setText(mSellerNotices.get(0));
									handler.postDelayed(runnable, 250);
								}

							}

							// Featured goods: when some exist, the grid is laid out first and then
							// filled; otherwise both the grid and its scroll view are hidden.
							listBest = sellerModel.getBestGoods();

							if (listBest.size() > 0) {
								horizontalScrollView.setVisibility(View.VISIBLE);
								setGridView();
								bgAdapter.changeDatas(listBest);
							}

							else {
								chrecylerview.setVisibility(View.GONE);
								horizontalScrollView.setVisibility(View.GONE);
							}

							// Set before loadList because loadList sends it as the type parameter.
							type = sellerModel.getType();

							listAdapter = new Adapter(mcontext);

							pull_listview.setAdapter(listAdapter);

							btnGoodType.setVisibility(View.VISIBLE);

							// First goods page; pageIndex is still 1 here, so it replaces the
							// empty adapter's rows.
							loadList();

						}
					} else {

						String resultMessage = objResult
								.optString("resultMessage");

						ToastUtils.showShort(mcontext, resultMessage);

					}

				} catch (Exception e) {
					LogUtil.e("TAG", e.getMessage());
				}

			}

			@Override
			public void onStart() {
				// The dialog is shown when the request starts and dismissed in both outcomes.
				dialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {

				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				LogUtil.e(TAG, msg);
				Toast.makeText(SellerInfoActivity.this, "请求出错了",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Posts the shop id to the collect endpoint, which acts as a toggle: error code 1 means the
	 * shop is now collected and 3 means it was removed, and the button label follows. Other codes
	 * change nothing. Nothing is sent when shopid is null.
	 */
	private void collecSeller() {

		if (shopid != null) {

			HttpUtils http = new HttpUtils();

			RequestParams params = new RequestParams();

			params.addBodyParameter("shop_id", shopid);

			String url = webApi.postParam("/1.0/customerCollectShops");

			// Shown before sending and dismissed in both callbacks, since this request has an
			// empty onStart.
			dialog.show();

			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dialog.dismiss();

							// If the body is not valid JSON, message keeps whatever state its
							// constructor gave it and the code checks below run on that.
							ErrorMessage message = new ErrorMessage();

							try {
								JSONObject value = new JSONObject(
										responseInfo.result.toString());
								message.setDatas(value);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							if (message.getErrorCode().equals("1")) {
								btnCollectSeller.setText("取消收藏");

								ToastUtils.showShort(mcontext,
										R.string.sellercollectsuccess);

							}

							if (message.getErrorCode().equals("3")) {
								btnCollectSeller.setText("收藏");

								ToastUtils.showShort(mcontext,
										R.string.sellercollectcancel);
							}
						}

						@Override
						public void onStart() {

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dialog.dismiss();
							Toast.makeText(SellerInfoActivity.this, "请求出错了",
									Toast.LENGTH_SHORT).show();
						}
					});

		}

	}

	/**
	 * Button path to the same search flow as the keyboard action: an empty query or a missing shop
	 * id shows a toast, otherwise IndexSerchActivity opens.
	 */
	private void Search() {

		if (sellerModel == null) {

			ToastUtils.showShort(mcontext, "暂无该商家");

		}

		if (etSearch.getText().equals("")) {
			searchText = "";

		} else {
			searchText = etSearch.getText().toString();
		}

		if (searchText.equals("")) {

			Toast.makeText(getApplicationContext(), R.string.serchElement,
					Toast.LENGTH_SHORT).show();
		} else {
			if (shopid == null) {
				Toast.makeText(getApplicationContext(), R.string.lackShopId,
						Toast.LENGTH_SHORT).show();
			} else {

				Intent intent = new Intent(getApplicationContext(),
						IndexSerchActivity.class);

				intent.putExtra("serchText", searchText);
				intent.putExtra("shop_id", shopid);
				startActivity(intent);

			}
		}

		return;
	}

	/**
	 * Fetches the shop's goods categories and shows them in a new SelectPopWindow anchored at
	 * btnGoodType. A first entry with an empty id is added for all goods, and both lists are
	 * rebuilt together so entry i of listType names entry i of listTypeInfo.
	 */
	private void getType() {

		HttpUtils http = new HttpUtils();

		String url = webApi.getParamById("/1.0/shopGoodsCategory", "shop_id="
				+ shopid);

		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();

				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				String value = responseInfo.result.toString();
				try {
					JSONObject all = new JSONObject(value);
					JSONObject result = all.optJSONObject("result");

					ResultModel resultModel = new ResultModel();

					resultModel.setDatas(result);

					if (resultModel.getResultCode().equals("0")) {
						JSONArray arrayList = all.optJSONArray("list");

						// Without a list array no popup is built, so popWindow stays null and the
						// next tap fetches again.
						if (arrayList != null) {
							listType = new ArrayList<String>();
							listTypeInfo = new ArrayList<GoodTypeModel>();

							GoodTypeModel models = new GoodTypeModel();

							models.setId("");
							models.setName("全部");

							listTypeInfo.add(models);
							listType.add("全部");

							for (int i = 0; i < arrayList.length(); i++) {
								if (arrayList.getJSONObject(i) != null) {
									GoodTypeModel model = new GoodTypeModel();

									model.setDatas(arrayList.getJSONObject(i));

									listTypeInfo.add(model);
									listType.add(model.getName());
								}

							}

							popWindow = new SelectPopWindow(SellerInfoActivity.this, listType);

							popWindow.showAtLocation(btnGoodType,
									Gravity.BOTTOM, 0, 0);

						} else {
							Toast.makeText(getApplicationContext(),
									"亲，没有分类信息哦！", Toast.LENGTH_SHORT).show();

						}
					} else {

						Toast.makeText(getApplicationContext(),
								resultModel.getResultMessage(),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					LogUtil.e("JSONException", e.getMessage());
				}

			}
		});

	}

	/**
	 * Dispatches every registered tap by comparing the view with the bound fields.
	 */
	@Override
	public void onMyClick(View v) {
		if (v == imbtnLeft) {
			finish();
		} else if (v == btnCollectSeller) {

			// Collecting needs a logged-in user; CheckUtil.CheckLogin's result decides whether the
			// request is sent.
			if (CheckUtil.CheckLogin(mcontext, "请先登录")) {
				collecSeller();
			}

		} else if (v == tvRestaurantname) {

			// The detail screen receives the shop id under the key shopid.
			Intent intent = new Intent(this, SellerDetailActivity.class);
			intent.putExtra("shopid", shopid);
			startActivity(intent);

		} else if (v == btnSearch) {

			Search();

		} else if (v == tvAddress) {
			// The map opens only when an address is shown, with the address text and the
			// coordinates parsed from lat and lng.
			if (tvAddress.getText().length() > 0) {

				Intent intent = new Intent(this, NewGaoDeMapActivity.class);
				intent.putExtra("city", "广州市");
				intent.putExtra("address", tvAddress.getText());
				intent.putExtra("latitude", StringUtil.toDouble(lat));
				intent.putExtra("longitude", StringUtil.toDouble(lng));
				startActivity(intent);
			}

		} else if (v == tvPhone) {

			// ACTION_DIAL opens the dialer with the number filled in and does not place the call
			// itself.
			if (tvPhone.getText().length() > 0) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + tvPhone.getText()));
				startActivity(intent);
			}

		} else if (v == tvRedPacket || v == tvCoupon) {

			// Red packet and coupon share one screen; the SELLER_PREFER_WAY extra tells it which
			// of the two to show.
			Intent intent = new Intent(this, SellerPreferentialWayActivity.class);
			intent.putExtra(SELLER_PREFER_WAY, v == tvRedPacket ? SellerPreferentialWayActivity.SELLER_REDPACKET
					: SellerPreferentialWayActivity.SELLER_COUPON);
			intent.putExtra(SHOP_ID, shopid);
			startActivity(intent);

		} else if (v == atvSellerNotices) {

			showSellerNotice();
		}

		else if (v == btnGoodType) {

			// First tap fetches categories and builds the popup; later taps reuse it.
			if (popWindow == null) {
				getType();
			}

			else {
				popWindow.showAtLocation(btnGoodType, Gravity.BOTTOM, 0, 0);
			}

		}

		else if (v == etSearch) {
			// Only the first tap does this: it forces the soft keyboard up and makes the field
			// focusable, after which taps fall through to normal editing.
			if (!etSearch.isFocusable()) {
				InputMethodManager imm = (InputMethodManager) mcontext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(etSearch, InputMethodManager.SHOW_FORCED);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);

				etSearch.setFocusable(true);
				etSearch.setFocusableInTouchMode(true);
				etSearch.requestFocus();

			}

		}

	}

	/**
	 * Shows an alert about not being logged in; its confirm button opens LoginActivity.
	 */
	public void switchLogin() {

		CustomAlertView.showAlertView(this,
				getResources().getString(R.string.tip_messgae),
				getResources().getString(R.string.unlogin),
				getResources().getString(R.string.sure_msg),
				new CustomAlertView.OnAlertViewClickListener() {

					@Override
					public void OnAlertViewClick() {
						Intent intent = new Intent(SellerInfoActivity.this,
								LoginActivity.class);
						startActivity(intent);

					}

				},

				null, null, true);
	}

	/**
	 * 查看商家公告
	 */
	private void showSellerNotice() {
		// With no titled notice shown, an empty id is sent. Type "2" is passed to HomeAdvertActivity
		// together with the notice id.
		String noticeid = "";
		// The bounds check keeps the id lookup within mTitledNotices when no titles exist or the
		// index runs past them.
		if (sNoticePosition < mTitledNotices.size()) {
			SellerNotice notice = mTitledNotices.get(sNoticePosition);

			noticeid = notice.getId();
		}

		Intent sellerNotice = new Intent(this, HomeAdvertActivity.class);
		sellerNotice.putExtra("noticeid", noticeid);
		sellerNotice.putExtra("type", "2");
		startActivity(sellerNotice);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts rotation when the screen comes back, after onPause removed it.
		startRunSellerNotice();

	}

	/**
	 * 开始轮播商家公告
	 */
	private void startRunSellerNotice() {
		// Resets to index 0 and posts runnable only when titles exist; before the shop loads
		// mSellerNotices is empty, so nothing is posted and loadDatas posts it instead.
		sNoticePosition = 0;
		if (handler != null && mSellerNotices.size() > 0) {
			handler.postDelayed(runnable, 250);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops rotation while the screen is hidden, so runnable does not touch the view in the
		// background.
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending post so runnable does not run after the activity is gone.
		handler.removeCallbacks(runnable);
	}

	/**
	 * Binds goods rows from loadList's GoodModel items; each row shows name, price, sales count,
	 * image and rating and opens the goods detail screen on tap.
	 */
	private class Adapter extends CommonListAdapter {

		private Context context;

		private LayoutInflater layoutInflater;

		public Adapter(Context context) {
			this.context = context;

			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is reused only when it already carries a ViewHolder tag; otherwise a new row
			// is inflated and tagged.
			if (convertView == null || convertView.getTag() == null) {

				convertView = layoutInflater.inflate(R.layout.item_sellergood,
						parent, false);

				viewHolder = new ViewHolder();

				viewHolder.tvGoodsname = (TextView) convertView
						.findViewById(R.id.tv_Goodsname);

				viewHolder.tvGoodsPrice = (TextView) convertView
						.findViewById(R.id.tv_GoodsPrice);

				viewHolder.tvSale = (TextView) convertView
						.findViewById(R.id.tv_sale);

				viewHolder.ivGoodsPicpath = (ImageView) convertView
						.findViewById(R.id.iv_GoodsPicpath);

				viewHolder.rbSellerranking = (RatingBar) convertView
						.findViewById(R.id.rb_Sellerranking);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			GoodModel model = (GoodModel) list.get(position);

			if (model.getName() != null) {
				viewHolder.tvGoodsname.setText(model.getName());
			}

			// The price text is the money unit string followed by the customer price.
			if (model.getShop_price() != null) {
				viewHolder.tvGoodsPrice.setText(new StringBuilder(context
						.getResources().getString(R.string.money_unit)).append(
						model.getCustomer_price()).toString());
			}

			if (model.getSales() != null) {
				viewHolder.tvSale.setText("总销" + model.getSales() + "笔");
			}

			Glide.with(SellerInfoActivity.this).load(model.getGoodImgUrl())
					.into(viewHolder.ivGoodsPicpath);

			if (model.getScore() != null) {
				float flascore = StringUtil.toFloat(model.getScore());
				viewHolder.rbSellerranking.setRating(flascore);
			}

			// A new listener per bind carries this row's model, so a recycled row opens the goods
			// it now shows.
			convertView.setOnClickListener(new IListener(context, model));

			return convertView;
		}

		/**
		 * Opens GoodDetailActivity with the bound goods id under the key goodid.
		 */
		class IListener implements View.OnClickListener {

			private Context context;

			GoodModel model;

			public IListener(Context context, GoodModel model) {
				this.context = context;
				this.model = model;
			}

			@Override
			public void onClick(View v) {

				LogUtil.e(TAG, "goodid:" + model.getId());

				Intent intent = new Intent(context, GoodDetailActivity.class);
				intent.putExtra("goodid", model.getId());
				startActivity(intent);

			}

		}

		class ViewHolder {
			/** 商品名称 */
			TextView tvGoodsname;

			/** 商品图片路径 */
			ImageView ivGoodsPicpath;

			/** 商品价格 */
			TextView tvGoodsPrice;

			/** 评分 */
			RatingBar rbSellerranking;

			/** 销售份数 */
			TextView tvSale;
		}
	}

	/**
	 * Binds the featured goods strip: a name and image per cell, opening the goods detail screen
	 * on tap.
	 */
	private class BestGoodAdapter extends CommonListAdapter {
		private Context context;

		private LayoutInflater layoutInflater;

		public BestGoodAdapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);

		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null || convertView.getTag() == null) {

				convertView = layoutInflater.inflate(R.layout.item_best_good,
						parent, false);

				viewHolder = new ViewHolder();

				viewHolder.tv = (TextView) convertView
						.findViewById(R.id.tv_name);

				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.imgv_bg);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            BestGoodsModel model = (BestGoodsModel) list.get(position);

			if (model.getName() != null) {
				viewHolder.tv.setText("" + model.getName());
            }

            Glide.with(SellerInfoActivity.this).load(model.getGoodImgUrl())
					.into(viewHolder.image);

			// A new listener per bind ties the tap to this cell's current model.
			convertView.setOnClickListener(new IListener(context, model));

			return convertView;
		}

		class IListener implements View.OnClickListener {

			private Context context;

			BestGoodsModel model;

			public IListener(Context context, BestGoodsModel model) {
				this.context = context;
				this.model = model;
			}

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, GoodDetailActivity.class);
				intent.putExtra("goodid", model.getId());
				startActivity(intent);

			}

		}

		class ViewHolder {
			TextView tv;

			ImageView image;
		}

	}

	/**
	 * Full-screen popup over a dimmed backdrop listing category names; the cancel button dismisses
	 * it, and choosing a row sets typeId, resets to page 1, reloads the goods and dismisses.
	 */
	class SelectPopWindow extends PopupWindow {

		private View view = null;

		private Context mContext = null;

		private ListView listView = null;

		private Button btnCancel = null;

		private LinearLayout poplayout = null;

		private SimpleAdapter adapter;

		public SelectPopWindow(Context context, ArrayList<String> list) {
			super(context);
			mContext = context;
			// Each row maps its info value into the text view of item_good_type, matching the key
			// getData uses.
			adapter = new SimpleAdapter(mContext, getData(list), R.layout.item_good_type, new String[]{
				    "info"},new int[]{R.id.text});
			view = LayoutInflater.from(mContext).inflate(
					R.layout.select_popwindow_good_type, null);
			this.setContentView(view);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// Focusable so the popup takes touches and the back key, and outside touches dismiss
			// it together with the background set below.
			this.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			this.setBackgroundDrawable(dw);
			this.setAnimationStyle(R.style.AnimBottom);
			this.setOutsideTouchable(true);

			poplayout = (LinearLayout) view.findViewById(R.id.pop_layout);

			listView = (ListView) view.findViewById(R.id.listView);

			btnCancel = (Button) view.findViewById(R.id.btnCancel);

			listView.setAdapter(adapter);

			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Position indexes listTypeInfo directly, relying on both lists being built in
					// the same order in getType.
					if (position < listTypeInfo.size()) {

						// pageIndex goes back to 1 so loadList replaces the rows instead of
						// appending to the previous category's.
						pageIndex = 1;
						typeId = listTypeInfo.get(position).getId();

						loadList();

						dismiss();
					}

				}
			});

		}
	}
	
	/**
	 * Wraps each category name in a one-entry map under the key info, the shape SimpleAdapter
	 * needs.
	 */
	private List<Map<String, Object>> getData(ArrayList<String> listString) {

		 List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		 for (int i = 0; i < listString.size(); i++) {

		 Map<String, Object> map = new HashMap<String, Object>();
		 map.put("info", listString.get(i));
		 list.add(map);
		
		 }
		 return list;

	}

	/**
	 * Advances the notice title every 250 * 20 = 5000 ms, wrapping at the end. With three titles
	 * and position 0 it shows 1, then 2, then wraps through -1 to 0, and so on. With a single
	 * title it sets index 0 once and stops.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			atvSellerNotices.next();

			Log.i("公告在轮播中", "sNoticePosition=" + sNoticePosition);

			// At the last title the index goes to -1 so the increment below lands on 0.
			if (sNoticePosition >= mSellerNotices.size() - 1) {
				sNoticePosition = -1;
			}

			sNoticePosition = sNoticePosition + 1;

			atvSellerNotices.setText(mSellerNotices.get(sNoticePosition));

			// Reposts only with two or more titles; one title needs no rotation.
			if (mSellerNotices.size() > 1) {
				handler.postDelayed(this, 250 * 20);
			}

		}
	};

}
