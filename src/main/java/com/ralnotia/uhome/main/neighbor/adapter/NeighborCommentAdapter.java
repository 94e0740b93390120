/*
 * Binds neighbourhood topics to list rows and wires each row's actions. A row shows the poster,
 * the text, an image grid, recent comments, and like and comment counts. bindView reuses a
 * CommentTopicsHolder stored as the row's tag and attaches fresh IListener instances tied to that
 * row's CommunityTopic. An IListener opens the detail screen through the hosting fragment, likes,
 * shares, deletes the user's own topic, or reports it. Each network action uses xUtils HttpUtils
 * and the single loading dialog made in the constructor, and a successful delete removes the
 * topic, refreshes the list and calls the optional OnDeleteListener.
 */
package com.ralnotia.uhome.main.neighbor.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.utils.DeviceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.NoDoubleOnClickListener;
import com.ralnotia.uhome.components.CircleImageView;
import com.ralnotia.uhome.components.CustomAlertView;
import com.ralnotia.uhome.components.SharePopupWindow;
import com.ralnotia.uhome.components.model.ShareModel;
import com.ralnotia.uhome.main.neighbor.OwnerCommentDetailActivity;
import com.ralnotia.uhome.main.neighbor.model.CommunityTopic;
import com.ralnotia.uhome.main.neighbor.model.ResultModel;
import com.ralnotia.uhome.main.neighbor.model.TopicModel;
import com.ralnotia.uhome.photoview.ViewPagerActivity;
import com.ralnotia.uhome.util.ApplicationSetting;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NeighborCommentAdapter extends CommonListAdapter {
    private Context mContext = null;
    private LayoutInflater mInflate = null;
    /**
     * Full-width, wrap-height layout params shared by each image row and each comment line that
     * bindView adds.
     */
    private LayoutParams params = null;
    private OnDeleteListener onDeleteListener;
    /**
     * Created on the first share and then reused for every later share from any row.
     */
    private SharePopupWindow share_popup;
    /**
     * Id of the signed-in user. Rows whose topic userId equals it offer delete instead of report.
     */
    private String myid = "";
    private UserPreferences preferences;
    private Fragment fragment;
    /**
     * One loading dialog shared by all of this adapter's requests, so overlapping requests show
     * and dismiss the same dialog.
     */
    private Dialog dialog;
    private URLWebApi webapi;
    
    //构造方法
	public NeighborCommentAdapter(Context context,Fragment fragment) {
		// No list is given here, so getCount reports 0 while the inherited list is null.
		this.mContext = context;
		this.fragment = fragment;
		this.webapi = new URLWebApi(mContext);//API
		preferences = new UserPreferences(context);
		dialog = Tool.createLoadingDialog(mContext); 
		params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        this.mInflate = LayoutInflater.from(mContext);
        setmyid();
	}
	
	/**
	 * Unlike the other constructor, this one takes the topic list directly and builds the loading
	 * dialog with an empty message.
	 */
	public NeighborCommentAdapter(Context mContext,
			List<CommunityTopic> topics, Fragment fragment) {
		this.mContext = mContext;
		this.fragment = fragment;
		this.webapi = new URLWebApi(mContext);//API
		preferences = new UserPreferences(mContext);
		dialog = Tool.createLoadingDialog(mContext, ""); 
		params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        this.mInflate = LayoutInflater.from(mContext);
        this.list= topics;
        setmyid();
	}
	
	private void setmyid() {
		// Read once per adapter, so the adapter keeps the user id that was current when it was
		// constructed.
		myid = preferences.loadUser_Id();
	}
	
	public OnDeleteListener getOnDeleteListener() {
		return onDeleteListener;
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	/**
	 * Called after a topic has been deleted on the server and removed from this adapter's list.
	 */
	public interface OnDeleteListener {
		public void onDeleteCallBack();
	}
	
	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids shift after a topic is removed.
		return position;
	}
	
	/**
	 * Keeps a row's child views so each is looked up once per inflated row, not on every rebind.
	 */
	public class CommentTopicsHolder{
		private RelativeLayout commenttotal; // 查看评论总布局
		private CircleImageView ivOwnerPortrait; // 用户头像
		private TextView tvCommunityOwnerName; // 用户名称
		private LinearLayout llShareImg; // 分享的图片
		private LinearLayout llPraise; // 点赞的总布局
		private LinearLayout llShare; // 分享的总布局
		private LinearLayout llunfallow;//举报按钮
		private TextView tvCommentTotality; // 评论总数
		private TextView tvPraiseTotality; // 点赞总数
		private LinearLayout llRecentTopicCommentLayout; // 评论总布局
		private TextView tvPublishTime; // 发布时间
		private TextView tvPublishDetail; // 发布内容
		private TextView tv_delete;//删除
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		final CommentTopicsHolder commenttopicholder;
		// A row is inflated, and its holder stored as the tag, only when no recycled view is
		// passed in; otherwise the stored holder is reused.
		if (convertView == null) {
			commenttopicholder = new CommentTopicsHolder();
			convertView = mInflate.inflate(R.layout.lv_neighhorcomment_item,parent, false);
			// 查看评论总布局
			commenttopicholder.commenttotal = (RelativeLayout) convertView.findViewById(R.id.comment_total);
			// 用户头像
			commenttopicholder.ivOwnerPortrait = (CircleImageView) convertView.findViewById(R.id.ivOwnerPortrait);
			// 用户名称
			commenttopicholder.tvCommunityOwnerName = (TextView) convertView.findViewById(R.id.tvCommunityOwnerName);
			//发布时间
			commenttopicholder.tvPublishTime = (TextView)  convertView.findViewById(R.id.tvPublishTime);
			//发布内容
			commenttopicholder.tvPublishDetail = (TextView) convertView.findViewById(R.id.tvPublishDetail);
			// 分享的图片
			commenttopicholder.llShareImg = (LinearLayout) convertView.findViewById(R.id.llShareImg);
			// 点赞的总布局
			commenttopicholder.llPraise = (LinearLayout) convertView.findViewById(R.id.llPraise);
			// 分享的总布局
			commenttopicholder.llShare = (LinearLayout) convertView.findViewById(R.id.llShare);
			//举报（我不关注）
			commenttopicholder.llunfallow = (LinearLayout) convertView.findViewById(R.id.llunfallow);
			// 评论总数
			commenttopicholder.tvCommentTotality = (TextView) convertView.findViewById(R.id.tvCommentTotality);
			commenttopicholder.tvCommentTotality = (TextView) convertView.findViewById(R.id.tvCommentTotality);
			// 点赞总数
			commenttopicholder.tvPraiseTotality = (TextView) convertView.findViewById(R.id.tvPraiseTotality);
			// 删除按钮
			commenttopicholder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			// 评论总布局
			commenttopicholder.llRecentTopicCommentLayout = (LinearLayout) convertView.findViewById(R.id.llRecentTopicCommentLayout);
			
			convertView.setTag(commenttopicholder);
		} else {
			commenttopicholder = (CommentTopicsHolder) convertView.getTag();
		}
		final CommunityTopic community = (CommunityTopic) list.get(position);

		// Ownership decides the row's action: the poster's own topics get delete and others get
		// report. Both branches set visibility explicitly because a recycled row may still show
		// the other state.
		if (community.getUserId().equals(myid)) {
			commenttopicholder.tv_delete.setVisibility(View.VISIBLE);
			commenttopicholder.tv_delete.setOnClickListener(new IListener(mContext, commenttopicholder,community));
			commenttopicholder.llunfallow.setVisibility(View.GONE);
		} else {
			commenttopicholder.tv_delete.setVisibility(View.GONE);
			commenttopicholder.llunfallow.setVisibility(View.VISIBLE);
		}
		//加载用户头像
		Glide.with(mContext).load(community.getOwnerPhoto()).placeholder(R.drawable.me_pic).error(R.drawable.me_pic).into(commenttopicholder.ivOwnerPortrait);
		commenttopicholder.tvCommunityOwnerName.setText(community.getOwnername());
		commenttopicholder.tvPublishTime.setText(community.getCreateDate());
		commenttopicholder.tvPublishDetail.setText(community.getOwnertopicontent());
		
		// 按屏幕宽度计算每张图片的宽度
		int width = (DeviceUtil.getScreenWidth(mContext) - DeviceUtil.dip2px(mContext, 55)) / 3;
		// 实例化组建
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(width, width);
		// 设置边距
		imgParams.leftMargin = DeviceUtil.dip2px(mContext, 5);
		// 删除已经分享的图片
		commenttopicholder.llShareImg.removeAllViews();
		// 获取要分享的图片列表
		ArrayList<String> images = community.getImages();
		// Stays null until the loop opens the first row.
		LinearLayout linearLayout = null;
		// 加载图片
		for (int i = 0; i < images.size(); i++) {
			// 判断是否可以整除三个，不能整除，加载现有行，能整除，重新搭建一行
			if (i % 3 == 0) {
				// 实例化布局
				linearLayout = new LinearLayout(mContext);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setLayoutParams(params);
				// 加载布局
				commenttopicholder.llShareImg.addView(linearLayout, params);
			}
			// 实例化图片
			ImageView imageview = new ImageView(mContext);
			imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageview.setLayoutParams(imgParams);
			Glide.with(mContext).load(images.get(i)).placeholder(R.drawable.tc_default).error(R.drawable.tc_default).into(imageview);//加载图片
			// The click opens the viewer on the whole list at this image's index.
			imageview.setOnClickListener(new ImageClick(images, i));
			// 将图片加载到布局中
			linearLayout.addView(imageview);
		}
		// 删除已存在的评论
        commenttopicholder.llRecentTopicCommentLayout.removeAllViews();
        if(community.getCommentLists().size()>0){
    	    commenttopicholder.llRecentTopicCommentLayout.setVisibility(View.VISIBLE);
        }else {
        	commenttopicholder.llRecentTopicCommentLayout.setVisibility(View.GONE);
		}
		// 加载评论
		if (community.getCommentLists().size() > 0) {
			for (TopicModel model : community.getCommentLists()) {
				TextView comment = new TextView(mContext);
				comment.setPadding(0, 10, 0, 10);
				// Type "1" is a direct comment shown as "name : content". Any other type is a
				// reply, shown as the replier, then 回复, then the user name, then the reply
				// content. Only the coloured name prefix is parsed as HTML; the body is appended
				// as plain text.
				if (model.getType().equals("1")) {
					comment.setText(Html.fromHtml("<font color=#5d99e9>"+ model.getUserName()+ "</font> : "));
					comment.append(model.getUserPublishContent());
				} else {
					comment.setText(Html.fromHtml("<font color=#5d99e9>"+ model.getReplyUserFullName()+ "</font> 回复  <font color=#5d99e9>"+ model.getUserName()+ "</font> : "));
					comment.append(model.getReplyContent());
				}
				
				comment.setGravity(Gravity.CENTER_VERTICAL);
				commenttopicholder.llRecentTopicCommentLayout.addView(comment,params);
			}
		}
		// 监听
		commenttopicholder.commenttotal.setOnClickListener(new IListener(mContext, commenttopicholder,community));
		commenttopicholder.llPraise.setOnClickListener(new IListener(mContext, commenttopicholder,community));
		commenttopicholder.llShare.setOnClickListener(new IListener(mContext,commenttopicholder, community));
		commenttopicholder.llunfallow.setOnClickListener(new IListener(mContext,commenttopicholder, community));
		// 评论总数
		if(community.getCommentNum().equals("null")){
			commenttopicholder.tvCommentTotality.setText("0");
		}else{
			commenttopicholder.tvCommentTotality.setText(community.getCommentNum());
		}
		// 点赞总数
		commenttopicholder.tvPraiseTotality.setText(community.getPraiseNum());
		
		return convertView;
	}

	
	/**
	 * Chooses the action by comparing the clicked view with the views in this row's holder. The
	 * holder and topic are fixed when the listener is built in bindView.
	 */
	class IListener extends NoDoubleOnClickListener{
		Context context;
		CommentTopicsHolder holder;
		CommunityTopic model;
		
		public IListener(Context context,CommentTopicsHolder holder, CommunityTopic model) {
			this.context = context;
			this.holder = holder;
			this.model = model;
		}
		
		/**
		 * Kept per listener instance. bindView makes new listeners, so the report dialog is
		 * rebuilt after a rebind.
		 */
		private EditText edit;
		private AlertDialog editdialog;
		
		@Override
		public void onNoDoubleClick(View v) {
			if (v == holder.commenttotal) {//评论
				Intent intent = new Intent(context,OwnerCommentDetailActivity.class);
				intent.putExtra("id", model.getId());
				// Started through the fragment with request code 3, so the result goes to that
				// fragment rather than to the context's activity.
				fragment.startActivityForResult(intent, 3);
			}else if(v ==holder.llPraise){//点赞
				
				HttpUtils utils = new HttpUtils();
				// The server replies with the new like count in obj.good_num. It is stored in the
				// model, so a rebind keeps it, and also set directly on the row's text view.
				final String url = webapi.postParam("/1.0/topic/clickGood");
				RequestParams params2 = new RequestParams();
				params2.addBodyParameter("id", model.getId());
				utils.send(HttpRequest.HttpMethod.POST, url, params2, new RequestCallBack<String>(){

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss(); 
						ToastUtils.HttpToast(error.getExceptionCode(),mContext,0);
					}

					@Override
					public void onStart() {
						super.onStart();
						dialog.show(); 
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss(); 
						String res = responseInfo.result.toString();
						try {
							JSONObject jsno = new JSONObject(res);
							JSONObject obj = jsno.getJSONObject("obj");
							// optInt gives 0 if good_num is missing, while a missing obj throws a
							// JSONException that is only printed.
							int num = obj.optInt("good_num");
							model.setPraiseNum(String.valueOf(num));
							holder.tvPraiseTotality.setText(num + "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				});
			}else if(v == holder.llShare){//分享
				if(share_popup==null){
					share_popup = new SharePopupWindow(mContext);
				}
				ShareModel share_model = new ShareModel();
				// The share link carries the topic id. The share text is the topic's first 15
				// characters plus "..." when longer, so a 20-character topic gives 15 characters
				// and "...". A null topic text gives an empty string.
				share_model.setUrl(ApplicationSetting.API_URL+"/1.0/topic/shareLink?id="+model.getId());
				StringBuilder sb = new StringBuilder();
				String topic = model.getOwnertopicontent();
				if(topic!=null){
					if(topic.length()>15){
						sb.append(model.getOwnertopicontent().substring(0, 15)).append("...");
					}
					else{
						sb.append(topic);
					}
				}
				share_model.setText(sb.toString());
				share_model.setTitle(mContext.getResources().getString(R.string.app_name));
				share_popup.setModel(share_model);
				share_popup.showAtLocation(holder.llShare, Gravity.BOTTOM, 0, 0); 
			}else if(v == holder.tv_delete){//删除按钮
				// Deletion asks for confirmation first; the request is sent only from the confirm
				// callback, and 取消 does nothing.
				CustomAlertView.showAlertView(mContext,mContext.getResources().getString(R.string.tip_messgae),"是否删除该话题?", mContext.getResources().getString(R.string.sure_msg), new CustomAlertView.OnAlertViewClickListener(){

					@Override
					public void OnAlertViewClick() {
						//删除话题
						HttpUtils utils = new HttpUtils();
						// Deletion is a GET with the id in the query string, unlike the POST
						// bodies used for likes and reports.
						String url = webapi.getParam("/1.0/topic/deleteTopic?id="+model.getId());
						utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){

							@Override
							public void onFailure(HttpException error, String msg) {
								dialog.dismiss(); 
								ToastUtils.HttpToast(error.getExceptionCode(),mContext,0);
							}
							
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								dialog.dismiss(); 
								String res = responseInfo.result.toString();
								try {
									JSONObject jsno = new JSONObject(res);
									JSONObject result = jsno.optJSONObject("result");
									ResultModel resultModel = new ResultModel();
									resultModel.setDatas(result);
									// Result codes "1" and "0" both count as success. The topic is
									// then removed from the list, the view refreshed and the
									// delete listener notified, in that order; any other code
									// shows the server's message.
									if (resultModel.getResultCode().equals("1")||resultModel.getResultCode().equals("0")) {
										ToastUtils.showShort(mContext,"成功删除话题");
										list.remove(model);
										notifyDataSetChanged();
										if (onDeleteListener!=null) {
											onDeleteListener.onDeleteCallBack();
										}
									}else{
										ToastUtils.showShort(mContext,resultModel.getResultMessage());
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
							
							@Override
							public void onStart() {
								dialog.show(); 
								super.onStart();
							}
							
						});
						
						
					}
					
				},new String[]{"取消"},null,true);

			}else if(v == holder.llunfallow){
				createDialog();//举报
			}
		}
		
		/**
		 * Builds the report dialog once, with an EditText body and a custom blue title. Later
		 * calls on the same listener only clear the previous text before showing it again.
		 */
		private void createDialog(){
			if (editdialog == null) {
				edit = new EditText(mContext);
				edit.setBackgroundDrawable(null);
				TextView textView = new TextView(mContext);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				textView.setPadding(DeviceUtil.dip2px(mContext, 10), DeviceUtil.dip2px(mContext, 10), 0, DeviceUtil.dip2px(mContext, 10));
				textView.setText(Html.fromHtml("<font color='#42a5ff'>输入举报内容</font>"));
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setView(edit).setCustomTitle(textView).setNegativeButton("取消", null);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String content = edit.getText().toString();
						// Only an exactly empty string is refused; any other text is sent
						// untrimmed.
						if (content!= null && !content.equals("")) {
							httpZhuBao(content);
						}else{
							ToastUtils.showShort(mContext,"请填写举报内容");
						}
					}
				});
				
				editdialog = builder.create();
			}else{
				edit.setText("");
			}
			editdialog.show();
		}
		
		//举报
		private void httpZhuBao(String msg){
			HttpUtils httputils = new HttpUtils();
			String url = webapi.postParam("/1.0/topic/complain");
			RequestParams para = new RequestParams();
			para.addBodyParameter("topic_id", model.getId());
			para.addBodyParameter("content", msg);
			// Unlike the other requests, this one shows the loading dialog before send rather than
			// in onStart.
			dialog.show();
			httputils.send(HttpRequest.HttpMethod.POST, url, para, new RequestCallBack<String>(){

				@Override
				public void onFailure(HttpException error, String msg) {
					dialog.dismiss();
					ToastUtils.HttpToast(error.getExceptionCode(),mContext,0);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dialog.dismiss();
					String data = responseInfo.result;
					try {
						JSONObject jsno = new JSONObject(data);
						JSONObject result = jsno.optJSONObject("result");
						ResultModel resultModel = new ResultModel();
						resultModel.setDatas(result);
						// Only result code "0" counts as a successful report, whereas delete also
						// accepts "1".
						if (resultModel.getResultCode().equals("0")) {
							ToastUtils.showShort(mContext,"举报成功");
						}else{
							ToastUtils.showShort(mContext,"举报失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			});
		}
	}
	
	/**
	 * Opens the image viewer with the full image list as image_urls and the tapped position as
	 * image_index.
	 */
	class ImageClick extends NoDoubleOnClickListener{
		ArrayList<String> imageModeList;
		int position;
		public ImageClick(ArrayList<String> imageModeList,int positon) {
			this.imageModeList = imageModeList;
			this.position=positon;
		}

		@Override
		public void onNoDoubleClick(View v) {
			Intent intent = new Intent(mContext,ViewPagerActivity.class);
        	intent.putExtra("image_urls", imageModeList);
        	intent.putExtra("image_index", position);
        	mContext.startActivity(intent);
		}
	}

}
