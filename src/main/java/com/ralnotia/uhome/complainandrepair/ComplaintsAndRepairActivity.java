/*
 * Shows the current user's complaints and repair requests as a pull-to-refresh list that is loaded
 * ten items per page from the ComplainServiceNew index endpoint. Pulling down reloads page 1, and
 * pulling up asks for the next page. loadData sends the GET request, and its callback fills the
 * shared biaodandatas list that the adapter displays. Tapping a row opens ComplainInfoActivity for
 * that record. When that screen returns result code 1, the matching record's state is set to "4"
 * in place, without reloading.
 */
package com.ralnotia.uhome.complainandrepair;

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
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.complainandrepair.adapter.ComplainListsAdapter;
import com.ralnotia.uhome.complainandrepair.model.ComplaintsModel;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.URLWebApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @Description 投诉报修
 */
public class ComplaintsAndRepairActivity extends CommonActivity {

    private HttpHandler<String> httphandler1;
    private PullToRefreshListView listView;
    private ComplainListsAdapter adapter;// 适配器
    private TextView isempty;
    private URLWebApi webApi;

    /**
     * biaodanindexPage is the page being requested and biaodancurrPage is the last page that
     * loaded. A failed request copies the second back into the first.
     */
    private int biaodanindexPage = 1;
    private int biaodancurrPage = 1;
    private List<ComplaintsModel> biaodandatas = new ArrayList<ComplaintsModel>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaintsandrepair);
        findtop("投诉报修");
        initViews();
        initEvents();
        // initEvents has already run, so the refresh listener is registered before the list enters
        // its refreshing state.
        listView.setRefreshing();
    }

    private void loadData() {
        // Any request that has not yet reached FAILURE, SUCCESS or CANCELLED is still running and
        // is cancelled. This keeps a late response from an older page out of the list.
        if (httphandler1 != null && httphandler1.getState() != HttpHandler.State.FAILURE && httphandler1.getState() != HttpHandler.State.SUCCESS && httphandler1.getState() != HttpHandler.State.CANCELLED) {
            httphandler1.cancel();
        }
        HttpUtils http = new HttpUtils();
        String url = webApi.getParam("/1.0/ComplainServiceNew/index?page=" + biaodanindexPage);
        // The empty-state text stays hidden while a request is in flight. onSuccess decides
        // whether to show it again.
        isempty.setVisibility(View.GONE);
        httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                listView.onRefreshComplete();
                // This rolls back the page counter so a failed pull-up does not skip a page. For
                // example, with page 2 loaded, pulling up sets the index to 3. If that fails, the
                // index returns to 2, and the next pull-up asks for page 3 again.
                biaodanindexPage = biaodancurrPage;
                ToastUtils.HttpToast(error.getExceptionCode(), mcontext, 0);

            }

            @Override
            public void onSuccess(ResponseInfo<String> resultObj) {
                listView.onRefreshComplete();
                biaodancurrPage = biaodanindexPage;
                // Page 1 replaces the list and later pages append to it. The clear happens before
                // parsing, so a page-1 response that is not valid JSON leaves the list empty and a
                // toast says the load failed.
                if (biaodancurrPage == 1) {
                    if (biaodandatas != null) {
                        biaodandatas.clear();
                    }
                }
                try {
                    JSONArray data = new JSONArray(resultObj.result);
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            ComplaintsModel complainModel = new ComplaintsModel();
                            complainModel.setDatas(data.getJSONObject(i));
                            biaodandatas.add(complainModel);
                        }
                    }
                    adapter.changeDatas(biaodandatas);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(mcontext, "加载失败");
                }
                // This assumes full pages of ten. After page 2, 17 items is fewer than 20, so only
                // pull-down stays enabled. With 20 items, pull-up is allowed for page 3.
                if (biaodandatas.size() < biaodanindexPage * 10) {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                if (biaodandatas.size() == 0) {
                    isempty.setVisibility(View.VISIBLE);
                } else {
                    isempty.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The clicked position is one higher than the data index, so row position 1 reads
                // biaodandatas[0].
                ComplaintsModel complaintsModel = biaodandatas.get(position - 1);
                Intent intent = new Intent(mcontext, ComplainInfoActivity.class);
                intent.putExtra("id", complaintsModel.getId());
                intent.putExtra("model", complaintsModel.getModel());
                startActivityForResult(intent, 1);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                biaodanindexPage = 1;
                // This recreates the list only if it has been nulled. Every page then appends to
                // the same list object.
                if (biaodandatas == null) {
                    biaodandatas = new ArrayList<ComplaintsModel>();
                }
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                biaodanindexPage++;
                loadData();
            }


        });
    }

    private void initViews() {
        webApi = new URLWebApi(this);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        adapter = new ComplainListsAdapter(this);
        listView.getRefreshableView().setAdapter(adapter);
        isempty = (TextView) findViewById(R.id.isempty);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used when opening ComplainInfoActivity. The returned "id"
        // extra picks the first record in the adapter's list with that id.
        if (requestCode == 1 && resultCode == 1) {
            String id = data.getStringExtra("id");
            for (int i = 0; i < adapter.list.size(); i++) {
                ComplaintsModel complaintsModel = (ComplaintsModel) adapter.list.get(i);
                if (id.equals(complaintsModel.getId())) {
                    complaintsModel.setState("4");
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
