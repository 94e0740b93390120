/*
 * Shows one neighbourhood topic with its author, text, image grid, like and comment counts, and a
 * pull-to-refresh list of its comments and replies. A refresh calls loadData, which fetches a page
 * of the topic and stores it in the shared topic field. On the first page, initLocationData fills
 * the header and the adapter's list is replaced; later pages are appended. Liking, sharing,
 * reporting, replying and deleting all read that same topic field, and several of these actions
 * finish the screen if no topic has loaded yet. Replying and deleting trigger a fresh refresh so
 * the header and list come back from the server.
 */
package com.ralnotia.uhome.main.neighbor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.common.NoDoubleOnClickListener;
import com.ralnotia.uhome.components.CircleImageView;
import com.ralnotia.uhome.components.CustomAlertView;
import com.ralnotia.uhome.components.SharePopupWindow;
import com.ralnotia.uhome.components.model.ShareModel;
import com.ralnotia.uhome.main.neighbor.model.CommunityTopic;
import com.ralnotia.uhome.main.neighbor.model.ParseJsonModelTask;
import com.ralnotia.uhome.main.neighbor.model.ResultModel;
import com.ralnotia.uhome.main.neighbor.model.TopicModel;
import com.ralnotia.uhome.photoview.ViewPagerActivity;
import com.ralnotia.uhome.util.ApplicationSetting;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerCommentDetailActivity extends CommonActivity {
    private PullToRefreshListView rlvCommentlist;
    private CommentAdapter adapter;
    private View header_view;
    private RelativeLayout top_rel;
    private TextView tvPublishTime;
    private TextView huifutotal;
    private TextView tvPraiseTotality;
    private LinearLayout llPraise;
    private LinearLayout llShare;
    private LinearLayout llShareImg;
    private CircleImageView ivPublishOwnericon;
    private TextView tvPublishOwnername;
    private TextView tvPublicContentcontent;
    private ImageButton send;
    private Dialog dialog;
    private UserPreferences userpreferences;
    private String yonghuid;
    private String topicid;
    private URLWebApi webapi;
    /**
     * Last topic parsed by loadData, or null before the first success or after a response that
     * fails to parse; click handlers check it before using it.
     */
    CommunityTopic topic = null;
    /**
     * Page to request next; set to 1 by pull-down and raised by pull-up before each loadData call.
     */
    private int pageno = 1;
    /**
     * Last page that loaded successfully, used to restore pageno when a request fails, so a failed
     * pull-up does not skip a page.
     */
    private int currpage = 1;
    /**
     * Total comment count reported by the server, compared with the adapter size to decide whether
     * pull-up paging stays enabled.
     */
    private int totle;
    private SharePopupWindow share_popup;
    private LinearLayout llunfallow;// 举报
    private AlertDialog editdialog;
    private EditText edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commentlist);
        initViews();
        initEvents();
        topicid = getIntent().getStringExtra("id");
        rlvCommentlist.setRefreshing();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Fills the header from topic only when the loaded page is the first one, so appending later
     * pages does not rebuild the header or image grid. It also attaches the send listener here,
     * once a topic exists.
     */
    private void initLocationData() {
        if (topic != null && pageno == 1) {
            send.setOnClickListener(onclick);
            // The report entry is hidden on the user's own topic and shown on anyone else's.
            if (topic.getUserId().equals(yonghuid)) {
                llunfallow.setVisibility(View.GONE);
            } else {
                llunfallow.setVisibility(View.VISIBLE);
            }
            Glide.with(this)
                    .load(topic.getOwnerPhoto())
                    .placeholder(R.drawable.me_pic)
                    .error(R.drawable.me_pic)
                    .into(ivPublishOwnericon);
            tvPublishOwnername.setText(topic.getOwnername());
            tvPublicContentcontent.setText(topic.getOwnertopicontent());
            tvPublishTime.setText(topic.getCreateDate());
            // The count may arrive as the literal text "null", and it is shown as 0 in that case.
            huifutotal.setText(topic.getCommentNum().equals("null") ? "0" : topic.getCommentNum());
            tvPraiseTotality.setText(topic.getPraiseNum());

            LinearLayout.LayoutParams llItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Three square thumbnails share the row after 55dp of margins. For example, a
            // 1080px-wide screen at density 3 loses about 165px, giving (1080 - 165) / 3 = 305px
            // per side.
            int width = (DeviceUtil.getScreenWidth(this) - DeviceUtil.dip2px(this, 55)) / 3;
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(width, width);
            imgParams.leftMargin = DeviceUtil.dip2px(this, 5);
            int row = 3;
            llShareImg.setVisibility(View.VISIBLE);
            // Clears any earlier grid so a repeated first-page load does not stack duplicate
            // thumbnails.
            llShareImg.removeAllViews();
            LinearLayout llItem = null;
            ArrayList<String> images = topic.getImages();
            // At most nine images are shown. A new horizontal row starts at i = 0, 3 and 6, so
            // llItem is always set before the first addView.
            for (int i = 0; i < images.size() && i < 9; i++) {
                if (i % row == 0) {
                    llItem = new LinearLayout(this);
                    llItem.setOrientation(LinearLayout.HORIZONTAL);
                    llItem.setLayoutParams(llItemParams);
                    llShareImg.addView(llItem);
                }
                ImageView imgView = new ImageView(this);
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(this)
                        .load(images.get(i))
                        .placeholder(R.drawable.tc_default)
                        .error(R.drawable.tc_default)
                        .into(imgView);
                // Each thumbnail gets the whole URL list plus its own index, so the viewer can
                // page through all images starting at the one tapped.
                imgView.setOnClickListener(new ImageClick(images, i));
                imgView.setLayoutParams(imgParams);
                llItem.addView(imgView);
            }
        }
    }

    /*
     * 初始化控件
     */
    private void initViews() {
        // Loads the current user id that decides report visibility and which comments offer
        // deletion.
        userpreferences = new UserPreferences(this);
        yonghuid = userpreferences.loadUser_Id();
        dialog = Tool.createLoadingDialog(this);
        btn_left = (ImageButton) findViewById(R.id.ibtn_left);
        top_title = (TextView) findViewById(R.id.tv_top_title);
        top_title.setText("邻里详情");
        send = (ImageButton) findViewById(R.id.btn_send);
        rlvCommentlist = (PullToRefreshListView) findViewById(R.id.rlvCommentlist);
        header_view = getLayoutInflater().inflate(R.layout.topic_detail_header, null);
        top_rel = (RelativeLayout) header_view.findViewById(R.id.top_rel);
        tvPublishTime = (TextView) header_view.findViewById(R.id.tvPublishTime);
        huifutotal = (TextView) header_view.findViewById(R.id.tvCommentTotality);
        tvPraiseTotality = (TextView) header_view.findViewById(R.id.tvPraiseTotality);
        llPraise = (LinearLayout) header_view.findViewById(R.id.llPraise);
        llShare = (LinearLayout) header_view.findViewById(R.id.llShare);
        llShareImg = (LinearLayout) header_view.findViewById(R.id.llShareImg);
        llunfallow = (LinearLayout) header_view.findViewById(R.id.llunfallow);
        ivPublishOwnericon = (CircleImageView) header_view.findViewById(R.id.ivPublishOwnericon);
        tvPublishOwnername = (TextView) header_view.findViewById(R.id.tvPublishOwnername);
        tvPublicContentcontent = (TextView) header_view.findViewById(R.id.tvPublicContentcontent);
        adapter = new CommentAdapter(this);
        webapi = new URLWebApi(this);
        // The topic header is added as a list header before the adapter is set, so it scrolls with
        // the comments.
        rlvCommentlist.getRefreshableView().addHeaderView(header_view);
        rlvCommentlist.getRefreshableView().setAdapter(adapter);
    }

    private void initEvents() {
        btn_left.setOnClickListener(onclick);
        llPraise.setOnClickListener(onclick);
        llShare.setOnClickListener(onclick);
        llunfallow.setOnClickListener(onclick);
        // Pull-up starts out disabled; loadData switches to both directions only while more
        // comments remain on the server.
        rlvCommentlist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        rlvCommentlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                pageno = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                pageno = pageno + 1;
                loadData();
            }
        });
    }

    /**
     * Cancels a still-running earlier request (any state other than failure, success or cancelled)
     * so an older response cannot overwrite a newer one. It then requests page pageno with page
     * size 10.
     */
    private void loadData() {
        if (!(httphandler1 == null || httphandler1.getState() == HttpHandler.State.FAILURE ||
                httphandler1.getState() == HttpHandler.State.SUCCESS || httphandler1.getState() == HttpHandler.State.CANCELLED)) {
            httphandler1.cancel();
        }
        HttpUtils http = new HttpUtils();
        StringBuilder sb = new StringBuilder();
        sb.append("/1.0/topic/").append(topicid).append("?page=" + pageno + "&pagesize=10");
        String url = webapi.getParam(sb.toString());
        httphandler1 = http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        rlvCommentlist.onRefreshComplete();
                        // Rolls the page back to the last successful one; a pull-up from page 2
                        // that fails leaves pageno at 2 rather than 3.
                        pageno = currpage;
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        rlvCommentlist.onRefreshComplete();
                        currpage = pageno;
                        String result = responseInfo.result.toString();
                        // Parses the whole response into a CommunityTopic, so every page also
                        // carries the topic fields that the header uses.
                        ParseJsonModelTask task = new ParseJsonModelTask(CommunityTopic.class, 2);
                        topic = (CommunityTopic) task.parseStringValue(result);
                        totle = task.getTotle(result);
                        if (topic != null) {
                            top_rel.setVisibility(View.VISIBLE);
                            initLocationData();
                            // Page 1 replaces the comment list, as after a pull-down or after
                            // deleting; later pages append to it.
                            if (pageno == 1) {
                                adapter.changeDatas(topic.getCommentLists());
                            } else {
                                adapter.addDatas(topic.getCommentLists());
                            }
                        } else {
                            ToastUtils.showShort(OwnerCommentDetailActivity.this, "加载数据失败");
                        }
                        // Keeps pull-up enabled while fewer comments are loaded than the total.
                        // For example, 10 loaded of 23 enables both directions, and 23 of 23
                        // allows pull-down only.
                        if (adapter.getCount() < totle) {
                            rlvCommentlist.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            rlvCommentlist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                });
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Only the first back-key event is handled, which returns result code 3 with the topic id
        // and closes the screen; repeats and other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("topicid", topicid);
            setResult(3, intent);
            finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Adapter over the TopicModel items held in the inherited list. It renders top-level comments
     * and replies differently and shows a delete action only on the user's own entries.
     */
    private class CommentAdapter extends CommonListAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        /**
         * Removes every list entry whose comment id equals the given model's, including entries
         * that are separate objects with the same id. It does nothing when either the model or the
         * list is null.
         */
        public void deleteChildren(TopicModel model) {
            if (model == null || list == null) {
                return;
            }
            Iterator<TopicModel> it = list.iterator();
            while (it.hasNext()) {
                TopicModel children = it.next();
                if (children.getComment_id()
                        .equals(model.getComment_id())) {
                    it.remove();
                }
            }
        }

        public CommentAdapter(Context mContext) {
            this.mContext = mContext;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public View bindView(final int position, View convertView, ViewGroup parent) {
            OwnerCommentHolder holder;
            if (convertView == null) {
                holder = new OwnerCommentHolder();
                convertView = mInflater.inflate(R.layout.lv_item_comment_detail, parent, false);
                holder.tvReplyOwner = (TextView) convertView.findViewById(R.id.tvReplyOwner);
                holder.tvCommentTime = (TextView) convertView.findViewById(R.id.tvCommentTime);
                holder.tvOwnerCommentDel = (TextView) convertView.findViewById(R.id.tvOwnerCommentDel);
                holder.tvCommentContent = (TextView) convertView.findViewById(R.id.tvCommentContent);
                convertView.setTag(holder);
            } else {
                holder = (OwnerCommentHolder) convertView.getTag();
            }
            final TopicModel commentmodel = (TopicModel) list.get(position);
            // Type "1" items show the author name and plain text. Other items show the replier's
            // full name and an HTML line that places the colour-tagged user name before the reply
            // text.
            if (commentmodel.getType().equals("1")) {
                holder.tvReplyOwner.setText(commentmodel.getUserName());
                holder.tvCommentContent.setText(commentmodel.getUserPublishContent());
                // For type "1" items, ownership is checked against the comment author's id.
                if (commentmodel.getUserId().equals(yonghuid)) {// 如果是自己的评论
                    holder.tvOwnerCommentDel.setVisibility(View.VISIBLE);
                } else {
                    holder.tvOwnerCommentDel.setVisibility(View.GONE);
                }
            } else {
                StringBuilder sbreply = new StringBuilder();
                sbreply.append("回复").append("<font color='#41a3fd'>").append(commentmodel.getUserName()).append(":").append("</font>").
                        append(commentmodel.getReplyContent());
                holder.tvReplyOwner.setText(commentmodel.getReplyUserFullName());
                holder.tvCommentContent.setText(Html.fromHtml(sbreply.toString()));
                // For reply items, ownership is checked against the replier's id rather than the
                // user id.
                if (commentmodel.getReplyUserId().equals(yonghuid)) {// 如果是自己的评论
                    holder.tvOwnerCommentDel.setVisibility(View.VISIBLE);
                } else {
                    holder.tvOwnerCommentDel.setVisibility(View.GONE);
                }
            }
            holder.tvCommentTime.setText(commentmodel.getReplytime());
            // The delete listener is rebound on each bind because views are recycled, so it must
            // capture the current position and model.
            holder.tvOwnerCommentDel.setOnClickListener(new NoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    CustomAlertView.showAlertView(mContext, "提示", "是否删除", "确定",
                            new CustomAlertView.OnAlertViewClickListener() {
                                @Override
                                public void OnAlertViewClick() {
                                    delComment(position, commentmodel);
                                }
                            }, new String[]{"取消"}, null, true);
                }
            });
            // Tapping a row opens the reply screen for that comment.
            convertView.setOnClickListener(new ReplyClickListener(mContext, commentmodel));
            return convertView;
        }

        public class OwnerCommentHolder {
            public TextView tvReplyOwner;
            public TextView tvCommentTime;
            public TextView tvOwnerCommentDel;
            public TextView tvCommentContent;
        }
    }

    /**
     * Posts the comment id for deletion behind the loading dialog. On success it updates the list
     * locally and then refreshes from page 1, because the full list and counts are rebuilt by
     * loadData.
     */
    private void delComment(final int position, final TopicModel model) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("comment_id", model.getComment_id());
        String url = webapi.postParam("/1.0/topic/deleteComment");
        dialog.show();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (adapter.list != null) {
                    // Removes the exact object first, then any other entries sharing its comment
                    // id.
                    adapter.list.remove(model);
                    adapter.deleteChildren(model);
                }
                adapter.notifyDataSetChanged();
                // Shows the remaining list size as an immediate count until the refresh started
                // below replaces it with the server's value.
                huifutotal.setText(adapter.list == null ? "0" : adapter.list.size() + "");
                ToastUtils.showShort(mcontext, "删除成功");
                dialog.dismiss();
                rlvCommentlist.setRefreshing();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastUtils.HttpToast(error.getExceptionCode(), OwnerCommentDetailActivity.this, 0);
            }
        });
    }

    /**
     * Opens the reply screen for a specific comment with request code 2, passing the topic id and
     * the comment's id as the parent.
     */
    class ReplyClickListener extends NoDoubleOnClickListener {

        private Context context;
        private TopicModel model;

        public ReplyClickListener(Context context, TopicModel model) {
            this.context = context;
            this.model = model;
        }

        @Override
        public void onNoDoubleClick(View v) {
            Intent intent = new Intent(context, ReplyCommentActivity.class);
            // Reads the activity's topic field, which is set whenever rows exist because rows come
            // only from a parsed topic.
            intent.putExtra("topicpid", topic.getId());
            intent.putExtra("comment_pid", model.getComment_id());
            ((Activity) context).startActivityForResult(intent, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The reply screen's result code 1 triggers a refresh. Otherwise, request code 10103 hands
        // the result to the Tencent SDK, using the share popup's listener.
        if (resultCode == 1) {// 刷新一下界面
            rlvCommentlist.setRefreshing();
        }else if(requestCode == 10103){
            //回调
            Tencent.onActivityResultData(requestCode,resultCode,data, SharePopupWindow.getBaselistener());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMyClick(View v) {
        // The back button sets the same result as the back key before the base class handles the
        // click.
        if (v == btn_left) {// 与返回键一样带回 topicid，列表刷新这一条
            setResult(3, new Intent().putExtra("topicid", topicid));
        }
        super.onMyClick(v);
        // Opens the reply screen with comment_pid "0" instead of a comment id, using request code
        // 1. Without a loaded topic it shows a toast and finishes.
        if (v == send) {
            Intent intent = new Intent(OwnerCommentDetailActivity.this, ReplyCommentActivity.class);
            if (topic != null) {
                intent.putExtra("topicpid", topic.getId());
                intent.putExtra("comment_pid", "0");
                startActivityForResult(intent, 1);
            } else {
                ToastUtils.showShort(mcontext, "加载信息失败,请重新加载");
                finish();
            }
        } else if (v == llPraise) {// 点赞
            // Likes the topic. The like view is disabled from onStart until the request finishes
            // either way, so repeated taps cannot send overlapping requests.
            HttpUtils http = new HttpUtils();
            String url = webapi.postParam("/1.0/topic/clickGood");
            RequestParams params = new RequestParams();
            if (topic != null) {
                params.addBodyParameter("id", topic.getId());
                http.send(HttpRequest.HttpMethod.POST, url, params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException error, String msg) {
                                llPraise.setEnabled(true);
                                ToastUtils.HttpToast(error.getExceptionCode(), OwnerCommentDetailActivity.this, 0);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                llPraise.setEnabled(true);
                                dialog.dismiss();
                                String result = responseInfo.result.toString();
                                try {
                                    JSONObject json = new JSONObject(result);
                                    // getJSONObject throws when "obj" is missing, so the shown
                                    // count stays unchanged. A missing "good_num" makes optInt
                                    // return 0, which is then displayed.
                                    JSONObject obj = json.getJSONObject("obj");
                                    int num = obj.optInt("good_num");
                                    tvPraiseTotality.setText(num + "");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                llPraise.setEnabled(false);
                            }
                        });
            } else {
                ToastUtils.showShort(mcontext, "加载信息失败,请重新加载");
                finish();
            }
        } else if (topic == null && (v == llShare || v == llunfallow)) {
            ToastUtils.showShort(mcontext, "加载信息失败,请重新加载");
            finish();
        } else if (v == llShare) {// 分享
            // The popup is created once and reused, and only its model changes on each share.
            if (share_popup == null) {
                share_popup = new SharePopupWindow(mcontext);
            }
            ShareModel model = new ShareModel();
            model.setUrl(ApplicationSetting.API_URL + "/1.0/topic/shareLink?id=" + topic.getId());//这里放置分享链接
            StringBuilder sb = new StringBuilder();
            String content = topic.getOwnertopicontent();
            if (content != null) {
                // Long text is cut to its first 15 characters plus "..."; a 20-character post
                // yields 15 characters and the ellipsis, and text of 15 or fewer characters is
                // used whole.
                if (content.length() > 15) {
                    sb.append(topic.getOwnertopicontent().substring(0, 15)).append("...");
                } else {
                    sb.append(content);
                }
            }
            model.setText(sb.toString());
            model.setTitle(getResources().getString(R.string.app_name));
            share_popup.setModel(model);
            share_popup.showAtLocation(llShare, Gravity.BOTTOM, 0, 0);
        } else if (v == llunfallow) {
            createDialog();
        }
    }

    /**
     * Builds the report dialog on first use and reuses it afterwards, clearing the earlier input
     * before each showing.
     */
    private void createDialog() {
        if (editdialog == null) {
            edit = new EditText(this);
            edit.setBackgroundDrawable(null);
            TextView title = new TextView(this);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setPadding(DeviceUtil.dip2px(this, 10), DeviceUtil.dip2px(this, 10), 0, DeviceUtil.dip2px(this, 10));
            title.setText(Html.fromHtml("<font color='#42a5ff'>输入举报内容</font>"));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(edit).setCustomTitle(title).setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String content = edit.getText().toString();
                    // Empty input sends nothing and shows a toast instead.
                    if (content != null && !content.equals("")) {
                        httpZhuBao(content);
                    } else {
                        ToastUtils.showShort(mcontext, "请填写举报内容");
                    }
                }
            });
            editdialog = builder.create();
        } else {
            edit.setText("");
        }
        editdialog.show();
    }

    /**
     * Posts the report text for the current topic behind the loading dialog. Caller createDialog
     * is only reached after onMyClick has confirmed topic is not null.
     */
    private void httpZhuBao(String content) {
        HttpUtils http = new HttpUtils();
        String url = webapi.postParam("/1.0/topic/complain");
        RequestParams params = new RequestParams();
        params.addBodyParameter("topic_id", topic.getId());
        params.addBodyParameter("content", content);
        dialog.show();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastUtils.HttpToast(error.getExceptionCode(), OwnerCommentDetailActivity.this, 0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    JSONObject result = json.optJSONObject("result");
                    ResultModel resultModel = new ResultModel();
                    resultModel.setDatas(result);
                    // Only a result code of "0" counts as a successful report, and any other code
                    // shows the failure toast.
                    if (resultModel.getResultCode().equals("0")) {
                        ToastUtils.showShort(OwnerCommentDetailActivity.this, "举报成功");
                    } else {
                        ToastUtils.showShort(OwnerCommentDetailActivity.this, "举报失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the full-screen viewer with the full URL list and the index of the tapped thumbnail.
     */
    class ImageClick extends NoDoubleOnClickListener {
        ArrayList<String> imageModeList;
        int position;

        public ImageClick(ArrayList<String> imageModeList, int positon) {
            this.imageModeList = imageModeList;
            this.position = positon;
        }

        @Override
        public void onNoDoubleClick(View v) {
            Intent intent = new Intent(OwnerCommentDetailActivity.this, ViewPagerActivity.class);
            intent.putExtra("image_urls", imageModeList);
            intent.putExtra("image_index", position);
            startActivity(intent);
        }
    }
}
