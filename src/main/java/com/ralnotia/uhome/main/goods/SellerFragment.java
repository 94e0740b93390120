/*
 * Shows goods of one category, with a category column on the left, three sort buttons that open
 * drop-down choices, a keyword search box and a pull-to-refresh list that pages ten goods at a
 * time. The fields category_id, sort and pageno hold the current query. Category taps, sort
 * choices and restoreDate change them, empty goods and call setRefreshing, whose pull-down handler
 * posts the page request through initData. Replies append to goods, which the adapter shows, and
 * decide whether pull-up stays enabled. A search replaces the list with results that are not
 * paged.
 */
package com.ralnotia.uhome.main.goods;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.NoDoubleOnClickListener;
import com.ralnotia.uhome.components.CustomAlertView;
import com.ralnotia.uhome.components.PopupButton;
import com.ralnotia.uhome.main.goods.adapter.CategorysAdapter;
import com.ralnotia.uhome.main.goods.adapter.ClassifyGoodsAdapter;
import com.ralnotia.uhome.main.goods.adapter.PopupAdapter;
import com.ralnotia.uhome.main.goods.model.Category;
import com.ralnotia.uhome.main.goods.model.Good;
import com.ralnotia.uhome.main.goods.model.PopbtnContent;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SellerFragment extends Fragment {
    /**
     * Backing list handed to the goods adapter in initViews; every loader clears or appends to
     * this same instance and then tells the adapter.
     */
    ArrayList<Good> goods = new ArrayList();
    private Button btn_search;
    private Context mContext;
    /**
     * 排序 手动触发 5号代表智能排序
     **/
    private String sort = "5";
    /**
     * 分类 默认 0代表全部商品
     **/
    private String category_id = "0";
    /** 请求的页面页数 **/
    private int pageno = 1;
    /**
     * Rebuilt on each successful category load with the all-goods entry at index 0, so category
     * list positions index it directly; null until the first load succeeds.
     */
    private ArrayList<Category> categorys;
    private PopupButton btnRank;
    private PopupButton btnPrice;
    private ClassifyGoodsAdapter mClassifyGoodsAdapter;
    private PullToRefreshListView plvGoods;
    private TextView empty;
    private EditText edit_search;
    private PopupButton btnSales;
    private NoDoubleOnClickListener onclick;
    private ListView lvCategorytype;
    private CategorysAdapter categoryAdapter;
    private Dialog dialog;
    private URLWebApi webApi;
    /**
     * Handlers of the latest requests: 1 for categories, 2 for a listing page, 3 for a search;
     * each is kept so a newer request can cancel an older one still running.
     */
    private HttpHandler<String> httphandler1;
    private HttpHandler<String> httphandler2;
    private HttpHandler<String> httphandler3;
    private View view;

    @Override
    public View onCreateView(LayoutInflater mInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = mInflater.inflate(R.layout.fragment_seller, container, false);
        // Views must be looked up first, since the events and popups set up below read the stored
        // fields.
        initViews();
        initEvents();
        showIntellPopupWindow();
        showSalePopupWindow();
        showPricePopupWindow();
        // Start with the smart-sort tab highlighted, matching the default sort "5".
        setSeclectedTab(0);
        // Starts a refresh whose pull-down listener loads page one for the default category and
        // sort.
        plvGoods.setRefreshing();
        return view;
    }

    /**
     * Passes the current category and sort so the callback can recognise replies that arrive after
     * either has changed.
     */
    private void initData() {
        loadCategoryContenetDatas(category_id, sort);
    }

    @Override
    public void onResume() {
        // Categories are requested again each time the fragment resumes.
        loadCategoryDatas();
        super.onResume();
    }

    public void loadCategory() {
        loadCategoryDatas();
    }
    /**
     * Goes back to all goods with smart sort and reloads page one, but only when the category or
     * sort differs from those defaults or the list is DISABLED; otherwise the shown list is kept.
     */
    public void restoreDate(){
        if (!category_id.equals("0") || !sort.equals("5") || plvGoods.getMode()== PullToRefreshBase.Mode.DISABLED) {
            category_id = "0";
            sort = "5";
            categoryAdapter.setPosition(0);
            setSeclectedTab(0);
            btnRank.setText(mContext.getResources().getString(R.string.intelligentsorting));
            pageno = 1;
            plvGoods.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            plvGoods.setRefreshing();
        }
    }
    /**
     * Posts a request for page pageno of the current category and sort, ten goods per page. A
     * still-running listing or search request is cancelled first. The arguments hold the values at
     * call time, and the callback ignores any reply whose values no longer match the fields.
     */
    private void loadCategoryContenetDatas(final String nowcategory_id, final String now_sort) {
        // A handler not yet in FAILURE, SUCCESS or CANCELLED is still running.
        if(httphandler2 != null && httphandler2.getState() != HttpHandler.State.FAILURE && httphandler2.getState() != HttpHandler.State.SUCCESS && httphandler2.getState() != HttpHandler.State.CANCELLED){
            httphandler2.cancel();
        }
        if(httphandler3 != null && httphandler3.getState() != HttpHandler.State.FAILURE &&  httphandler3.getState() != HttpHandler.State.SUCCESS &&  httphandler3.getState() != HttpHandler.State.CANCELLED){
            httphandler3.cancel();
        }

        empty.setVisibility(View.GONE);
        // Clearing the search box shows that the list now holds category results, not search
        // results.
        edit_search.setText("");

        String url = webApi.postParam("/1.0/goodCategoryList");
        RequestParams params = new RequestParams();
        params.addBodyParameter("type", "25");
        params.addBodyParameter("sort",sort);
        params.addBodyParameter("category_id",category_id);
        params.addBodyParameter("community_id", "");
        params.addBodyParameter("page", String.valueOf(pageno));
        params.addBodyParameter("pagesize", "10");
        HttpUtils http = new HttpUtils();
        httphandler2 = http.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // 忽略分类或排序已变化后的过期响应
                if (nowcategory_id.equals(category_id) && now_sort.equals(sort)) {
                    plvGoods.onRefreshComplete();

                    // Page one replaces the list; later pages are appended to what is already
                    // shown.
                    if (pageno == 1) {
                        goods.clear();
                    }
                    String result = responseInfo.result;
                    // A null body, the text NULL or an empty array counts as no goods; the empty
                    // notice appears only when that happens on page one.
                    if (result != null && !result.equals("NULL") && !result.equals("[]")) {
                        try {
                            JSONObject obj = null;
                            JSONArray goodsarray = null;
                            obj = new JSONObject(result);
                            //返回的"["就要使用JSONArray了，“{就使用JSONObject
                            goodsarray = obj.optJSONArray("goods");
                            for (int i = 0; i < goodsarray.length(); i++) {
                                Good good = new Good();
                                good.setDatas(goodsarray.getJSONObject(i));
                                goods.add(good);
                            }
                            mClassifyGoodsAdapter.changeDatas(goods);
                        } catch (Exception e) {
                        }

                    } else {
                        if (pageno == 1) {
                            empty.setText("暂无商品");
                            empty.setVisibility(View.VISIBLE);
                        }
                    }

                    // Fewer goods than pageno full pages means the last page was short, so pull-up
                    // is turned off. For example, on page 2 with 17 goods, 17 < 20 leaves only
                    // pull-down; with 20 goods both directions stay on.
                    if (goods.size() < pageno * 10) {
                        plvGoods.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        plvGoods.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                } else {
                    return;
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (nowcategory_id.equals(category_id) && now_sort.equals(sort)) {
                    plvGoods.onRefreshComplete();
                    // Undoes the increment made by pull-up so the next pull-up asks for the same
                    // page: a failed page 3 leaves pageno at 2, and the retry requests 3 again.
                    if(pageno > 1){
                        pageno = pageno-1;
                    }
                    ToastUtils.HttpToast(e.getExceptionCode(), getActivity(), 0);
                } else {
                    return;
                }
            }
        });

    }

    /**
     * 加载所有分类
     */
    private void loadCategoryDatas() {
        // Cancels a still-running category request so that only the latest reply rebuilds the
        // category list.
        if(httphandler1 != null && httphandler1.getState() != HttpHandler.State.FAILURE && httphandler1.getState() != HttpHandler.State.SUCCESS && httphandler1.getState() != HttpHandler.State.CANCELLED){
            httphandler1.cancel();
        }

        String url = webApi.get("/1.0/goodsCategory", "");
        HttpUtils http = new HttpUtils();
        // The cache lifetime is given in milliseconds, so 50 * 1000 is 50 seconds.
        http.configCurrentHttpCacheExpiry(50 * 1000);
        LogUtil.e("TGA", url);
        httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String temp = responseInfo.result.toString();
                if (temp != null && !temp.equals("")) {

                }
                JSONObject obj;
                try {
                    obj = new JSONObject(temp);

                    // A new list is built, so the adapter keeps its old data until the new list is
                    // complete and passed to changeDatas.
                    categorys = new ArrayList<Category>();

                    JSONArray categoryarray = obj.optJSONArray("categorys");

                    for (int i = 0; i < categoryarray.length(); i++) {
                        Category category = new Category();
                        category.setDatas(categoryarray.getJSONObject(i));
                        categorys.add(category);
                    }
                    // The all-goods entry with id "0" goes to position 0, matching the default
                    // category_id and the position that restoreDate selects.
                    categorys.add(0, new Category("0", "全部"));
                    categoryAdapter.changeDatas(categorys);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.e("TGA", msg);
            }
        });
    }

    /**
     * Retries the category load only when the last category request ended in FAILURE. A request
     * that is pending or finished, or a handler that is still null, is left alone.
     */
    public void reflushCategory() {
        if (httphandler1!=null&&httphandler1.getState()==HttpHandler.State.FAILURE) {
            loadCategory();
        }
    }

    /**
     * Wires the search button, the keyboard search action, the category column, the goods rows and
     * the pull-to-refresh listener; it relies on the views found by initViews.
     */
    private void initEvents() {
        //点击搜索按钮
        btn_search.setOnClickListener(onclick);
        //点击虚拟键盘上的搜索按钮
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    //隐藏虚拟键盘
                    Context mContext = edit_search.getContext();
                    InputMethodManager mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard using the window token of the view that currently holds
                    // focus in the host activity.
                    mInputMethodManager.hideSoftInputFromWindow(
                            ((Activity) SellerFragment.this.mContext).getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    String search = edit_search.getText().toString();
                    if (!StringUtil.isEmpty(search)) {
                        searchSeller(search);
                    } else {
                        CustomAlertView.showAlertView(SellerFragment.this.mContext, SellerFragment.this.mContext.getResources().getString(R.string.kindlyreminder_msg), SellerFragment.this.mContext.getResources().getString(R.string.reminder_msg), SellerFragment.this.getResources().getString(R.string.sure_msg), null, null, null, true);
                    }
                    // Returning false leaves the action to the default handling as well.
                    return false;

                }
                return false;
            }
        });
        //点击左边分类栏
        lvCategorytype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Tapping the category that is already selected does nothing.
                if (categoryAdapter.getPosition() != position) {
                    categoryAdapter.setPosition(position);
                    Category category = categorys.get(position);
                    category_id = category.getId();
                    pageno = 1;
                    plvGoods.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    // Empties the list at once so the old category's goods are not shown while the
                    // new page loads.
                    if (goods != null) {
                        goods.clear();
                        mClassifyGoodsAdapter.notifyDataSetChanged();
                    }
                    // Ends any refresh in progress, then starts a new one whose pull-down listener
                    // loads page one of the chosen category.
                    plvGoods.onRefreshComplete();
                    plvGoods.setRefreshing();//触发刷新操作
                }
            }
        });
        //点击listview中的item
        plvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions run one ahead of goods, so position 1 is goods[0].
                Good good = goods.get(position - 1);
                if (good != null) {
                    LogUtil.e("查看的商品id", "商品id" + good.getId());

                    // 进入商品详情
                    Intent i = new Intent(mContext, GoodDetailActivity.class);
                    i.putExtra("goodid", good.getId());
                    i.putExtra("from", "");
                    startActivity(i);
                }
            }
        });
        //pull_refresh_list
        plvGoods.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        plvGoods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageno = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page; onFailure steps pageno back if that request
                // fails.
                pageno++;
                initData();
            }
        });

    }

    /**
     * Searches for a keyword within the current category and sort, and shows all results at once
     * without paging. Still-running search and listing requests are cancelled, and the list is
     * emptied with pull-up turned off before the request is sent. The loading dialog stays up
     * until a reply or a failure arrives.
     */
    public void searchSeller(String search) {

        if(httphandler3 != null && httphandler3.getState() != HttpHandler.State.FAILURE &&  httphandler3.getState() != HttpHandler.State.SUCCESS &&  httphandler3.getState() != HttpHandler.State.CANCELLED){
            httphandler3.cancel();
        }
        if(httphandler2 != null && httphandler2.getState() != HttpHandler.State.FAILURE &&  httphandler2.getState() != HttpHandler.State.SUCCESS &&  httphandler2.getState() != HttpHandler.State.CANCELLED){
            httphandler2.cancel();
        }

        empty.setVisibility(View.GONE);
        goods.clear();
        mClassifyGoodsAdapter.notifyDataSetChanged();
        plvGoods.onRefreshComplete();
        plvGoods.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        RequestParams params = new RequestParams();
        params.addBodyParameter("searchText", search);
        params.addBodyParameter("category_id", category_id);
        params.addBodyParameter("sort", sort);
        String url = webApi.postParam("/1.0/goods/search");
        dialog.show();
        HttpUtils http = new HttpUtils();
        httphandler3 = http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                String result = responseInfo.result.toString();
                try {
                    JSONObject res = new JSONObject(result);
                    int total = res.optInt("total");
                    // A total of 0 shows the no-result notice and leaves the list empty; otherwise
                    // the returned goods are appended to the list that was just cleared.
                    if (total == 0) {
                        empty.setText("找不到符合的结果");
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        JSONArray goodArray = null;
                        goodArray = res.optJSONArray("goods");

                        for (int i = 0; i < goodArray.length(); i++) {
                            Good good = new Good();
                            good.setDatas(goodArray.getJSONObject(i));
                            goods.add(good);
                        }
                        mClassifyGoodsAdapter.changeDatas(goods);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastUtils.HttpToast(error.getExceptionCode(), getActivity(), 0);
            }
        });
    }

    private void initViews() {
        // Stores the host activity as mContext, builds the click guard and the loading dialog,
        // finds the views and attaches both adapters, giving the goods adapter the goods list
        // itself.
        mContext = getActivity();
        onclick = new NoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onMyClick(v);
            }
        };
        dialog = Tool.createLoadingDialog(mContext);

        edit_search = (EditText) view.findViewById(R.id.etSearchKey);
        btn_search = (Button) view.findViewById(R.id.btn_right);
        btnRank = (PopupButton) view.findViewById(R.id.btnRank);
        btnSales = (PopupButton) view.findViewById(R.id.btnSales);
        btnPrice = (PopupButton) view.findViewById(R.id.btnPrice);
        lvCategorytype = (ListView) view.findViewById(R.id.lvCategorytype);
        categoryAdapter = new CategorysAdapter(mContext);
        lvCategorytype.setAdapter(categoryAdapter);
        plvGoods = (PullToRefreshListView) view.findViewById(R.id.plvGoods);
        empty = (TextView) view.findViewById(R.id.isempty);
        // 初始化plvGoods的adapter
        mClassifyGoodsAdapter = new ClassifyGoodsAdapter(mContext, goods);
        plvGoods.getRefreshableView().setAdapter(mClassifyGoodsAdapter);
        webApi = new URLWebApi(mContext);

    }


    /**
     * 所有的点击事件
     **/
    public void onMyClick(View v) {
        // The search button searches only with a non-empty keyword; any other view passed here
        // must carry a numeric string tag that gives the tab index for setSeclectedTab.
        if (v == btn_search) {
            String search = edit_search.getText().toString();
            if (search.equals("")) {
                CustomAlertView.showAlertView(mContext, "提示", "请输入搜索的商品关键字", "确定", null, null, null, true);
            } else {
                searchSeller(search);
            }
        } else {
            String tag = (String) v.getTag();
            setSeclectedTab(Integer.valueOf(tag));
        }
    }

    private void setSeclectedTab(int i) {
        // Highlights tab i (0 smart sort, 1 sales, 2 price) in blue and turns the other two grey,
        // resetting their labels to the default titles so only the selected button names a chosen
        // option; other values change nothing.
        switch (i) {
            // 智能排序
            case 0:
                btnSales.setText(mContext.getResources().getString(R.string.salespriority));
                btnPrice.setText(mContext.getResources().getString(R.string.pricepriority));
                btnRank.setTextColor(Color.parseColor("#3292E9"));
                btnSales.setTextColor(Color.parseColor("#3e4245"));
                btnPrice.setTextColor(Color.parseColor("#3e4245"));
                break;
            // 销量优先
            case 1:
                btnRank.setText(mContext.getResources().getString(R.string.intelligentsorting));
                btnPrice.setText(mContext.getResources().getString(R.string.pricepriority));
                btnRank.setTextColor(Color.parseColor("#3e4245"));
                btnSales.setTextColor(Color.parseColor("#3292E9"));
                btnPrice.setTextColor(Color.parseColor("#3e4245"));
                break;
            // 价格优先
            case 2:
                btnRank.setText(mContext.getResources().getString(R.string.intelligentsorting));
                btnSales.setText(mContext.getResources().getString(R.string.salespriority));
                btnRank.setTextColor(Color.parseColor("#3e4245"));
                btnSales.setTextColor(Color.parseColor("#3e4245"));
                btnPrice.setTextColor(Color.parseColor("#3292E9"));
                break;

        }
    }

    /**
     * 智能排序 pop
     */
    private void showIntellPopupWindow() {

        // Builds the drop-down for the smart-sort button: position 0 sets sort "5" and position 1
        // sets sort "6".
        View rankview = LayoutInflater.from(mContext).inflate(
                R.layout.popup, null);
        ListView lv = (ListView) rankview.findViewById(R.id.lv);

        final ArrayList<PopbtnContent> contents = new ArrayList<PopbtnContent>();
        contents.add(new PopbtnContent(R.drawable.pull_up, "智能排序"));
        contents.add(new PopbtnContent(R.drawable.pull_up, "最新上架"));

        PopupAdapter adapter = new PopupAdapter(mContext,
                R.layout.popup_item, contents, R.drawable.normal,
                R.drawable.press);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tab is highlighted and the title shown before the check below, so
                // re-choosing the current option still updates the buttons.
                setSeclectedTab(0);
                String title = contents.get(position).getPopbtntitle();
                btnRank.setText(title);
                btnRank.hidePopup();
                if (position == 0) {
                    // Choosing the sort already in use returns without reloading, unless the list
                    // is DISABLED, in which case it reloads anyway.
                    if (!sort.equals("5") || plvGoods.getMode() == PullToRefreshBase.Mode.DISABLED) {
                        sort = "5";
                    } else {
                        return;
                    }
                } else if (position == 1) {
                    if (!sort.equals("6") || plvGoods.getMode() == PullToRefreshBase.Mode.DISABLED) {
                        sort = "6";
                    } else {
                        return;
                    }
                }
                // Any change starts again at page one with pull-up off until a reply fills a whole
                // page, and the list is emptied before the refresh starts.
                pageno = 1;
                plvGoods.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                plvGoods.onRefreshComplete();

                if (goods != null) {
                    goods.clear();
                    mClassifyGoodsAdapter.notifyDataSetChanged();
                }
                plvGoods.setRefreshing();
            }
        });
        // The button shows this inflated view as its drop-down.
        btnRank.setPopupView(rankview);

    }

    /**
     * 销量排序 pop
     */
    private void showSalePopupWindow() {
        // Builds the drop-down for the sales button: position 0 sets sort "1" for high to low and
        // position 1 sets sort "2" for low to high.
        View saleview = LayoutInflater.from(mContext).inflate(
                R.layout.popup, null);
        ListView lv = (ListView) saleview.findViewById(R.id.lv);

        final ArrayList<PopbtnContent> contents = new ArrayList<PopbtnContent>();
        contents.add(new PopbtnContent(R.drawable.pull_down, "销量从高到低"));
        contents.add(new PopbtnContent(R.drawable.pull_up, "销量从低到高"));

        PopupAdapter adapter = new PopupAdapter(mContext,
                R.layout.popup_item, contents, R.drawable.normal,
                R.drawable.press);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                setSeclectedTab(1);
                String title = contents.get(position).getPopbtntitle();
                btnSales.setText(title);
                btnSales.hidePopup();
                if (position == 0) {
                    // As with smart sort, the same choice returns early unless the list is
                    // DISABLED.
                    if (!sort.equals("1") || plvGoods.getMode() == PullToRefreshBase.Mode.DISABLED) {
                        sort = "1";
                    } else {
                        return;
                    }
                } else if (position == 1) {
                    if (!sort.equals("2") || plvGoods.getMode() == PullToRefreshBase.Mode.DISABLED) {
                        sort = "2";
                    } else {
                        return;
                    }
                }
                // Resets paging and the list in the same way as the other sort drop-downs.
                pageno = 1;
                plvGoods.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                plvGoods.onRefreshComplete();

                if (goods != null) {
                    goods.clear();
                    mClassifyGoodsAdapter.notifyDataSetChanged();
                }
                plvGoods.setRefreshing();
            }
        });
        btnSales.setPopupView(saleview);

    }

    /**
     * 价格排序 pop
     */
    private void showPricePopupWindow() {
        // Builds the drop-down for the price button: position 0 sets sort "3" for high to low and
        // position 1 sets sort "4" for low to high.
        View priceview = LayoutInflater.from(mContext).inflate(
                R.layout.popup, null);
        ListView lv = (ListView) priceview.findViewById(R.id.lv);

        final ArrayList<PopbtnContent> contents = new ArrayList<PopbtnContent>();
        contents.add(new PopbtnContent(R.drawable.pull_down, "价格从高到低"));
        contents.add(new PopbtnContent(R.drawable.pull_up, "价格从低到高"));

        PopupAdapter adapter = new PopupAdapter(mContext,
                R.layout.popup_item, contents, R.drawable.normal,
                R.drawable.press);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                setSeclectedTab(2);
                String title = contents.get(position).getPopbtntitle();
                btnPrice.setText(title);
                btnPrice.hidePopup();
                if (position == 0) {
                    // As with the other drop-downs, the same choice returns early unless the list
                    // is DISABLED.
                    if (!sort.equals("3") || plvGoods.getMode() == PullToRefreshBase.Mode.DISABLED) {
                        sort = "3";
                    } else {
                        return;
                    }
                } else if (position == 1) {
                    if (!sort.equals("4") || plvGoods.getMode() == PullToRefreshBase.Mode.DISABLED) {
                        sort = "4";
                    } else {
                        return;
                    }
                }
                // A new price order starts at page one and empties the list before the refresh.
                pageno = 1;
                plvGoods.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                plvGoods.onRefreshComplete();

                if (goods != null) {
                    goods.clear();
                    mClassifyGoodsAdapter.notifyDataSetChanged();
                }
                plvGoods.setRefreshing();
            }
        });
        btnPrice.setPopupView(priceview);

    }
}
