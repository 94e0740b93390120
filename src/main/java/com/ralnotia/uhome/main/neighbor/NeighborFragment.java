/*
 * Shows a community's discussion topics as a paged pull-to-refresh list, filtered by category
 * tabs. On resume, a logged-in, certified user whose stored community differs from the one shown
 * gets a reset list, and that community's categories are fetched. One radio button is built per
 * category and the first is clicked. A category click resets paging and starts a refresh whose
 * listener calls loadDatas, which fetches ten topics per page into topics1 and hands that list to
 * the adapter. When an activity returns with request and result codes both 3, onActivityResult
 * refetches the topic named by its topicid extra and swaps it into the list in place.
 */
package com.ralnotia.uhome.main.neighbor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.NoDoubleOnClickListener;
import com.ralnotia.uhome.main.home.PublishedActivity;
import com.ralnotia.uhome.main.neighbor.adapter.NeighborCommentAdapter;
import com.ralnotia.uhome.main.neighbor.model.CommunityTopic;
import com.ralnotia.uhome.main.neighbor.model.CommunityTopicType;
import com.ralnotia.uhome.main.neighbor.model.ParseJsonModelTask;
import com.ralnotia.uhome.util.CheckUtil;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeighborFragment extends Fragment {
    private View view;
    private Context mContext;
    private TextView mtitle;
    private ImageButton ibtn_left;
    private ImageButton btn_right;
    private RadioGroup category_group;

    private TextView tvCommunityName;
    private TextView tvCommunityTotalTopic;
    private PullToRefreshListView rf_listview;

    private NeighborCommentAdapter adapter = null;
    private TextView isempty;
    private List<CommunityTopic> topics1 = new ArrayList<CommunityTopic>();

    private UserPreferences userpreferences;

    /**
     * Page being requested; pull-up increments it before loading, and a failed load restores it
     * from currpage.
     */
    private int pageno = 1;
    /**
     * Last page that loaded successfully, kept so pageno can be rolled back when a request fails.
     */
    private int currpage = 1;
    /**
     * Selected category id; starts null and is set to "-1" on a community change, so the next
     * category click counts as a change in onMyClick.
     */
    private String category_id;
    /**
     * Total topic count from the server, shown in the header, compared with the list size to
     * decide whether more pages exist, and decremented locally when a topic is deleted.
     */
    private int topicnum;
    /**
     * Starts at "-1", so the first resume that finds a stored community id triggers a load.
     */
    private String commutyid = "-1";//当前选择的社区

    private URLWebApi webApi;
    /**
     * Handles for the category request (checked by reflush), the single-topic refresh (cancelled
     * by changeCategory) and the page load (cancelled before the next page load starts).
     */
    private HttpHandler<String> httphandler;
    private HttpHandler<String> httphandler1;
    private HttpHandler<String> httphandler2;

    private NoDoubleOnClickListener onclicklistener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews needs the inflated view to find its children, and it must run before
        // initEvents because it creates the click listener that initEvents attaches.
        view = inflater.inflate(R.layout.fragment_neighbor, container, false);
        initViews();
        initEvents();
        return view;
    }

    /**
     * 获取 顶部分类
     */
    private void loadTopCategory() {
        HttpUtils http = new HttpUtils();
        String url = webApi.getParam("/1.0/topicCategory?parent_id=&community_id=" + commutyid + "&newsLimit=5");
        httphandler =
                http.send(HttpRequest.HttpMethod.GET,
                        url,
                        new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject obj = new JSONObject(responseInfo.result);

                                    // Only result code "0" is parsed, so any other code leaves the
                                    // category bar empty; reflush retries only after an HTTP
                                    // failure, not after a non-zero result code.
                                    if (obj.optJSONObject("result").optString("resultCode").equals("0")) {
                                        JSONArray array = obj.optJSONObject("obj").optJSONArray("categoryLists");
                                        if (array != null) {
                                            // Caches the raw categoryLists JSON string;
                                            // changeCommunity_Reflush blanks this key before
                                            // fetching a new community's categories.
                                            userpreferences.putString("topc_category_list", obj.optJSONObject("obj").optString("categoryLists"));
                                            List<CommunityTopicType> top_category = new ArrayList<>();
                                            for (int i = 0; i < array.length(); i++) {
                                                CommunityTopicType model = new CommunityTopicType();
                                                model.setDatas(array.getJSONObject(i));
                                                top_category.add(model);
                                            }
                                            createType(top_category);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A malformed response is only logged, leaving the category
                                    // bar empty.
                                    e.printStackTrace();
                                }
                            }

                            // The handler's state becomes FAILURE here, which is what lets reflush
                            // retry the request.
                            @Override
                            public void onFailure(HttpException error, String msg) {

                            }

                        }
                );
    }

    /*
    * 创建分类
    * */
    private void createType(List<CommunityTopicType> top_category) {
        // An empty list adds no buttons and selects nothing, so no topics load.
        if (top_category.size() > 0) {
            // Splits the screen width minus 30dp evenly; e.g. a 1080px screen at density 3 gives
            // (1080 - 90) / 3 = 330px per button for three categories.
            int width = (DeviceUtil.getScreenWidth(mContext) - DeviceUtil.dip2px(mContext, 30)) / top_category.size();
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.WRAP_CONTENT);
            CommunityTopicType model;
            RadioButton radio_btn;
            for (int i = 0; i < top_category.size(); i++) {
                model = top_category.get(i);
                radio_btn = new RadioButton(mContext);
                radio_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                radio_btn.setText(model.getName());
                radio_btn.setTextColor(getResources().getColorStateList(R.drawable.neig_title_textcolor));
                radio_btn.setGravity(Gravity.CENTER);
                radio_btn.setTag(model.getId());
                radio_btn.setButtonDrawable(new ColorDrawable(0));
                radio_btn.setOnClickListener(onclicklistener);
                // With a single category it gets the left-edge background, because i == 0 is
                // checked first.
                if (i == 0) {
                    radio_btn.setBackgroundResource(R.drawable.neig_title_left);
                } else if (i == top_category.size() - 1) {
                    radio_btn.setBackgroundResource(R.drawable.neig_title_right);
                } else {
                    radio_btn.setBackgroundResource(R.drawable.neig_title_center);
                }
                category_group.addView(radio_btn, params);
                // The tag holds the index of the button to select after building; it is always
                // "0", so the first category is chosen.
                category_group.setTag(String.valueOf(0));
            }
            String tag = (String) category_group.getTag();
            // performClick goes through onclicklistener into onMyClick, which selects that
            // category and starts loading its topics.
            if (tag != null)
                category_group.getChildAt(Integer.parseInt(tag)).performClick();
        }
    }

    /*
    * 刷新服务器获取数据
    * */
    public void reflush() {
        // Retries only a failed category request; a pending or successful one is left alone.
        if (httphandler != null && httphandler.getState() == HttpHandler.State.FAILURE)
            loadTopCategory();
    }

    public void changeCommunity_Reflush() {
        // Runs only for a certified user whose stored community id differs from the one shown, so
        // an uncertified user never gets categories or topics loaded here.
        if (userpreferences.isRenZheng() && !commutyid.equals(new UserPreferences(mContext).loadCommunity_id("-1"))) {
            commutyid = userpreferences.loadCommunity_id("-1");
            setcommunityName();
            // Old buttons are removed so createType does not append to them, pulling is disabled
            // until a category is chosen, and category_id becomes "-1" so the first new category
            // click counts as a change.
            category_group.removeAllViews();
            rf_listview.setMode(PullToRefreshBase.Mode.DISABLED);
            pageno = 1;
            currpage = 1;
            category_id = "-1";
            topics1.clear();
            adapter.notifyDataSetChanged();
            rf_listview.onRefreshComplete();
            userpreferences.putString("topc_category_list", "");
            loadTopCategory();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged-out users trigger no loading at all.
        if (CheckUtil.isLogin(mContext))
            changeCommunity_Reflush();
    }

    /*
    * 事件集合
    * */
    private void initEvents() {
        btn_right.setOnClickListener(onclicklistener);
        rf_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Page 1 makes onSuccess clear the list before adding results, so a pull-down
                // replaces the contents.
                pageno = 1;
                loadDatas(category_id);// 重新拿数据
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request; onFailure restores it from currpage.
                pageno++;
                loadDatas(category_id);
            }
        });
    }

    private void reduce() {
        // Called from the adapter's delete callback; the count is adjusted locally without asking
        // the server, and the empty label appears once it reaches zero.
        topicnum--;
        tvCommunityTotalTopic.setText("话题" + topicnum);
        if (topicnum <= 0) {
            isempty.setVisibility(View.VISIBLE);
        }
    }

    /*
    * 设置社区名称
    * */
    private void setcommunityName() {
        String communityName = userpreferences.loadCommunity_Name("");
        tvCommunityName.setText(communityName);
    }

    /*
    *
    通过handler加载数据
    * */
    public void loadDatas(final String nowcategory_id) {
        // Cancels a page request still in flight, i.e. one not yet failed, succeeded or cancelled,
        // so two pages never load at once.
        if (httphandler2 != null && httphandler2.getState() != HttpHandler.State.FAILURE && httphandler2.getState() != HttpHandler.State.SUCCESS && httphandler2.getState() != HttpHandler.State.CANCELLED)
            httphandler2.cancel();
        isempty.setVisibility(View.GONE);
        // 10000 ms timeout, with GET responses cached for 5000 ms.
        HttpUtils http = new HttpUtils(10000);
        http.configCurrentHttpCacheExpiry(5000);
        StringBuilder sb = new StringBuilder();
        // Uses the field category_id, which equals nowcategory_id at call time; ten topics per
        // page, each with up to three comments.
        sb.append("/1.0/topic?community_id=" + commutyid)
                .append("&category_id=" + category_id)
                .append("&subject_page=" + pageno)
                .append("&subject_pagesize=" + "10")
                .append("&comment_pagesize=" + "3");
        String url = webApi.getParam(sb.toString());
        httphandler2 = http.send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Drops responses for a category that is no longer selected, including the
                        // refresh-complete call, so a slow old request cannot touch the new list.
                        if (category_id.equals(nowcategory_id)) {
                            rf_listview.onRefreshComplete();
                            // Undoes a failed pull-up; e.g. pageno 3 with currpage 2 goes back to
                            // 2, so the next pull-up asks for page 3 again.
                            pageno = currpage;
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (category_id.equals(nowcategory_id)) {
                            rf_listview.onRefreshComplete();
                            currpage = pageno;
                            // Page 1 replaces the list; later pages append to it.
                            if (pageno == 1) {
                                topics1.clear();
                            }

                            try {
                                JSONObject obj = new JSONObject(
                                        responseInfo.result);
                                topicnum = obj.optJSONObject("result").optInt(
                                        "totalSize");
                                tvCommunityTotalTopic.setText("话题" + topicnum);
                                JSONArray array = obj.optJSONArray("list");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        CommunityTopic model = new CommunityTopic();
                                        model.setDatas(array.getJSONObject(i));
                                        topics1.add(model);
                                    }
                                }
                                adapter.changeDatas(topics1);
                                // Pull-up stays enabled only while more topics exist; e.g.
                                // totalSize 25 gives BOTH after pages 1 and 2 (10, 20 items) and
                                // PULL_FROM_START after page 3 (25 items).
                                if (topics1.size() < topicnum) {
                                    rf_listview
                                            .setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                    rf_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                                // The empty label follows the list size after each successful
                                // load.
                                if (topics1 != null && topics1.size() != 0) {
                                    isempty.setVisibility(View.GONE);
                                } else {
                                    isempty.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /*
    控件初始化
  * */
    private void initViews() {
        // One listener serves the send button and every category button; onMyClick tells them
        // apart by view identity.
        onclicklistener = new NoDoubleOnClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                onMyClick(v);
            }
        };
        onclicklistener.setMin_click_delay_time(50);
        mContext = getActivity();
        userpreferences = new UserPreferences(mContext);
        webApi = new URLWebApi(mContext);

        ibtn_left = (ImageButton) view.findViewById(R.id.ibtn_left);
        ibtn_left.setVisibility(View.GONE);

        mtitle = (TextView) view.findViewById(R.id.tv_top_title);
        mtitle.setText("邻里");

        category_group = (RadioGroup) view.findViewById(R.id.category_group);

        btn_right = (ImageButton) view.findViewById(R.id.btn_right_send);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setImageResource(R.drawable.btn_send_selector);

        tvCommunityName = (TextView) view.findViewById(R.id.tvCommunityName);
        tvCommunityTotalTopic = (TextView) view.findViewById(R.id.tvCommunityTotalTopic);

        rf_listview = (PullToRefreshListView) view.findViewById(R.id.pullrefrashlistview);
        // topics1 is passed to the adapter, and every change to it here is followed by
        // notifyDataSetChanged or changeDatas.
        adapter = new NeighborCommentAdapter(mContext, topics1, this);
        // Deleting a topic through the adapter only lowers the displayed count; the list itself is
        // not reloaded here.
        adapter.setOnDeleteListener(new NeighborCommentAdapter.OnDeleteListener() {
            @Override
            public void onDeleteCallBack() {
                reduce();
            }
        });
        rf_listview.getRefreshableView().setAdapter(adapter);

        isempty = (TextView) view.findViewById(R.id.isempty);
    }

    private void onMyClick(View v) {
        // Publishing needs a logged-in user who is also certified; otherwise a toast is shown.
        if (v == btn_right) {
            if (CheckUtil.CheckLogin(mContext)) {
                if (userpreferences.isRenZheng()) {
                    startActivity(new Intent(getActivity(), PublishedActivity.class));
                } else {
                    ToastUtils.showShort(mContext, R.string.renzheng_attention);
                }
            }
        } else {
            // Any other clicked view is a category button whose tag is its category id; clicking
            // the already selected category does nothing.
            String tag = (String) v.getTag();
            if (tag != null && !tag.equals(category_id)) {
                category_id = tag;
                changeCategory();
            }
        }
    }

    /**
     * 切换分类
     */
    private void changeCategory() {
        // Resets both page counters and empties the list before the new category loads, so no rows
        // from the old category remain.
        pageno = 1;
        currpage = 1;
        topics1.clear();
        adapter.notifyDataSetChanged();
        rf_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        rf_listview.onRefreshComplete();
        // No direct loadDatas call is made; the new category's first page loads through the
        // pull-down listener from initEvents, which setRefreshing is relied on to fire.
        rf_listview.setRefreshing();
        // Cancels a pending single-topic refresh so it cannot land after the list has been
        // switched.
        if (httphandler1 != null && httphandler1.getState() != HttpHandler.State.FAILURE && httphandler1.getState() != HttpHandler.State.SUCCESS && httphandler1.getState() != HttpHandler.State.CANCELLED)
            httphandler1.cancel();
    }

    /*
                    点赞 和 发布评论 过后刷新列表的单条数据
                  */
    private void reflushone(String topicid) {
        HttpUtils http = new HttpUtils();
        StringBuilder sb = new StringBuilder();
        // Fetches one topic with its first page of three comments, matching the comment page size
        // used for the list.
        sb.append("/1.0/topic/" + topicid)
                .append("?page=1&pagesize=3");
        String url = webApi.getParam(sb.toString());
        httphandler1 = http.send(
                HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result.toString();
                        // If parsing yields null, the list is left unchanged.
                        ParseJsonModelTask task = new ParseJsonModelTask(CommunityTopic.class, 2);
                        CommunityTopic topic = (CommunityTopic) task.parseStringValue(result);
                        if (topic != null) {
                            updatelist(topic);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0,
                                          String arg1) {

                    }
                });
    }

    /*
* 刷新 发布的评论的 话题 的界面
* */
    private void updatelist(CommunityTopic topic) {
        for (int i = 0; i < topics1.size(); i++) {
            // Replaces the first topic with the same id at the same position; if no topic matches,
            // e.g. after a category switch, the result is ignored.
            if (topics1.get(i).getId().equals(topic.getId())) {
                topics1.remove(i);
                topics1.add(i, topic);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result where request and result codes are both 3 triggers a refresh, and its
        // topicid extra names the topic to refetch.
        if (requestCode == 3 && resultCode == 3) {
            reflushone(data.getStringExtra("topicid"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
