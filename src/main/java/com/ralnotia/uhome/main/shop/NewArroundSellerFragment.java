/*
 * Fragment with a community spinner, a category list and a pull-to-refresh seller list. The
 * community list is read from the preference cache, then fetched from the server. initDataCity
 * fills the spinner and picks a community. Then categoryclear requests that community's
 * categories, and dataclaear resets paging and puts the list into its refreshing state.
 * loadCategoryContentDatas fetches seller pages of ten. Replies are applied only while the shared
 * community_id and selectCategoryid still match the values captured when the request was sent, so
 * late answers for an old selection are dropped.
 */
package com.ralnotia.uhome.main.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.citylist.model.CommunityProject;
import com.ralnotia.uhome.main.goods.adapter.CategorysAdapter;
import com.ralnotia.uhome.main.goods.adapter.CommerialClassifyContentAdapter;
import com.ralnotia.uhome.main.goods.model.Category;
import com.ralnotia.uhome.main.goods.model.Commercialtenant;
import com.ralnotia.uhome.seller.SellerInfoActivity;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边商家列表，顶部带一个小区选择下拉框
 */
public class NewArroundSellerFragment extends Fragment {
    private View rootView;

    private Context mContext;
    private URLWebApi webApi;
    private UserPreferences userperference;

    //获取商家内容请求对象
    private HttpHandler<String> httphandler1;
    //获取分类数据请求对象
    private HttpHandler<String> httphandler2;

    /**
     * Left-hand category list; a click changes selectCategoryid and restarts the seller list from
     * page 1.
     */
    private ListView seller_catory;
    private Spinner community_selecter;
    private CategorysAdapter category_adapter;
    /**
     * Always begins with the "0" entry, which the code uses as the id of the row that stands for
     * every category.
     */
    private ArrayList<Category> categorys = new ArrayList<Category>();
    /**
     * Category id sent with each seller request; reset to "0" whenever the community changes.
     */
    private String selectCategoryid = "0";

    private PullToRefreshListView seller_listview;
    private CommerialClassifyContentAdapter mCommerialContentadapter;
    /**
     * Page number of the request being sent. It is 1 on pull-down and is raised by one on pull-up.
     */
    private int pageno = 1;
    /**
     * Last page that loaded successfully, so a failed page can roll pageno back to it.
     */
    private int currpage = 1;
    /**
     * Sellers from every page loaded so far; cleared when a page-1 reply arrives.
     */
    private ArrayList<Commercialtenant> shop_datas = new ArrayList<Commercialtenant>();

    private TextView myempty;

    /**
     * Filled in the same loop that adds names to the spinner adapter, so a spinner position is
     * also an index into this list.
     */
    List<CommunityProject> communitydatas = new ArrayList<CommunityProject>();
    /**
     * "-1" means no community has been chosen yet; with it, the seller load shows the empty view
     * instead of sending a request.
     */
    private String community_id = "-1";

    /**
     * Created on the first initDataCity call and reused afterwards, so the spinner keeps the same
     * adapter across list refreshes.
     */
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews must run before the cached data is applied, because initDataCity uses
        // mContext, userperference and the spinner that it sets up.
        rootView = inflater.inflate(R.layout.fragment_newseller, null);
        initViews();
        initEvents();

        // The cached list lets the spinner fill at once; initCommunity then fetches a fresh copy
        // and applies it again through initDataCity.
        String communitydata = userperference.getOneString("communitylist", "");
        if (!communitydata.equals("")) {
            initDataCity(communitydata);
        }
        initCommunity();
        return rootView;
    }

    private void initViews() {
        // Context, web API helper and preferences are created here, before any view lookup,
        // because every later request and cache access depends on them.
        mContext = getActivity();
        webApi = new URLWebApi(mContext);
        userperference=new UserPreferences(mContext);
        seller_catory = (ListView) rootView.findViewById(R.id.seller_catory);
        community_selecter = (Spinner) rootView
                .findViewById(R.id.community_selecter);

        category_adapter = new CategorysAdapter(mContext);
        seller_catory.setAdapter(category_adapter);

        seller_listview = (PullToRefreshListView) rootView
                .findViewById(R.id.seller_listview);
        mCommerialContentadapter = new CommerialClassifyContentAdapter(mContext);
        seller_listview.getRefreshableView().setAdapter(mCommerialContentadapter);

        myempty = (TextView) rootView.findViewById(R.id.isempty);

    }

    private void initEvents() {
        //刷新模式设置为下拉刷新
        seller_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        //设置下拉刷新事件
        seller_listview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 下拉刷新
                        pageno = 1;
                        // A pull-down always reloads from page 1 with the current category and
                        // community.
                        loadCategoryContentDatas(selectCategoryid,
                                community_id);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 上拉加载
                        pageno++;
                        // Pull-up asks for the next page. It is only offered once a reply shows
                        // more sellers remain, because that reply switches the mode to BOTH.
                        loadCategoryContentDatas(selectCategoryid,
                                community_id);
                    }
                });
        //设置列表的点击事件
        seller_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // The clicked row is taken from the parent's adapter rather than from
                // mCommerialContentadapter, so the position is resolved by the adapter the list
                // view itself reports.
                Commercialtenant model = (Commercialtenant) parent
                        .getAdapter().getItem(position);

                Intent intent = new Intent(mContext, SellerInfoActivity.class);
                intent.putExtra("id", model.getId());
                startActivity(intent);
            }
        });
        //左侧分类列表的点击事件
        seller_catory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1,
                                    int position, long arg3) {
                // The position is passed to the category adapter before the seller list is reset.
                category_adapter.setPosition(position);
                Category info = (Category) ((ListView) parent).getAdapter().getItem(
                        position);
                selectCategoryid = info.getId();
                dataclaear();
            }
        });
        community_selecter
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Valid because communitydatas and the spinner adapter are filled in the
                        // same order.
                        community_id = communitydatas.get(position).getId();
                        // Categories are reset before the seller data, so selectCategoryid is back
                        // to "0" before the refresh starts.
                        categoryclear();
                        dataclaear();
                        // Stores the chosen community id under its own preference key on every
                        // selection.
                        userperference.putOneString("goods_selecte_community_id", community_id);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
    }

    //初始化界面数据
    private void dataclaear() {
        // Both counters return to 1 so that a failure on the first page rolls back to page 1.
        pageno = 1;
        currpage =1;
        seller_listview
                .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Old rows are removed at once, so sellers of the previous selection are not shown while
        // the new page loads.
        mCommerialContentadapter.clearDatas();
        seller_listview.onRefreshComplete();
        // No request is sent here directly. onRefreshComplete ends any current refresh first, then
        // setRefreshing starts a new one, leaving the seller list in its refreshing state.
        seller_listview.setRefreshing();
    }

    /**
     * The adapter shows only the "0" row until the category request answers and rebuilds the list.
     */
    private void categoryclear() {
        selectCategoryid = "0";
        categorys.clear();
        categorys.add(new Category("0", "全部"));
        category_adapter.changeDatas(categorys);
        loadCommercialtenantDatas(community_id);
    }

    //加载分类
    private void loadCommercialtenantDatas(final String nowcommunity_id) {
        // An earlier category request that has not reached FAILURE, SUCCESS or CANCELLED is
        // cancelled, so at most one category request stays active.
        if (httphandler2 != null && httphandler2.getState() != HttpHandler.State.FAILURE
                && httphandler2.getState() != HttpHandler.State.SUCCESS
                && httphandler2.getState() != HttpHandler.State.CANCELLED) {
            httphandler2.cancel();
        }
        // The query always carries parent_id=24, with the current community id appended.
        String url = webApi.getByParm("/1.0/shopCategory", "parent_id=24&community_id=" + community_id);
        HttpUtils http = new HttpUtils();
        httphandler2 = http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // A reply for a community that is no longer selected is ignored, so a slow
                        // answer cannot overwrite another community's categories.
                        if (community_id.equals(nowcommunity_id)) {
                            String result = responseInfo.result.toString();
                            JSONArray array = null;
                            // An empty "[]" body leaves the categories as they are. Parse errors
                            // are caught and skipped.
                            if (result != null && !result.equals("[]")) {
                                try {
                                    array = new JSONObject(result).optJSONArray("shopcategorys");
                                    if (array != null) {
                                        categorys.clear();
                                        categorys.add(new Category("0", "全部"));
                                        for (int i = 0; i < array.length(); i++) {
                                            Category category_model = new Category();
                                            category_model.setDatas(array
                                                    .getJSONObject(i));
                                            categorys.add(category_model);
                                        }
                                    }
                                    // notifyDataSetChanged is called even when "shopcategorys" is
                                    // absent and the list was not rebuilt.
                                    category_adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }
                });
    }

    //分类尚未加载或加载失败时重新加载分类
    public void loadCategory() {
        // Sends a new category request only if none has been made or the last one failed; one that
        // is running or already succeeded is left alone.
        if (httphandler2 == null || httphandler2.getState() == HttpHandler.State.FAILURE) {
            loadCommercialtenantDatas(community_id);
        }
    }

    /**
     * Loads one seller page for the given category and community. The two arguments are captured
     * so the callbacks can tell whether the selection has changed since the request was sent.
     */
    private void loadCategoryContentDatas(final String nowcategory_id,
                                          final String nowcommunity_id) {
        // Same rule as for categories: an unfinished earlier seller request is cancelled before a
        // new one is sent.
        if (httphandler1 != null && httphandler1.getState() != HttpHandler.State.FAILURE
                && httphandler1.getState() != HttpHandler.State.SUCCESS
                && httphandler1.getState() != HttpHandler.State.CANCELLED) {
            httphandler1.cancel();
        }
        // With no community chosen, the refresh is ended and the empty view shown, so the pull
        // indicator does not spin forever.
        if (nowcommunity_id.equals("-1")) {
            seller_listview.onRefreshComplete();
            myempty.setVisibility(View.VISIBLE);
        }else {
            myempty.setVisibility(View.GONE);
            // Each page holds 10 sellers, with sort=6 and type=24, and lat and lng left empty. For
            // example, pageno 3 asks for sellers 21 to 30.
            String parma = "/1.0/shop" + "?sort=6&"
                    + "category_id=" + nowcategory_id + "&page=" + pageno + "&pagesize=10&type=24" + "&lat=&lng=";
            parma += "&community_id=" + community_id;
            String url = webApi.getParam(parma);
            HttpUtils http = new HttpUtils();
            httphandler1 = http.send(HttpRequest.HttpMethod.GET, url,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // Stale replies are dropped, and the refresh indicator is then left to
                            // the newer request.
                            if (selectCategoryid.equals(nowcategory_id)
                                    && community_id.equals(nowcommunity_id)) {
                                seller_listview.onRefreshComplete();
                                // Only a successful page updates currpage. It is the value
                                // onFailure later rolls pageno back to.
                                currpage = pageno;
                                // Page 1 replaces the collected sellers; any later page is
                                // appended to them.
                                if (pageno == 1) {
                                    shop_datas.clear();
                                }
                                JSONArray shopArray = null;
                                //全部商家
                                Commercialtenant aCtenant = null;
                                JSONObject jsonObject;
                                String result = responseInfo.result.toString();
                                if (result != null && !result.equals("[]")) {
                                    try {
                                        // 解析json数据
                                        jsonObject = new JSONObject(result);
                                        //商家列表
                                        shopArray = jsonObject.optJSONArray("ShopList");

                                        // total is the server's seller count for this query. When
                                        // it is 0, no rows are read from ShopList.
                                        int total = jsonObject.getInt("total");
                                        if (total != 0) {
                                            for (int i = 0, lenght = shopArray.length(); i < lenght; i++) {
                                                aCtenant = new Commercialtenant();
                                                aCtenant.setDatas(shopArray.getJSONObject(i));
                                                shop_datas.add(aCtenant);
                                            }
                                        }
                                        // Pull-up stays on only while fewer sellers are held than
                                        // total. Example: total 25 gives 10 after page 1, so BOTH;
                                        // 25 after page 3, so pull-down only.
                                        if (shop_datas.size() < total) {
                                            seller_listview.setMode(PullToRefreshBase.Mode.BOTH);
                                        } else {
                                            seller_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                        }
                                        if (shop_datas != null
                                                && shop_datas.size() != 0) {
                                            myempty.setVisibility(View.GONE);
                                        } else {
                                            myempty.setVisibility(View.VISIBLE);
                                        }
                                        // The adapter is given the whole accumulated list each
                                        // time, not only the new page.
                                        mCommerialContentadapter.changeDatas(shop_datas);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }

                        @Override
                        public void onFailure(final HttpException error,
                                              String msg) {
                            if (selectCategoryid.equals(nowcategory_id)
                                    && community_id.equals(nowcommunity_id)) {
                                seller_listview.onRefreshComplete();
                                // Undoes the pageno++ of a failed pull-up. Example: currpage 2,
                                // pull-up sets pageno 3, failure restores 2, so the next pull-up
                                // asks for page 3 again.
                                pageno = currpage;
                                ToastUtils.HttpToast(error.getExceptionCode(),getActivity(), 0);
                            }
                        }

                    });
        }

    }

    /**
     * Fetches the community list from the server. On failure nothing happens, and the spinner
     * keeps whatever the cache supplied.
     */
    private void initCommunity() {
        HttpUtils http = new HttpUtils();
        StringBuilder sb = new StringBuilder();
        // region_id is always 0 here.
        sb.append("/1.0/initialCommunity/region?").append("region_id=" + 0);
        String url = webApi.getParam(sb.toString());
        http.send(
            HttpRequest.HttpMethod.GET,
            url, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject obj = new JSONObject(responseInfo.result);
                        // The list and its cache are updated only when resultCode is "0"; other
                        // replies, and a reply without a result, are ignored.
                        if (obj.getJSONObject("result").optString("resultCode").equals("0")) {
                            // The raw "list" text is cached before parsing, so the next
                            // onCreateView can fill the spinner from it.
                            String citylist = obj.optString("list");
                            userperference.putOneString("communitylist", citylist);
                            initDataCity(citylist);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        });
    }

    /**
     * Parses a community JSON array into communitydatas and the spinner, then decides which
     * community is active. A parse error leaves earlier data and the selection as they were.
     */
    private void initDataCity(String citydata) {
        JSONArray array = null;
        try {
            array = new JSONArray(citydata);
            if (array != null) {
                communitydatas.clear();
                // The first call builds the adapter with its layouts and attaches it. Later calls
                // clear it and refill it in place.
                if (adapter == null) {
                    adapter = new ArrayAdapter<String>(mContext, R.layout.my_simple_spinner_item);
                    adapter.setDropDownViewResource(R.layout.community_select_dialog_singlechoic);
                    community_selecter.setAdapter(adapter);
                } else {
                    adapter.clear();
                }
                // Each community's name goes to the spinner at the same index as its model in
                // communitydatas.
                for (int i = 0; i < array.length(); i++) {
                    CommunityProject model = new CommunityProject();
                    model.setDatas(array.getJSONObject(i));
                    communitydatas.add(model);
                    adapter.add(model.getCommunityname());
                }
                adapter.notifyDataSetChanged();

                // On first load, select the first community and load its categories and sellers.
                // With no community offered there is nothing to load.
                if (communitydatas.isEmpty()) {
                    myempty.setVisibility(View.VISIBLE);
                } else if (community_id.equals("-1")) {
                    community_id = communitydatas.get(0).getId();
                    categoryclear();
                    dataclaear();
                }else { //如果是重选择老的小区刷新
                    // A community already selected keeps its selection if it is still offered; the
                    // spinner is moved to its new index.
                    boolean ishave = false;
                    for(int j = 0; j < communitydatas.size(); j ++) {
                        if(community_id.equals(communitydatas.get(j).getId())){
                            community_selecter.setSelection(j);
                            ishave = true;
                            break;
                        }
                    }
                    // If the previous community is no longer offered, the first one becomes active
                    // and categories and sellers reload for it.
                    if(!ishave){
                        community_id = communitydatas.get(0).getId();
                        categoryclear();
                        dataclaear();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
