/*
 * Shows nearby shops in a fragment: a left list of shop categories, a pull-to-refresh list of
 * shops, and three popup buttons that pick the sort order. Categories and shops come from two
 * separate GET requests, whose handlers are kept in httphandler2 and httphandler1. Each new
 * request cancels an unfinished one of the same kind. The selected category, sort code and page
 * number live in shared fields, and every filter change clears the shop adapter, resets the page
 * to 1 and reloads. A footer click advances pageno, while currpage remembers the last page that
 * loaded so a failed request can roll back.
 */
package com.ralnotia.uhome.main.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.frame.components.RefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.components.PopupButton;
import com.ralnotia.uhome.main.goods.adapter.CategorysAdapter;
import com.ralnotia.uhome.main.goods.adapter.CommerialClassifyContentAdapter;
import com.ralnotia.uhome.main.goods.model.Category;
import com.ralnotia.uhome.main.goods.model.Commercialtenant;
import com.ralnotia.uhome.main.goods.model.PopbtnContent;
import com.ralnotia.uhome.seller.SellerInfoActivity;
import com.ralnotia.uhome.util.ApplicationSetting;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArroundSellerFragment extends Fragment {
	private View rootView;
	private Context mContext;
	private URLWebApi webApi;
	// 控件
	private TextView isempty;
	private RefreshListView lvCommerialtanantcontent;// 商家内容
	private ListView lvCommerialtananttype;// 商家分类
	private PopupButton btnRank, btnSales, btnPrice;
	private CommerialClassifyContentAdapter mCommerialContentadapter;
	private CategorysAdapter category_adapter;
	// 数据源
	private ArrayList<Category> categorys = new ArrayList<Category>();// 分类数据
	private ArrayList<Commercialtenant> shop_datas = new ArrayList<Commercialtenant>();// 商家数据
	// 当前状态
	private String sort = "6";// 排序方式
	/**
	 * Starts at "0", the id of the "全部" entry that initViews places first in the category list.
	 */
	private String selectCategoryid = "0";// 分类
	/**
	 * Page to request next; 1 means the shop list is replaced rather than appended to.
	 */
	private int pageno = 1;// 页码
	/**
	 * Last page that loaded successfully; onFailure copies it back into pageno.
	 */
	private int currpage = 1;

	private double Latitude;// 纬度
	private double Longitude;// 经度
	/**
	 * Handler of the shop list request, kept so a new load can cancel one still running.
	 */
	private HttpHandler<String> httphandler1;
	/**
	 * Handler of the category request; loadCategory also reads its state to decide whether to
	 * retry.
	 */
	private HttpHandler<String> httphandler2;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// initViews must run first: it sets mContext and finds the buttons and lists that the
		// listener and popup setup below use.
		rootView = inflater.inflate(R.layout.fragment_arround_seller, container, false);
		initViews();
		initEvents();
		showIntellPopupWindow();
		showSalePopupWindow();
		showPricePopupWindow();
		loadCommercialtenantDatas();
		loadCategoryContentDatas(selectCategoryid, sort);

		return rootView;
	}

	private void initEvents() {
		// 商铺展示、下拉刷新、点击加载更多
		lvCommerialtanantcontent
				.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Pull-down refresh always restarts at page 1, which makes the success
						// callback replace the list.
						pageno = 1;
						loadCategoryContentDatas(selectCategoryid, sort);
					}
				});
		lvCommerialtanantcontent.setFooterClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves to the next page, and onFailure restores pageno from currpage if the
				// request fails. E.g. with currpage 2, a click makes pageno 3; a failure sets it
				// back to 2, so the next click asks for page 3 again.
				pageno++;
				loadCategoryContentDatas(selectCategoryid, sort);
			}
		});
		// 选择的大分类
		lvCommerialtananttype.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// A new category invalidates every loaded page, so the adapter is emptied and both
				// counters go back to 1 before the reload.
				category_adapter.setPosition(position);
				pageno = 1;
				currpage = 1;
				mCommerialContentadapter.clearDatas();
				mCommerialContentadapter.notifyDataSetChanged();
				selectCategoryid = ((Category) parent.getAdapter().getItem(position))
						.getId();
				lvCommerialtanantcontent.hiddenFooter();
				loadCategoryContentDatas(selectCategoryid, sort);
			}
		});
		// 点击商铺进入商家详情
		lvCommerialtanantcontent
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						Commercialtenant model = (Commercialtenant) parent
								.getAdapter().getItem(position);
						Intent intent = new Intent(mContext,
								SellerInfoActivity.class);
						// The shop id is the only data handed to the detail screen.
						intent.putExtra("id", model.getId());
						startActivity(intent);
					}
				});

	}

	/**
	 * 切换社区后重置筛选条件并重新加载
	 */
	public void changeCommunity_Reflush() {
		// Resets every filter to its default before reloading both categories and shops for the
		// community id now stored in preferences. Defaults are the single "全部" category, the rank
		// tab highlighted with its first label, and page 1.
		mCommerialContentadapter.clearDatas();
		mCommerialContentadapter.notifyDataSetChanged();
		selectCategoryid = "0";
		categorys.clear();
		categorys.add(0, new Category("0", "全部"));
		category_adapter.setPosition(0);
		category_adapter.changeDatas(categorys);
		setSeclectedTab(0);

		sort = "6";
		btnRank.setText("评价最好");
		pageno = 1;
		currpage = 1;
		// Categories loaded for the new community are appended after the "全部" entry added above.
		loadCommercialtenantDatas();
		loadCategoryContentDatas(selectCategoryid, sort);
	}

	// 显示智能排序popupwindow
	private void showIntellPopupWindow() {
		btnRank.setPopupView(Tool.createCategoryPopupView(mContext,
				new String[]{"评价最好", "最新上架", "离我最近"}, new int[]{
						R.drawable.pull_up}, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Picking the already active entry only closes the popup. Otherwise the rank tab
				// is highlighted, its label is copied from the picked item, and the list reloads
				// from page 1.
				btnRank.hidePopup();
				if (position == 0) {
					if (!sort.equals("6")) {
						setSeclectedTab(0);
						String strname = ((PopbtnContent) (parent
								.getAdapter().getItem(position)))
								.getPopbtntitle();
						btnRank.setText(strname);
						sort = "6";
						mCommerialContentadapter.clearDatas();
						mCommerialContentadapter.notifyDataSetChanged();
						pageno = 1;
						currpage = 1;
						lvCommerialtanantcontent.hiddenFooter();
						loadCategoryContentDatas(selectCategoryid, sort);
					}
				} else if (position == 1) {
					if (!sort.equals("5")) {
						setSeclectedTab(0);
						String strname = ((PopbtnContent) (parent
								.getAdapter().getItem(position)))
								.getPopbtntitle();
						btnRank.setText(strname);
						sort = "5";
						mCommerialContentadapter.clearDatas();
						mCommerialContentadapter.notifyDataSetChanged();
						pageno = 1;
						currpage = 1;
						lvCommerialtanantcontent.hiddenFooter();
						loadCategoryContentDatas(selectCategoryid, sort);
					}
				}
			}
		}));
	}

	// 显示销量排序popupwindow
	private void showSalePopupWindow() {
		btnSales.setPopupView(Tool.createCategoryPopupView(mContext,
				new String[]{"销量从高到低", "销量从低到高"}, new int[]{
						R.drawable.pull_down, R.drawable.pull_up},
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Highlight and label change before the duplicate check, so reselecting
						// the active order still updates the buttons but returns without
						// reloading.
						setSeclectedTab(1);
						String strname = ((PopbtnContent) (parent
								.getAdapter().getItem(position)))
								.getPopbtntitle();
						btnSales.setText(strname);
						btnSales.hidePopup();
						if (position == 0) {
							if (sort.equals("1")) {// 降序
								return;
							}
							sort = "1";
						} else if (position == 1) {
							if (sort.equals("2")) {// 升序
								return;
							}
							sort = "2";
						}
						// Shared reset for a new sort: empty the list, restart paging and hide the
						// footer until the first page reports its total.
						mCommerialContentadapter.clearDatas();
						mCommerialContentadapter.notifyDataSetChanged();
						pageno = 1;
						currpage = 1;
						lvCommerialtanantcontent.hiddenFooter();
						loadCategoryContentDatas(selectCategoryid, sort);
					}
				}));
	}

	// 显示价格排序popupwindow
	private void showPricePopupWindow() {
		btnPrice.setPopupView(Tool.createCategoryPopupView(mContext,
				new String[]{"价格从高到低", "价格从低到高"}, new int[]{
						R.drawable.pull_down, R.drawable.pull_up},
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Same flow as the sales popup, with "3" for the first entry and "4" for
						// the second.
						setSeclectedTab(2);
						String strname = ((PopbtnContent) (parent
								.getAdapter().getItem(position)))
								.getPopbtntitle();
						btnPrice.setText(strname);
						btnPrice.hidePopup();
						if (position == 0) {
							if (sort.equals("3")) {// 降序
								return;
							}
							sort = "3";
						} else if (position == 1) {
							if (sort.equals("4")) {// 升序
								return;
							}
							sort = "4";
						}
						mCommerialContentadapter.clearDatas();
						mCommerialContentadapter.notifyDataSetChanged();
						pageno = 1;
						currpage = 1;
						lvCommerialtanantcontent.hiddenFooter();
						loadCategoryContentDatas(selectCategoryid, sort);
					}
				}));
	}

	private void initViews() {
		mContext = this.getActivity();
		webApi = new URLWebApi(mContext);
		// 初始化控件
		isempty = (TextView) rootView.findViewById(R.id.isempty);
		btnRank = (PopupButton) rootView.findViewById(R.id.btnRank);
		btnSales = (PopupButton) rootView.findViewById(R.id.btnSales);
		btnPrice = (PopupButton) rootView.findViewById(R.id.btnPrice);
		lvCommerialtananttype = (ListView) rootView
				.findViewById(R.id.lvCommerialtananttype);
		lvCommerialtanantcontent = (RefreshListView) rootView
				.findViewById(R.id.lvCommerialtanantcontent);
		category_adapter = new CategorysAdapter(mContext);
		lvCommerialtananttype.setAdapter(category_adapter);
		// Seeded with the "全部" entry of id "0", so the category list is never empty and the
		// default selectCategoryid points at position 0.
		categorys.add(new Category("0", "全部"));
		category_adapter.changeDatas(categorys);

		mCommerialContentadapter = new CommerialClassifyContentAdapter(
				mContext);
		lvCommerialtanantcontent.setAdapter(mCommerialContentadapter);

		// The adapter is given shop_datas, which the load callbacks clear and fill.
		mCommerialContentadapter.changeDatas(shop_datas);

	}

	// 加载商铺分类
	private void loadCommercialtenantDatas() {
		// Cancels only a request that has not yet succeeded, failed or been cancelled, so the
		// newest category load is the one that fills the list.
		if (httphandler2 != null
				&& httphandler2.getState() != HttpHandler.State.FAILURE
				&& httphandler2.getState() != HttpHandler.State.SUCCESS
				&& httphandler2.getState() != HttpHandler.State.CANCELLED) {
			httphandler2.cancel();
		}
		UserPreferences up = new UserPreferences(mContext);
		String community_id = up.loadCommunity_id(ApplicationSetting.defaultcommunity_id);
		// The community id comes from saved preferences, falling back to
		// ApplicationSetting.defaultcommunity_id.
		String url = webApi.getByParm("/1.0/shopCategory",
				"parent_id=24&community_id=" + community_id);
		HttpUtils http = new HttpUtils();
		httphandler2 = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result.toString();
						// A bare "[]" body adds nothing. Entries from the "shopcategorys" array
						// are appended after those already present. A parse error is swallowed,
						// and entries added before it stay.
						if (result != null && !result.equals("[]")) {
							try {
								JSONObject  categoryjson= new JSONObject(result);
								JSONArray acategorys=categoryjson.optJSONArray("shopcategorys");
								if(acategorys!=null){
									for (int i = 0; i < acategorys.length(); i++) {
										Category category_model = new Category();
										category_model.setDatas(acategorys
												.getJSONObject(i));
										categorys.add(category_model);
									}
								}

								category_adapter.notifyDataSetChanged();
							} catch (Exception e) {
							}
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
					}
				});
	}

	// 加载商铺内容
	private void loadCategoryContentDatas(final String nowcategory_id,
										  final String nowsort) {
		// Same guard as the category load: an unfinished shop request is cancelled so its callback
		// cannot mix into the new result.
		if (httphandler1 != null
				&& httphandler1.getState() != HttpHandler.State.FAILURE
				&& httphandler1.getState() != HttpHandler.State.SUCCESS
				&& httphandler1.getState() != HttpHandler.State.CANCELLED) {
			httphandler1.cancel();
		}
		StringBuilder sb = new StringBuilder();
		UserPreferences up = new UserPreferences(mContext);
		String community_id = up.loadCommunity_id(ApplicationSetting.defaultcommunity_id);
		// The URL reads the current sort and category fields, while the parameters keep their
		// values at call time for the stale check in onSuccess.
		sb.append("/1.0/shop?sort=" + sort + "&category_id=")
				.append(selectCategoryid)
				.append("&page=" + pageno + "&pagesize=10&type=24&lat="
						+ Latitude + "&lng=" + Longitude)
				.append("&community_id=" + community_id);
		String url = webApi.getParam(sb.toString());
		HttpUtils http = new HttpUtils();
		// Page 1 shows the header spinner, later pages the footer spinner.
		if (pageno == 1) {
			lvCommerialtanantcontent.showHeaderLoading();
		} else {
			lvCommerialtanantcontent.showFooterLoading();
		}
		httphandler1 = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						lvCommerialtanantcontent.onRefreshComplete();
						// Marks the page as loaded. The list is cleared for page 1 before the
						// stale check, so even a discarded page-1 response empties it.
						currpage = pageno;
						if (pageno == 1) {
							shop_datas.clear();
						}
						String result = responseInfo.result.toString();
						if (result != null && !result.equals("[]")) {
							// 只处理与当前筛选条件一致的响应
							if (nowcategory_id.equals(selectCategoryid)
									&& nowsort.equals(sort)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									JSONArray arrayList = jsonObject.optJSONArray("ShopList");
									// total is the shop count across all pages, and more remain
									// while the list holds fewer. E.g. with total 25 and pagesize
									// 10, page 1 leaves 10 shops, which shows the load-more footer
									// and calls setOver(true); page 3 reaches 25 and hides the
									// footer.
									int total=jsonObject.getInt("total");

									if (total != 0) {
										for (int i = 0; i < arrayList.length(); i++) {
											Commercialtenant aCtenant = new Commercialtenant();
											aCtenant.setDatas(arrayList.getJSONObject(i));
											shop_datas.add(aCtenant);
										}

									}
									if (shop_datas.size() < total) {
										lvCommerialtanantcontent
												.showFooterMore();
										lvCommerialtanantcontent.setOver(true);
									} else {
										lvCommerialtanantcontent.hiddenFooter();
										lvCommerialtanantcontent.setOver(false);
									}
								} catch (Exception e) {
								}
								// Runs even after a parse error, showing whatever was added before
								// it.
								mCommerialContentadapter
										.changeDatas(shop_datas);
							}
						}
						// The empty hint follows the list size, including after a stale or "[]"
						// response.
						if (shop_datas.size() == 0) {
									isempty.setVisibility(View.VISIBLE);
								} else {
									isempty.setVisibility(View.GONE);
								}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

						lvCommerialtanantcontent.onRefreshComplete();
						// Rolls pageno back to the last page that loaded. An empty list keeps the
						// footer hidden; otherwise the load-more footer returns when setOver(true)
						// was the last state.
						pageno = currpage;
						if (shop_datas.size() == 0) {
							lvCommerialtanantcontent.hiddenFooter();
						} else if (lvCommerialtanantcontent.isOver()) {
							lvCommerialtanantcontent.showFooterMore();
						}
						ToastUtils
								.HttpToast(error.getExceptionCode(), getActivity(), 0);
					}
				});
	}

	/**
	 * Starts the category request only when none was sent yet or the last one failed; a running or
	 * finished request is left alone.
	 */
	public void loadCategory() {
		if (httphandler2 == null
				|| httphandler2.getState() == HttpHandler.State.FAILURE) {
			loadCommercialtenantDatas();
		}
	}

	/**
	 * Highlights the chosen button (0 rank, 1 sales, 2 price) with #3292E9 and gives the other two
	 * #3e4245, restoring their default labels from string resources. The chosen button's own text
	 * is left for the caller to set, and any other index changes nothing.
	 */
	private void setSeclectedTab(int index) {
		switch (index) {
			case 0:
				btnSales.setText(mContext.getResources().getString(
						R.string.salespriority));
				btnPrice.setText(mContext.getResources().getString(
						R.string.pricepriority));
				btnRank.setTextColor(Color.parseColor("#3292E9"));
				btnSales.setTextColor(Color.parseColor("#3e4245"));
				btnPrice.setTextColor(Color.parseColor("#3e4245"));
				break;
			case 1:
				btnRank.setText(mContext.getResources().getString(
						R.string.intelligentsorting));
				btnPrice.setText(mContext.getResources().getString(
						R.string.pricepriority));
				btnRank.setTextColor(Color.parseColor("#3e4245"));
				btnSales.setTextColor(Color.parseColor("#3292E9"));
				btnPrice.setTextColor(Color.parseColor("#3e4245"));
				break;
			case 2:
				btnRank.setText(mContext.getResources().getString(
						R.string.intelligentsorting));
				btnSales.setText(mContext.getResources().getString(
						R.string.salespriority));
				btnRank.setTextColor(Color.parseColor("#3e4245"));
				btnSales.setTextColor(Color.parseColor("#3e4245"));
				btnPrice.setTextColor(Color.parseColor("#3292E9"));
				break;
			default:
				break;
		}
	}
}
