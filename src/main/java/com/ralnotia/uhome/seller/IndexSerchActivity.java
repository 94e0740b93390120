/*
 * Shows paged search results for goods, optionally limited to one shop. onCreate builds the views,
 * sends the request for page 1, and then sets a footer listener that moves indexPage forward and
 * calls loadDatas again. loadDatas posts the search text, shop id, page and page size. Its
 * callback either replaces the adapter's rows (page 1) or appends to them (later pages), then uses
 * the reported total to decide whether the footer offers more. The inner adapter binds each Good
 * to a row, and tapping a row opens the goods detail screen with that good's id.
 */
package com.ralnotia.uhome.seller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.RefreshListView;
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
import com.ralnotia.uhome.main.goods.GoodDetailActivity;
import com.ralnotia.uhome.main.goods.model.Good;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 *
 */
public class IndexSerchActivity extends CommonActivity implements View.OnClickListener {

	private final static String TAG = "IndexSerchActivity";

	private ImageButton ibtnLeft = null;

	private TextView tvTitle = null;
	private RefreshListView listView = null;

	private String state = "";

	private SerchGoodListsAdapter adapter = null;
	/**
	 * One-based page number sent with each request. The footer increments it, and a failed request
	 * for a later page steps it back.
	 */
	private int indexPage = 1;
	/**
	 * Sent as "pagesize" and also used in the callback to work out the page count and detect a
	 * short last page.
	 */
	private int pageSize = 10;
	private Intent intent = null;
	private String searchText = "";
	private String shopId = "";

	private URLWebApi webApi;

	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serch);
		initViews();
		initEvents();
		loadDatas();
		// The footer listener is set after the first request is sent, so only page 2 onward comes
		// from footer taps.
		initSearchReuslts();
	}

	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
	}

	private void initSearchReuslts() {

		listView.setFooterClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Incremented before loadDatas so that the request asks for the next page;
				// onFailure undoes this if the request fails.
				indexPage++;
				loadDatas();
			}
		});

	}

	private void initViews() {
		webApi = new URLWebApi(this);
		intent = this.getIntent();
		loadingDialog = Tool.createLoadingDialog(this, "加载数据中...");

		ibtnLeft = (ImageButton) this.findViewById(R.id.ibtn_left);

		tvTitle = (TextView) this.findViewById(R.id.tv_top_title);

		tvTitle.setText("搜索结果");

		listView = (RefreshListView) this.findViewById(R.id.list_view);
		adapter = new SerchGoodListsAdapter(this);
		listView.setAdapter(adapter);

	}

	private void loadDatas() {

		// Only later pages switch the footer to its loading state; the loading dialog is shown for
		// every request in onStart.
		if (indexPage != 1) {
			listView.showFooterLoading();
		}
		
		// Both extras are read again on every call, so later pages reuse the same search text and
		// shop id. An empty extra leaves the field at its previous value, which starts as "".
		if (intent.getStringExtra("serchText").length() > 0) {
			searchText = intent.getStringExtra("serchText");
		}

		if (intent.getStringExtra("shop_id").length() > 0) {
			shopId = intent.getStringExtra("shop_id");
		}
		HttpUtils http = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addBodyParameter("page", indexPage + "");
		params.addBodyParameter("pagesize", pageSize + "");
		params.addBodyParameter("searchText", searchText);
		// Both "00" and an empty id leave shop_id out of the request body entirely.
		if (!shopId.equals("00") && !shopId.equals("")) {
			params.addBodyParameter("shop_id", shopId);
		}

		String url = webApi.postParam(new StringBuilder()
				.append("/1.0/goods/searchGoodsByShop").toString());

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result.toString();
							JSONObject js = new JSONObject(result);
							// optInt yields 0 when "total" is absent, which leads to the "nothing
							// found" toast instead of touching the list.
							int total = js.optInt("total");
							if (total > 0) {
								JSONArray array = js.optJSONArray("goods");
								ArrayList<Good> goods = new ArrayList<Good>();
								if (array != null) {
									for (int i = 0; i < array.length(); i++) {
										Good model = new Good();
										model.setDatas(array.getJSONObject(i));
										goods.add(model);
									}
								}
								// Ceiling division: a total of 23 with pageSize 10 gives 23 / 10 +
								// 1 = 3 pages, while a total of 20 gives exactly 2.
								int pageCount = 0;
								if (total % pageSize == 0) {
									pageCount = total / pageSize;
								} else {
									pageCount = total / pageSize + 1;
								}
								// On page 1 an empty result leaves the adapter's existing rows in
								// place rather than clearing them.
								if (indexPage == 1) {
									if (goods.size() > 0) {
										adapter.changeDatas(goods);
									}
								} else {
									adapter.addDatas(goods);
								}
								// The list is marked over on a short page or on the last page.
								// With a total of 23, page 3 returns 3 goods, which is less than
								// 10, so the footer is hidden.
								if (goods.size() < pageSize
										|| indexPage == pageCount) {
									listView.setOver(true);
									listView.hiddenFooter();
								} else {
									listView.showFooterMore();
									listView.setOver(false);
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"搜索不到相应的内容", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(),
									e.getLocalizedMessage(),
									Toast.LENGTH_SHORT).show();
						}
						// Reached after both a parsed response and a JSONException, so the dialog
						// closes on either path.
						loadingDialog.dismiss();

					}

					@Override
					public void onStart() {
						loadingDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.e(TAG, msg);
						// A later page that failed is asked for again by the next tap on the footer.
						if (indexPage > 1) {
							indexPage--;
							listView.showFooterMore();
						}
						Toast.makeText(IndexSerchActivity.this, "请求出错了",
								Toast.LENGTH_SHORT).show();
						loadingDialog.dismiss();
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

	/**
	 * Declared as an inner class so it can use IndexSerchActivity.this for Glide and for
	 * startActivity. Rows come from the inherited list, which is filled by changeDatas and
	 * addDatas.
	 */
	public class SerchGoodListsAdapter extends CommonListAdapter {

		private LayoutInflater layoutInflater;
		private Context context;

		public SerchGoodListsAdapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			// A recycled view without a holder tag is treated like a new one and inflated again.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.sellergood_item, parent,
						false);

				holder.tvSellerName = (TextView) convertView
						.findViewById(R.id.tv_SellerName);
				holder.tvGoodsname = (TextView) convertView
						.findViewById(R.id.tv_Goodsname);
				holder.tvGoodsPrice = (TextView) convertView
						.findViewById(R.id.tv_GoodsPrice);
				holder.ivGoodsPicpath = (ImageView) convertView
						.findViewById(R.id.iv_GoodsPicpath);
				holder.rbSellerranking = (RatingBar) convertView
						.findViewById(R.id.rb_Sellerranking);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Good info = (Good) list.get(position);

			Glide.with(IndexSerchActivity.this).load(info.getGoodImgUrl())
					.into(holder.ivGoodsPicpath);

			// A listener that does nothing is attached on every bind.
			holder.rbSellerranking
					.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
						public void onRatingChanged(RatingBar ratingBar,
								float rating, boolean fromUser) {
						}
					});

			if (info.getName() != null) {
				holder.tvGoodsname.setText(info.getName());
			}
			// Price text is the money_unit string followed by customer_price, and it is written
			// under the same name check as the goods name.
			if (info.getName() != null) {
				holder.tvGoodsPrice.setText(context.getResources().getString(
						R.string.money_unit)
						+ info.getCustomer_price());
			}
			if (info.getScore() != null) {
				float score = StringUtil.toFloat(info.getScore());
				holder.rbSellerranking.setRating(score);
			}
			if (info.getShopName() != null) {
				holder.tvSellerName.setText(info.getShopName());
			}

			// A new listener is created on each bind so that it carries the Good now shown in this
			// row.
			convertView.setOnClickListener(new IListener(context, info));

			return convertView;

		}

		/**
		 * Opens GoodDetailActivity, passing the bound Good's id as the "goodid" extra.
		 */
		class IListener implements View.OnClickListener {
			private Context context;
			Good model;

			public IListener(Context context, Good model) {
				this.context = context;
				this.model = model;
			}

			@Override
			public void onClick(View v) {

				LogUtil.e(TAG, "goodid:" + model.getId());
				Intent intent = new Intent(IndexSerchActivity.this,
						GoodDetailActivity.class);
				intent.putExtra("goodid", model.getId());
				startActivity(intent);

			}
		}

		class ViewHolder {
			TextView tvSellerName;
			TextView tvGoodsname;
			TextView tvGoodsPrice;
			ImageView ivGoodsPicpath;
			RatingBar rbSellerranking;
		}

	}

}
