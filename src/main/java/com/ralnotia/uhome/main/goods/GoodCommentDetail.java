/*
 * Shows the reviews for one goods item, whose id comes from the "goodid" intent extra, as a
 * pull-to-refresh list that loads ten reviews per page from the goodsReview endpoint. onCreate
 * wires up the views and the refresh listener, then sets the list refreshing. Pulling down resets
 * to page 1 and pulling up moves to the next page; both call loadData. loadData cancels any
 * pending request and sends a GET. On success it replaces the list for page 1 or appends for later
 * pages, and allows pull-up only while fewer reviews are held than the server's count. The adapter
 * shares the same list object, so every change shows after notifyDataSetChanged.
 */
package com.ralnotia.uhome.main.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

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
import com.ralnotia.uhome.main.goods.adapter.GoodUserCommentAdapter;
import com.ralnotia.uhome.main.goods.model.GoodUserComment;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.URLWebApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品评论详情
 *
 */
public class GoodCommentDetail extends CommonActivity{

    /**
     * This list is shared by reference with the adapter created in initViews. It is only changed
     * in place and never reassigned, so the adapter always sees the current rows.
     */
    private List<GoodUserComment> mGoodComment = new ArrayList<GoodUserComment>();
    /**
     * The page number being requested. The refresh callbacks change it before calling loadData,
     * and onFailure sets it back to currentno.
     */
    private int pageno = 1;
    /**
     * The last page that loaded successfully. Example: page 2 loaded, a pull-up asks for 3 and
     * fails, so pageno returns to 2 and the next pull-up asks for 3 again.
     */
    private int currentno = 1;
    private GoodUserCommentAdapter mUsercommentAdapter;
    private String choiceViewgoodId;
    /**
     * Holds the most recent request so the next loadData can cancel it if it has not finished.
     */
    private HttpHandler<String> httphandler1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_goodcommentdetail);
        findtop("评论详情");
        initViews();
        initEvents();
        // This must run after initEvents, because the first page is loaded only through the
        // refresh listener registered there.
        xlistview.setRefreshing();
    }

    private void loadData() {
        // A request that has not failed, succeeded or been cancelled is cancelled before a new one
        // is sent. For example, pulling down while page 3 is still loading abandons page 3.
        if ((httphandler1 != null) && (httphandler1.getState() != HttpHandler.State.FAILURE) && (httphandler1.getState() != HttpHandler.State.SUCCESS) && (httphandler1.getState() != HttpHandler.State.CANCELLED)) {
            httphandler1.cancel();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("/1.0/goodsReview?goods_id=");
        // The id and the paging parameters are appended only for a non-empty id. Without an id,
        // the path ends at "goods_id=".
        if (choiceViewgoodId != null && !StringUtils.isEmpty(choiceViewgoodId)) {
            sb.append(choiceViewgoodId).append("&page=").append(pageno).append("&pagesize=10");
        }
        String url = new URLWebApi(this).getParam(sb.toString());
        HttpUtils http = new HttpUtils();
        httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Records the page whose result has just arrived, so a later failure can roll back
                // to it.
                currentno = pageno;

                xlistview.onRefreshComplete();
                // A page-1 result replaces the whole list, and later pages append to it.
                if (currentno == 1 && mGoodComment != null) {
                    mGoodComment.clear();
                    mUsercommentAdapter.notifyDataSetChanged();
                }

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                    JSONArray arrayList = jsonObject.optJSONArray("goods_reviews");
                    // getInt throws when "count" is missing. The catch then shows a toast, and
                    // nothing from this response is appended; on page 1 the list has already been
                    // cleared.
                    int totalSize = jsonObject.getInt("count");

                    if (arrayList != null) {

                        for (int i = 0; i < arrayList.length(); i++) {
                            GoodUserComment aGoodComment = new GoodUserComment();
                            aGoodComment.setDatas(arrayList.getJSONObject(i));
                            mGoodComment.add(aGoodComment);
                        }
                        mUsercommentAdapter.notifyDataSetChanged();
                    }

                    // Example: count is 25. After page 1 there are 10 rows, so the mode is BOTH
                    // and pull-up is allowed. After page 3 there are 25 rows, so only pull-down
                    // remains.
                    if (mGoodComment.size() < totalSize) {
                        xlistview.setMode(PullToRefreshBase.Mode.BOTH);
                    }else{
                        xlistview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(getApplicationContext(), e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                xlistview.onRefreshComplete();
                pageno = currentno;
                ToastUtils.HttpToast(error.getExceptionCode(), getApplicationContext(), 0);
            }
        });
    }

    private void initEvents() {
        btn_left.setOnClickListener(onclick);
        // The list starts with pull-down only; loadData widens it to BOTH once the server reports
        // more reviews.
        xlistview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        xlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                pageno = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageno = pageno + 1;
                loadData();
            }
        });
    }

    private void initViews() {

        Intent aIntent = getIntent();
        choiceViewgoodId = aIntent.getStringExtra("goodid");
        xlistview = (PullToRefreshListView) findViewById(R.id.lvUsercommentdetails);
        mUsercommentAdapter = new GoodUserCommentAdapter(this, mGoodComment);
        xlistview.getRefreshableView().setAdapter(mUsercommentAdapter);
    }

    private PullToRefreshListView xlistview;
}
