/*
 * Drives the home screen: a banner carousel, the current room in the header, four service tiles
 * and three notice lists for categories "1", "2" and "3", with pull-to-refresh and live updates
 * from local broadcasts. onCreateView builds the views, loads the banner and shows certification
 * hints; onResume then resolves the room through HomeRoomSelectePopup and, for a logged-in
 * certified user, loads the notice list for the stored community id. The header's tag holds one of
 * the TOPSTATE values, and that value decides what a tap on the header does. HomeNoticeState is 0
 * when no list is loaded, 2 while a list request is pending and 1 once a list is drawn. Pushed
 * notices reach the lists only in state 1 and only for the current community_id, and the "more"
 * links also wait for state 1.
 */
package com.ralnotia.uhome.main.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.application.MyApplication;
import com.ralnotia.uhome.common.NoDoubleOnClickListener;
import com.ralnotia.uhome.common.model.RoomModel;
import com.ralnotia.uhome.complainandrepair.NewComplainAndRepairActivity;
import com.ralnotia.uhome.components.HomeRoomSelectePopup;
import com.ralnotia.uhome.components.SuperSwipeRefreshLayout;
import com.ralnotia.uhome.components.autoscroll.AutoScrollView;
import com.ralnotia.uhome.guide.GuideActivity;
import com.ralnotia.uhome.main.home.model.AdvertModel;
import com.ralnotia.uhome.main.home.model.HomeNoticeModel;
import com.ralnotia.uhome.main.neighbor.NeighborFragment;
import com.ralnotia.uhome.payment.NewPropertyDetailActivity;
import com.ralnotia.uhome.sendcode.ApplyReceiptActivity;
import com.ralnotia.uhome.sendcode.SendCodeActivity;
import com.ralnotia.uhome.util.CheckLoginUtils;
import com.ralnotia.uhome.util.CheckUtil;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;
import com.ralnotia.uhome.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

  /**
   * Values kept as the tag of community_name: LOGIN when logged out, RESTART to force the room
   * popup to be rebuilt, SHOWDIALOG once a room is chosen, LODING while the popup is being
   * created, and NODATA when the user has no rooms. onMyClick branches on them.
   */
  private static final int TOPSTATE_LOGIN = 0;
  private static final int TOPSTATE_RESTART = 1;
  private static final int TOPSTATE_SHOWDIALOG = 2;
  private static final int TOPSTATE_LODING = 3;
  private static final int TOPSTATE_NODATA = 4;
  private TextView community_name;
  private ImageView imageView;
  private TextView textView;
  private Context mContext;
  /**
   * Community whose notices are shown. It starts as "-1", the same default passed to
   * loadCommunity_id, and changeCommunity_Reflush replaces it with the stored id each time it
   * reloads, so a change in the stored id is what triggers a reload.
   */
  private String community_id = "-1";
  /**
   * Created in setCommunityName and null until the user is logged in. Code that reads it either
   * checks for null or depends on a tag that only its own callbacks set.
   */
  private HomeRoomSelectePopup roomselecte;
  private RelativeLayout wuye_service_linear;
  private RelativeLayout fangxingtiao_service_linear;
  private RelativeLayout tousu_service_linear;
  private RelativeLayout fangke_service_linear;
  private AutoScrollView slideView;
  private Dialog dialog;
  private UserPreferences userpreference;
  private TextView banshi_more;
  private NoDoubleOnClickListener onclicklistener;
  private LocalBroadcastManager localmanager;
  /**
   * 菊花
   */
  private ProgressBar progressBar;
  private URLWebApi webApi;
  private TextView tongzhi_more;
  private TextView zimei_more;
  /**
   * Banner request handle, kept so loadguangao can cancel a request still in flight and reflush
   * can see whether the last one failed.
   */
  private HttpHandler<String> httphandler2;
  /**
   * Notices shown, filled from the list response and extended by createOneView for each pushed
   * item; Check searches it to tell a new push from an update. It stays null until the first
   * successful list response.
   */
  private ArrayList<HomeNoticeModel> homenotice_datas = null;
  //标记最新数据状态
  private int HomeNoticeState = 0;
  private View rootview;
  //首页顶部
  private RelativeLayout home_top;
  private SuperSwipeRefreshLayout swipe_container;
  /**
   * The code treats child 0 of each notice layout as a fixed first row, with notice rows starting
   * at index 1. Each layout carries a "yes"/"no" tag telling whether real rows or the "none yet"
   * text follow that first row.
   */
  private LinearLayout zimeinew_content;
  private LinearLayout banshizhinan_content;
  private LinearLayout tongzhi_content;

  /**
   * Notice-list request handle, cancelled by initHomeNoticeData when still running and checked for
   * FAILURE by reflush.
   */
  private HttpHandler<String> httphander3;

  private LayoutInflater inflater;
  /**
   * Local broadcasts on "ralnotia.add.notice". "notice" fetches one pushed item, "change_community"
   * sets the header tag to TOPSTATE_RESTART so the next setCommunityName rebuilds the room popup,
   * and "check_community" forwards the bound rooms to an existing popup.
   */
  BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String type = intent.getStringExtra("type");
      if (type.equals("notice")) {
        String id = intent.getStringExtra("id");
        if (id != null) {
          // Only the id arrives in the broadcast; initData fetches the item and addOneToNotice
          // decides whether it is shown.
          initData(id);
        }
      } else if (type.equals("change_community")) {//选择好新的地址之后刷新
        community_name.setTag(TOPSTATE_RESTART);
      } else if (type.equals("check_community")) {//真实绑定地址的json数组
        String jsonarray = intent.getStringExtra("jsonarray");
        // When the popup does not exist yet, the room list carried by the broadcast is dropped.
        if (roomselecte != null) {
          roomselecte.setCheckCommunity(jsonarray);
        }
      }
    }
  };
  /**
   * Shared click handler for every notice row. The row's tag is its HomeNoticeModel, whose id goes
   * to NoticeInfoActivity together with a label chosen by category_id "1", "2" or "3"; any other
   * category id sends no category extra.
   */
  private NoDoubleOnClickListener homeNoticeClickListener = new NoDoubleOnClickListener() {
    @Override
    public void onNoDoubleClick(View v) {
      HomeNoticeModel model = (HomeNoticeModel) v.getTag();
      Intent intent = new Intent(mContext, NoticeInfoActivity.class);
      intent.putExtra("id", model.getId());
      if (model.getCategory_id().equals("1")) {
        intent.putExtra("category", "自媒新闻");
      } else if (model.getCategory_id().equals("2")) {
        intent.putExtra("category", "通知公告");
      } else if (model.getCategory_id().equals("3")) {
        intent.putExtra("category", "办事指引");
      }
      startActivity(intent);
    }
  };

  /**
   * Order matters: initViews sets mContext, inflater and webApi and finds the views that
   * initEvents, loadguangao and addToHomeNoticeNoDataLinearLayout then use. The lists start with
   * the certification hint until onResume loads real notices. The receiver registered here is
   * unregistered in onDestroy.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootview = inflater.inflate(R.layout.frangment_home, container, false);

    initViews();
    initEvents();
    loadguangao();
    addToHomeNoticeNoDataLinearLayout();

    IntentFilter filter = new IntentFilter();
    filter.addAction("ralnotia.add.notice");
    localmanager = LocalBroadcastManager.getInstance(mContext);
    localmanager.registerReceiver(receiver, filter);
    return rootview;
  }

  //推送新公告的刷新
  private void initData(String id) {
    // Fetches one notice by id after a push. The response is read as a JSON array and only element
    // 0 is used; an empty array makes getJSONObject(0) throw JSONException, which is caught, so
    // nothing changes. A failed request is ignored as well.
    HttpUtils http = new HttpUtils();
    String url = webApi.get("/1.0/freshNews/" + id);
    http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
      @Override
      public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
          JSONArray array = new JSONArray(responseInfo.result);
          if (array != null) {
            JSONObject obj = array.getJSONObject(0);
            HomeNoticeModel model = new HomeNoticeModel();
            model.setDatas(obj);
            // The item's own community_id is passed along so addOneToNotice can drop pushes meant
            // for another community.
            String nowcommunity_id = obj.optString("community_id");
            addOneToNotice(model, nowcommunity_id);
          }
        } catch (JSONException e) {
        }

      }

      @Override
      public void onFailure(HttpException error, String msg) {

      }
    });
  }

  /**
   * Merges one pushed notice into the lists, only while HomeNoticeState is 1 and only when the
   * push's community matches community_id. A notice whose id is already known gets its row title
   * updated. A new one is inserted at index 1, just under the fixed first row, so the newest
   * notice is on top.
   */
  private void addOneToNotice(HomeNoticeModel model, String nowcommunity_id) {
    if (model == null)
      return;
    if (HomeNoticeState != 1)
      return;
    if (nowcommunity_id.equals(community_id)) {
      if (Check(model)) {
        if (model.getCategory_id().equals("1")) {
          ChangeView(model, zimeinew_content);
        } else if (model.getCategory_id().equals("2")) {
          ChangeView(model, tongzhi_content);
        } else if (model.getCategory_id().equals("3")) {
          ChangeView(model, banshizhinan_content);
        }
      } else {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(mContext, 50));
        View view = createOneView(model);
        if (model.getCategory_id().equals("1")) {
          // Tag "no" means the row after the first is the "none yet" text. Everything but the
          // first child is cleared, the notice becomes the only row and the tag turns "yes".
          if (((String) zimeinew_content.getTag()).equals("no")) {
            ViewUtil.removeAllSaveFirst(zimeinew_content);
            zimeinew_content.addView(view, params);
            zimeinew_content.setTag("yes");
          } else {
            // At 4 or more children, the insert is followed by dropping the last child, so the
            // count stays the same. For example, header plus 3 rows is 5 children after the insert
            // and 4 after the removal, losing the oldest row. Below 4 children the list simply
            // grows by one.
            if (zimeinew_content.getChildCount() >= 4) {
              zimeinew_content.addView(view, 1, params);
              zimeinew_content.removeViewAt(zimeinew_content.getChildCount() - 1);
            } else {
              zimeinew_content.addView(view, 1, params);
            }
          }
        } else if (model.getCategory_id().equals("2")) {
          // Same placeholder-or-insert steps as for category "1", applied to the announcement
          // list.
          if (((String) tongzhi_content.getTag()).equals("no")) {
            ViewUtil.removeAllSaveFirst(tongzhi_content);
            tongzhi_content.addView(view, params);
            tongzhi_content.setTag("yes");
          } else {
            if (tongzhi_content.getChildCount() >= 4) {
              tongzhi_content.addView(view, 1, params);
              tongzhi_content.removeViewAt(tongzhi_content.getChildCount() - 1);
            } else {
              tongzhi_content.addView(view, 1, params);
            }
          }
        } else if (model.getCategory_id().equals("3")) {
          // Same steps again for the guide list.
          if (((String) banshizhinan_content.getTag()).equals("no")) {
            ViewUtil.removeAllSaveFirst(banshizhinan_content);
            banshizhinan_content.addView(view, params);
            banshizhinan_content.setTag("yes");
          } else {
            if (banshizhinan_content.getChildCount() >= 4) {
              banshizhinan_content.addView(view, 1, params);
              banshizhinan_content.removeViewAt(banshizhinan_content.getChildCount() - 1);
            } else {
              banshizhinan_content.addView(view, 1, params);
            }
          }
        }
      }
    }
  }

  /**
   * Scans rows from index 1 for a tagged model with the pushed id and replaces that row's title
   * text. The first match ends the scan. No row changes when there is no match or the layout holds
   * only its first child.
   */
  private void ChangeView(HomeNoticeModel model, LinearLayout view) {
    if (view.getChildCount() > 1) {
      for (int i = 1; i < view.getChildCount(); i++) {
        View childRenview = view.getChildAt(i);
        HomeNoticeModel old = (HomeNoticeModel) childRenview.getTag();
        if (old.getId().equals(model.getId())) {
          TextView title = (TextView) (childRenview.findViewById(R.id.item_tv));
          title.setText(model.getTitle());
          return;
        }
      }
    }
  }

  /**
   * True when the id is already in homenotice_datas, either from the list or from an earlier push.
   * False when the list has not been created yet.
   */
  private boolean Check(HomeNoticeModel model) {
    boolean ishave = false;
    if (homenotice_datas != null) {
      for (int i = 0; i < homenotice_datas.size(); i++) {
        if (model.getId().equals(homenotice_datas.get(i).getId())) {
          return true;
        }
      }
    }
    return ishave;
  }

  /**
   * Builds a row the same way addToHomeNoticeLinearLayout does and also records the model in
   * homenotice_datas. A second push with the same id therefore goes to ChangeView instead of
   * adding a duplicate row: a first push for id 42 inserts a row, and a later push for 42 only
   * retitles it.
   */
  private View createOneView(HomeNoticeModel model) {
    View view = inflater.inflate(R.layout.item_home_content, null);
    view.setTag(model);
    TextView tv = (TextView) view.findViewById(R.id.item_tv);
    tv.setText(model.getTitle());
    view.setOnClickListener(homeNoticeClickListener);
    homenotice_datas.add(model);
    return view;
  }

  /**
   * The receiver is unregistered here rather than when the view is destroyed, so broadcasts keep
   * arriving for as long as the fragment exists.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (localmanager != null) {
      localmanager.unregisterReceiver(receiver);
    }
  }

  /**
   * Reloads the notice lists when the user is logged in and certified and either the stored
   * community id differs from community_id or HomeNoticeState is 0. A logged-out or uncertified
   * user gets the certification hint back, but only when a list was shown (state 1), so a pending
   * request is left alone.
   */
  public void changeCommunity_Reflush() {
    if (CheckUtil.isLogin(mContext)) {
      if (userpreference.isRenZheng()) {
        if (!community_id.equals(userpreference.loadCommunity_id("-1")) || HomeNoticeState == 0) {
          // The lists are cleared down to their first child before the request, so stale rows from
          // the previous community never sit beside the new ones.
          ViewUtil.removeAllSaveFirst(zimeinew_content);
          ViewUtil.removeAllSaveFirst(banshizhinan_content);
          ViewUtil.removeAllSaveFirst(tongzhi_content);
          // community_id is updated before the request so that the URL and later push filtering
          // both use the new id.
          community_id = userpreference.loadCommunity_id("-1");
          initHomeNoticeData();
          // Set after the request is sent; its callbacks later move the state to 1 on a good list
          // or to 0 otherwise. While it stays 2, this method starts no second load for the same
          // community.
          HomeNoticeState = 2;
        }
      } else {
        if (HomeNoticeState == 1) {
          HomeNoticeState = 0;
          addToHomeNoticeNoDataLinearLayout();
        }
      }
    } else {
      if (HomeNoticeState == 1) {
        HomeNoticeState = 0;
        addToHomeNoticeNoDataLinearLayout();
      }
    }
  }

  /**
   * Replaces everything after each list's first child with a centred 14sp hint that the category
   * is only visible to certified users. The "yes"/"no" tags are left as they are; addOneToNotice
   * only reads them in state 1, after addToHomeNoticeLinearLayout has set them.
   */
  private void addToHomeNoticeNoDataLinearLayout() {
    ViewUtil.removeAllSaveFirst(zimeinew_content);
    ViewUtil.removeAllSaveFirst(banshizhinan_content);
    ViewUtil.removeAllSaveFirst(tongzhi_content);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(mContext, 50));
    params.leftMargin = DeviceUtil.dip2px(mContext, 13);
    params.rightMargin = DeviceUtil.dip2px(mContext, 13);
    TextView zimei_tv = new TextView(mContext);
    zimei_tv.setGravity(Gravity.CENTER);
    zimei_tv.setTextColor(getResources().getColor(R.color.tv_common));
    zimei_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    zimei_tv.setText("小区自媒新闻仅认证用户可见，请在个人中心-我的房间进行认证");
    zimeinew_content.addView(zimei_tv, params);

    TextView banshi_tv = new TextView(mContext);
    banshi_tv.setGravity(Gravity.CENTER);
    banshi_tv.setTextColor(getResources().getColor(R.color.tv_common));
    banshi_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    banshi_tv.setText("小区办事指引仅认证用户可见，请在个人中心-我的房间进行认证");
    banshizhinan_content.addView(banshi_tv, params);

    TextView tongzhi_tv = new TextView(mContext);
    tongzhi_tv.setGravity(Gravity.CENTER);
    tongzhi_tv.setTextColor(getResources().getColor(R.color.tv_common));
    tongzhi_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    tongzhi_tv.setText("小区通知公告仅认证用户可见，请在个人中心-我的房间进行认证");
    tongzhi_content.addView(tongzhi_tv, params);
  }

  /**
   * All eight views share onclicklistener, which routes to onMyClick by view id. It must run after
   * initViews has found the views.
   */
  private void initEvents() {
    wuye_service_linear.setOnClickListener(onclicklistener);
    fangxingtiao_service_linear.setOnClickListener(onclicklistener);
    tousu_service_linear.setOnClickListener(onclicklistener);
    fangke_service_linear.setOnClickListener(onclicklistener);
    community_name.setOnClickListener(onclicklistener);
    banshi_more.setOnClickListener(onclicklistener);
    tongzhi_more.setOnClickListener(onclicklistener);
    zimei_more.setOnClickListener(onclicklistener);

  }

  /**
   * Creates the shared listener, context helpers and pull-to-refresh header, then looks up the
   * views. mContext comes from getActivity, so this relies on the fragment being attached when
   * onCreateView runs.
   */
  private void initViews() {
    onclicklistener = new NoDoubleOnClickListener() {
      @Override
      public void onNoDoubleClick(View v) {
        onMyClick(v);
      }
    };

    mContext = getActivity();
    dialog = Tool.createLoadingDialog(mContext);
    inflater = LayoutInflater.from(mContext);
    webApi = new URLWebApi(mContext);
    userpreference = new UserPreferences(mContext);

    home_top = (RelativeLayout) rootview.findViewById(R.id.home_top);
    swipe_container = (SuperSwipeRefreshLayout) rootview.findViewById(R.id.swipe_container);
    View child = LayoutInflater.from(mContext).inflate(R.layout.layout_head, null);
    progressBar = (ProgressBar) child.findViewById(R.id.pb_view);
    textView = (TextView) child.findViewById(R.id.text_view);
    textView.setText("下拉刷新");
    imageView = (ImageView) child.findViewById(R.id.image_view);
    imageView.setVisibility(View.VISIBLE);
    imageView.setImageResource(R.drawable.down_arrow);
    progressBar.setVisibility(View.GONE);
    swipe_container.setHeaderView(child);
    // Pull-to-refresh reloads the banner and forces a notice reload by setting HomeNoticeState to
    // 0 before calling changeCommunity_Reflush. Only the banner request's callbacks stop the
    // spinner.
    swipe_container.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
      @Override
      public void onRefresh() {
        textView.setText("正在刷新");
        imageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadguangao();
        HomeNoticeState = 0;
        changeCommunity_Reflush();
      }

      @Override
      public void onPullEnable(boolean enable) {
        progressBar.setVisibility(View.GONE);
        textView.setText(enable ? "松开刷新" : "下拉刷新");
        imageView.setVisibility(View.VISIBLE);
        imageView.setRotation(enable ? 180 : 0);
      }

      @Override
      public void onPullDistance(int distance) {
        // Negative distances are clamped to 0. The distance becomes the top margin of home_top, so
        // the top bar moves down with the finger.
        if (distance < 0) {
          distance = 0;
        }
        ViewGroup.MarginLayoutParams parmas = (ViewGroup.MarginLayoutParams) home_top.getLayoutParams();
        parmas.setMargins(0, distance, 0, 0);
        home_top.requestLayout();
      }
    });
    wuye_service_linear = (RelativeLayout) rootview.findViewById(R.id.wuye_service_linear);
    fangxingtiao_service_linear = (RelativeLayout) rootview.findViewById(R.id.fangxingtiao_service_linear);
    tousu_service_linear = (RelativeLayout) rootview.findViewById(R.id.tousu_service_linear);
    fangke_service_linear = (RelativeLayout) rootview.findViewById(R.id.fangke_service_linear);
    zimeinew_content = (LinearLayout) rootview.findViewById(R.id.zimeinew_content);
    banshizhinan_content = (LinearLayout) rootview.findViewById(R.id.banshizhinan_content);
    tongzhi_content = (LinearLayout) rootview.findViewById(R.id.tongzhi_content);
    community_name = (TextView) rootview.findViewById(R.id.community_name);
    slideView = (AutoScrollView) rootview.findViewById(R.id.slideshowView);
    // The banner height is three quarters of the screen width; a 1080 px wide screen gives 810 px,
    // and the cast drops any fraction.
    int bannerHeight = (int) (DeviceUtil.getScreenWidth(mContext) * 0.75);
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slideView.getLayoutParams();
    params.height = bannerHeight;
    slideView.setLayoutParams(params);
    banshi_more = (TextView) rootview.findViewById(R.id.banshi_more);
    tongzhi_more = (TextView) rootview.findViewById(R.id.tongzhi_more);
    zimei_more = (TextView) rootview.findViewById(R.id.zimei_more);
  }

  /**
   * Shows the header state and owns the room popup. Logged out, it marks the header LOGIN and
   * cancels the popup's request. Logged in, it rebuilds the popup when none exists or the tag is
   * RESTART or LOGIN; roomselecte == null is tested first, so the tag is not unboxed on the very
   * first pass. Any other tag keeps the current popup.
   */
  private void setCommunityName() {
    if (!CheckUtil.isLogin(mContext)) {
      community_name.setText("未登录");
      community_name.setTag(TOPSTATE_LOGIN);
      if (roomselecte != null) {
        roomselecte.httpCancle();
      }
    } else {
      // 判断下是否已经加载过了……
      if (roomselecte == null || ((Integer) community_name.getTag() == TOPSTATE_RESTART) || (((Integer) community_name.getTag() == TOPSTATE_LOGIN))) {
        // LODING has no branch in onMyClick, so header taps do nothing until one of the callbacks
        // below sets a new tag.
        community_name.setTag(TOPSTATE_LODING);
        community_name.setText("加载中..");
        roomselecte = new HomeRoomSelectePopup(getActivity(), new HomeRoomSelectePopup.RoomChangeListener() {
          @Override
          public void onRoomChange(String room, RoomModel model) {
            // Choosing a room makes the header reopen the popup on tap and reloads notices if the
            // stored community changed. It also sets the push alias and tags to the new community
            // and type, and asks the neighbor fragment, when it exists, to refresh.
            community_name.setText(room);
            community_name.setTag(TOPSTATE_SHOWDIALOG);
            changeCommunity_Reflush();
            ((MyApplication) mContext.getApplicationContext()).setAliasAndTags(userpreference.loadUser_Id(), model.getCommunity_id(), model.getType());
            NeighborFragment fragment = (NeighborFragment) getActivity().getSupportFragmentManager().findFragmentByTag("neighbor");
            if (fragment != null) {
              fragment.changeCommunity_Reflush();
            }
          }

          // A nonzero reason marks a failed load and sets RESTART, so a tap retries. Zero means
          // the user has no rooms: it sets NODATA and clears the community and type push tags.
          // Notices are re-evaluated in both cases.
          @Override
          public void onNoDataCallBack(int resionSate) {
            changeCommunity_Reflush();
            if (resionSate != 0) {
              community_name.setText("加载失败,请点击重新加载房间");
              community_name.setTag(TOPSTATE_RESTART);
            } else {
              community_name.setText("您暂无房间,点击刷新");
              community_name.setTag(TOPSTATE_NODATA);
              ((MyApplication) mContext.getApplicationContext()).setAliasAndTags(
                      userpreference.loadUser_Id(), "", "");
            }
          }
        });
      }
    }
  }

  /**
   * Loads the full notice list for community_id. A previous request that has not ended in failure,
   * success or cancellation is cancelled first, so the older request is stopped before the new one
   * starts.
   */
  private void initHomeNoticeData() {
    if (httphander3 != null) {
      if (httphander3.getState() != HttpHandler.State.FAILURE
              && httphander3.getState() != HttpHandler.State.SUCCESS
              && httphander3.getState() != HttpHandler.State.CANCELLED) {
        httphander3.cancel();
      }
    }

    HttpUtils http = new HttpUtils();
    String url = webApi.getParam("/1.0/freshNews/freshNewlist?community_id=" + community_id);
    LogUtil.e("TGA", url);
    httphander3 = http.send(HttpRequest.HttpMethod.GET,
            url, new RequestCallBack<String>() {

              @Override
              public void onFailure(HttpException error, String msg) {
                HomeNoticeState = 0;
              }

              @Override
              public void onSuccess(ResponseInfo<String> responseInfo) {
                // The state drops to 0 before parsing, so a nonzero resultcode or a JSON error
                // leaves it at 0 and the next changeCommunity_Reflush tries again. In that case
                // the lists keep only their first child.
                HomeNoticeState = 0;
                try {
                  JSONObject obj = new JSONObject(responseInfo.result);
                  JSONObject resultobj = obj.optJSONObject("result");
                  int resultCode = resultobj.optInt("resultcode");
                  if (resultCode == 0) {
                    // Loaded only once the list is there, so pushes and "more" wait for it.
                    HomeNoticeState = 1;
                    JSONArray array = obj.optJSONArray("list");
                    // The same list object is reused and cleared, so Check only searches the ids
                    // of the latest response plus later pushes.
                    if (homenotice_datas == null) {
                      homenotice_datas = new ArrayList<HomeNoticeModel>();
                    } else {
                      homenotice_datas.clear();
                    }
                    if (array != null) {
                      for (int i = 0; i < array.length(); i++) {
                        HomeNoticeModel model = new HomeNoticeModel();
                        model.setDatas(array.getJSONObject(i));
                        homenotice_datas.add(model);
                      }
                    }
                    addToHomeNoticeLinearLayout(homenotice_datas);
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }

            }
    );
  }

  /**
   * Appends one 50dp row per model to the layout of its category "1", "2" or "3" and skips other
   * categories; rows are not capped here. The parameter is the field's own list, passed in by
   * initHomeNoticeData.
   */
  private void addToHomeNoticeLinearLayout(ArrayList<HomeNoticeModel> homenotice_datas) {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(mContext, 50));
    if (homenotice_datas != null && homenotice_datas.size() > 0) {
      for (HomeNoticeModel homeNoticeModel : homenotice_datas) {
        View view = inflater.inflate(R.layout.item_home_content, null);
        view.setTag(homeNoticeModel);
        TextView tv = (TextView) view.findViewById(R.id.item_tv);
        tv.setText(homeNoticeModel.getTitle());
        view.setOnClickListener(homeNoticeClickListener);
        if (homeNoticeModel.getCategory_id().equals("1")) {
          zimeinew_content.addView(view, params);
        } else if (homeNoticeModel.getCategory_id().equals("2")) {
          tongzhi_content.addView(view, params);
        } else if (homeNoticeModel.getCategory_id().equals("3")) {
          banshizhinan_content.addView(view, params);
        }
      }
    }
    // A layout still holding only its first child got no notice rows. It is tagged "no" and gets a
    // "none yet" text row, which addOneToNotice later replaces; otherwise it is tagged "yes".
    if (zimeinew_content.getChildCount() == 1) {
      zimeinew_content.setTag("no");
      TextView tv = new TextView(mContext);
      tv.setGravity(Gravity.CENTER);
      tv.setTextColor(getResources().getColor(R.color.tv_common));
      tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
      tv.setText("暂无自媒新闻");
      zimeinew_content.addView(tv, params);
    } else {
      zimeinew_content.setTag("yes");
    }
    if (banshizhinan_content.getChildCount() == 1) {
      banshizhinan_content.setTag("no");
      TextView tv = new TextView(mContext);
      tv.setGravity(Gravity.CENTER);
      tv.setTextColor(getResources().getColor(R.color.tv_common));
      tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
      tv.setText("暂无办事指引");
      banshizhinan_content.addView(tv, params);
    } else {
      banshizhinan_content.setTag("yes");
    }
    if (tongzhi_content.getChildCount() == 1) {
      tongzhi_content.setTag("no");
      TextView tv = new TextView(mContext);
      tv.setGravity(Gravity.CENTER);
      tv.setTextColor(getResources().getColor(R.color.tv_common));
      tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
      tv.setText("暂无通知公告");
      tongzhi_content.addView(tv, params);
    } else {
      tongzhi_content.setTag("yes");
    }
  }

  /**
   * Requests the banner ads by POST with a position_id body parameter, after cancelling any
   * request still in flight. Both callbacks stop the refresh spinner.
   */
  private void loadguangao() {
    if (httphandler2 != null) {
      if (httphandler2.getState() != HttpHandler.State.FAILURE && httphandler2.getState() != HttpHandler.State.SUCCESS && httphandler2.getState() != HttpHandler.State.CANCELLED) {
        httphandler2.cancel();
      }
    }
    HttpUtils https = new HttpUtils();
    RequestParams params = new RequestParams();
    params.addBodyParameter("position_id", "首页首屏banner位");
    String url = webApi.postParam("/1.0/advert/indexOne");
    httphandler2 = https.send(HttpRequest.HttpMethod.POST,
            url,
            params, new RequestCallBack<String>() {
              @Override
              public void onFailure(HttpException arg0, String arg1) {
                swipe_container.setRefreshing(false);
              }

              @Override
              public void onSuccess(ResponseInfo<String> responseInfo) {
                swipe_container.setRefreshing(false);

                try {
                  JSONObject obj = new JSONObject(responseInfo.result);
                  // getJSONObject and getString throw when result or resultCode is absent; that
                  // JSONException is caught below, so such a response is ignored.
                  String code = obj.getJSONObject("result").getString("resultCode");
                  // Result codes "0" and "1" are both accepted. An empty or missing list leaves
                  // the current carousel untouched.
                  if ("0".equals(code) || "1".equals(code)) {
                    JSONArray arry = obj.optJSONArray("list");
                    if (arry != null && arry.length() > 0) {
                      List<AdvertModel> ads = new ArrayList<AdvertModel>();
                      for (int i = 0; i < arry.length(); i++) {
                        AdvertModel model = new AdvertModel();
                        model.setDatas(arry.getJSONObject(i));
                        ads.add(model);
                      }
                      showCarouselImage(ads);
                    }
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }

            });
  }

  /**
   * Dots are hidden for a single ad and shown for more: 1 ad shows none, 3 ads show them.
   * Auto-scroll uses 5000 as its interval and pauses while the banner is touched.
   */
  private void showCarouselImage(List<AdvertModel> ads) {
    slideView.setImageUrls(ads);
    if (ads.size() == 1) {
      slideView.setIsshowDot(false);
    } else {
      slideView.setIsshowDot(true);
    }
    slideView.setInterva(5000);
    slideView.setStopScrollWhenTouch(true);
    slideView.startAutoScroll();

  }

  //刷新
  public void reflush() {
    // Public retry for outside callers: each part is reloaded only if its last request ended in
    // FAILURE. A failed notice request has already set HomeNoticeState to 0, which is what makes
    // changeCommunity_Reflush reload it.
    if (httphandler2 != null && httphandler2.getState() == HttpHandler.State.FAILURE) {
      loadguangao();//刷新广告
    }
    if (httphander3 != null && httphander3.getState() == HttpHandler.State.FAILURE) {
      changeCommunity_Reflush();// 刷新公告信息
    }
  }

  /**
   * Routes every click from onclicklistener by view id. The service tiles need a login, then
   * certification (owner status for the exit permit) and a passed CheckLoginUtils check before
   * their screen opens. The "more" links open GuideActivity only once a list is loaded.
   */
  public void onMyClick(View v) {
    switch (v.getId()) {
      case R.id.community_name:

        // The header acts on its TOPSTATE tag, which setCommunityName sets during onResume.
        int tag = (int) community_name.getTag();
        if (tag == TOPSTATE_LOGIN)// 点击未登录
        {
          CheckUtil.CheckLogin(mContext);
        } else if (tag == TOPSTATE_RESTART || tag == TOPSTATE_NODATA)// 重新加载房间
        {
          // NODATA becomes RESTART so that setCommunityName's reload condition (TOPSTATE_RESTART) holds.
          community_name.setTag(TOPSTATE_RESTART);
          setCommunityName();
        } else if (tag == TOPSTATE_SHOWDIALOG)// 显示房间选择窗口
        {
          roomselecte.showAtLocation(community_name, Gravity.CENTER, 0, 0);
        }

        break;
      case R.id.wuye_service_linear: //物业账单
        if (!CheckUtil.CheckLogin(mContext))
          return;
        if (userpreference.isRenZheng()) {
          CheckLoginUtils.checkLogin(mContext, dialog, new CheckLoginUtils.LoginCallBackListener() {
            @Override
            public void onSuccessCallBack() {
              Intent detailIntent = new Intent(getActivity(), NewPropertyDetailActivity.class);
              startActivity(detailIntent);
            }

            @Override
            public void onFailureCallBack() {

            }
          });
        } else {
          CheckUtil.RenzhengAttention(mContext);
        }
        break;
      case R.id.tousu_service_linear: //故障报修
        if (!CheckUtil.CheckLogin(mContext))
          return;
        if (userpreference.isRenZheng()) {
          CheckLoginUtils.checkLogin(mContext, dialog, new CheckLoginUtils.LoginCallBackListener() {
            @Override
            public void onSuccessCallBack() {
              Intent newcomplainintent = new Intent(getActivity(), NewComplainAndRepairActivity.class);
              startActivity(newcomplainintent);
            }

            @Override
            public void onFailureCallBack() {

            }
          });

        } else {
          CheckUtil.RenzhengAttention(mContext);
        }
        break;
      case R.id.fangxingtiao_service_linear: //出入证明
        if (!CheckUtil.CheckLogin(mContext))
          return;
        if (userpreference.isYeZhu()) {
          // Besides owner status this needs a chosen room whose category is "1", otherwise a toast
          // explains the limit. Tag SHOWDIALOG is set only from the popup's callback, so
          // roomselecte is non-null by the time getRoom_category is called.
          if ((int) community_name.getTag() == TOPSTATE_SHOWDIALOG && roomselecte.getRoom_category().equals("1")) {
            CheckLoginUtils.checkLogin(mContext, dialog, new CheckLoginUtils.LoginCallBackListener() {
              @Override
              public void onSuccessCallBack() {
                startActivity(new Intent(getActivity(), ApplyReceiptActivity.class));
              }

              @Override
              public void onFailureCallBack() {

              }
            });
          } else {
            ToastUtils.showShort(mContext, "此功能仅限房间住户使用");
          }
        } else {
          CheckUtil.RenzhengAttention(mContext);
        }
        break;
      case R.id.fangke_service_linear: //访客来访
        if (!CheckUtil.CheckLogin(mContext))
          return;
        if (userpreference.isRenZheng()) {
          // Same chosen-room and category "1" rule as the exit permit, but gated on certification
          // instead of owner status.
          if ((int) community_name.getTag() == TOPSTATE_SHOWDIALOG && roomselecte.getRoom_category().equals("1")) {
            CheckLoginUtils.checkLogin(mContext, dialog, new CheckLoginUtils.LoginCallBackListener() {
              @Override
              public void onSuccessCallBack() {
                startActivity(new Intent(getActivity(), SendCodeActivity.class));
              }

              @Override
              public void onFailureCallBack() {

              }
            });

          } else {
            ToastUtils.showShort(mContext, "此功能仅限房间住户使用");
          }
        } else {
          CheckUtil.RenzhengAttention(mContext);
        }
        break;
      case R.id.zimei_more://更多自媒新闻
        // Ignored until the notice list has loaded (state 1).
        if (HomeNoticeState == 1) {
          Intent intent = new Intent(mContext, GuideActivity.class);
          intent.putExtra("category_id", "1");
          intent.putExtra("title", "自媒新闻");
          startActivity(intent);
        }
        break;
      case R.id.tongzhi_more://更多通知公告
        if (HomeNoticeState == 1) {
          Intent intent = new Intent(mContext, GuideActivity.class);
          intent.putExtra("category_id", "2");
          intent.putExtra("title", "通知公告");
          startActivity(intent);
        }
        break;
      case R.id.banshi_more://更多办事指引
        if (HomeNoticeState == 1) {
          Intent intent = new Intent(mContext, GuideActivity.class);
          intent.putExtra("category_id", "3");
          intent.putExtra("title", "办事指引");
          startActivity(intent);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Runs on each return to the screen. The header and popup are first brought in line with the
   * login state, then notices reload if the stored community changed or none are loaded.
   */
  @Override
  public void onResume() {
    setCommunityName();
    changeCommunity_Reflush();
    super.onResume();
  }
}
