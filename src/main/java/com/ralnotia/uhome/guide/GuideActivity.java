/*
 * Shows a paged, pull-to-refresh list of GuideModel entries for a category id taken from the
 * launching intent, and opens NoticeInfoActivity for a tapped entry. Pull-down resets to page 1
 * and pull-up asks for the next page; both go through loadData. Its callback either replaces or
 * extends the shared guide_datas list, then uses the server's total to decide whether pulling up
 * stays enabled. pageno and currpage together let a failed request fall back to the last page that
 * loaded.
 */
package com.ralnotia.uhome.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.guide.adapter.GuideAdapter;
import com.ralnotia.uhome.guide.model.GuideModel;
import com.ralnotia.uhome.main.home.NoticeInfoActivity;
import com.ralnotia.uhome.util.ApplicationSetting;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 便民指南
 */
public class GuideActivity extends CommonActivity {

    private PullToRefreshListView listview;
    private GuideAdapter guide_adapter;
    private TextView isempty;
    /**
     * Page being requested: advanced before a pull-up request and reset to 1 on pull-down.
     */
    private int pageno = 1;
    private int currpage = 1;
    private List<GuideModel> guide_datas = new ArrayList<GuideModel>();
    private URLWebApi webapi;
    private String title;
    private String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        title = getIntent().getStringExtra("title");
        categoryId = getIntent().getStringExtra("category_id");
        // A missing title falls back to a fixed label, which is also passed on as the category of
        // any entry opened from here.
        if (title == null) {
            title = "公告";
        }
        findtop(title);

        // The views must exist before initEvents attaches listeners, and both must be ready before
        // the list is put into its refreshing state.
        initViews();
        initEvents();
        // Without a category id, no request is made; pulling is disabled and a toast is shown
        // instead.
        if (categoryId!=null) {
            listview.setRefreshing();
        }else {
            listview.setMode(PullToRefreshBase.Mode.DISABLED);
            ToastUtils.showShort(this, "暂无数据");
        }

    }

    private void loadData() {
        HttpUtils http = new HttpUtils();
        String community_id = new UserPreferences(mcontext).loadCommunity_id(ApplicationSetting.defaultcommunity_id);

        // The page size is fixed at 10 and the page number is the current pageno; the community id
        // comes from user preferences.
        String
                url = webapi
                .getParam("/1.0/freshNews" + "?community_id=" + community_id +"&category_id=" + categoryId + "&pagesize=" + 10 + "&page=" + pageno);

        // The empty label is hidden while a request is in flight and shown again only from
        // onSuccess.
        isempty.setVisibility(View.GONE);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                listview.onRefreshComplete();
                // roll back to the last page that loaded
                pageno = currpage;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                listview.onRefreshComplete();
                currpage = pageno;
                // Page 1 replaces the list, so a pull-down refresh drops old entries, while later
                // pages append.
                if (pageno == 1) {
                    guide_datas.clear();
                }
                try {
                    JSONObject datas = new JSONObject(responseInfo.result);
                    int total = datas.optInt("total");
                    // A missing or zero total counts as no data, because optInt returns 0 for an
                    // absent key.
                    if (total > 0) {
                        JSONArray list = datas.optJSONArray("freshNews");
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                GuideModel model = new GuideModel();
                                model.setDatas(list.getJSONObject(i));
                                guide_datas.add(model);
                            }
                        }
                    } else {
                        ToastUtils.showShort(mcontext, "暂无数据");
                    }
                    guide_adapter.notifyDataSetChanged();

                    // Pull-up stays enabled only while fewer entries are loaded than the total.
                    // With a total of 25, pages 1 and 2 leave 10 and 20 entries, so both
                    // directions work; page 3 reaches 25, which leaves only pull-down.
                    if (guide_datas.size() < total) {
                        listview.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    if (guide_datas.size() == 0) {
                        isempty.setVisibility(View.VISIBLE);
                    } else {
                        isempty.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The adapter is still notified because page 1 may already have cleared the
                    // list before parsing failed.
                    guide_adapter.notifyDataSetChanged();
                }
            }
        });

    }

    private void initEvents() {
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageno = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageno++;
                loadData();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reading through parent.getAdapter() keeps the position consistent with the
                // adapter the list view actually shows, including any rows it wraps around
                // guide_adapter.
                GuideModel guidemodel = (GuideModel) parent.getAdapter().getItem(position);
                Intent intent = new Intent(mcontext, NoticeInfoActivity.class);
                intent.putExtra("id", guidemodel.getId());
                intent.putExtra("category", title);
                startActivity(intent);
            }
        });

    }

    private void initViews() {
        webapi = new URLWebApi(mcontext);
        listview = (PullToRefreshListView) findViewById(R.id.guide_listview);
        isempty = (TextView) findViewById(R.id.isempty);
        guide_adapter = new GuideAdapter(mcontext);
        listview.getRefreshableView().setAdapter(guide_adapter);
        // The adapter receives guide_datas once; loadData later edits that list in place and only
        // calls notifyDataSetChanged.
        guide_adapter.changeDatas(guide_datas);
    }

}
