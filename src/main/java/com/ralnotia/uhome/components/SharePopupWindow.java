/*
 * Bottom popup with a grid of share targets that sends the current ShareModel to WeChat chat,
 * WeChat timeline, QQ, Qzone, or a Weibo share activity. The constructor creates the WeChat and
 * Tencent SDK handles and the QQ result listener, then builds the window. Tapping a grid item
 * cancels any pending WeChat tasks, calls share with the item's position, and dismisses the popup.
 * setModel has to be called before a tap, because every share path reads model. The host window is
 * dimmed in showAtLocation and restored on dismiss.
 */
package com.ralnotia.uhome.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.components.adapter.ShareAdapter;
import com.ralnotia.uhome.components.model.ShareModel;
import com.ralnotia.uhome.util.MyFileUtils;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.weibo.ShareWeiBoActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class SharePopupWindow extends PopupWindow {
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write";
    private Tencent mTencent;
    private IWXAPI  api;
    /**
     * Must be an Activity: it is cast to Activity for dimming, restoring and both QQ share calls,
     * and any other Context throws ClassCastException there.
     */
    private Context context;
    
    private ShareModel model;
    
    private AsyncTask<String, Void, byte[]> wechat_as;    //微信好友分享异步加载
    private AsyncTask<String, Void, byte[]> wechatfriend_as;    //微信朋友圈分享异步加载
    /**
     * Replaced by each new instance, so QQ's results reach the latest popup and its toasts use
     * that popup's context.
     */
    private static BaseUiListener baselistener=null;
    
    /**
     * Registers with WeChat before any share request, and replaces the static QQ listener with one
     * tied to this popup's context.
     */
    public SharePopupWindow(Context cx) {
    	this.context = cx;
    	api=WXAPIFactory.createWXAPI(cx, "YOUR_WECHAT_APP_ID",true);
    	api.registerApp("YOUR_WECHAT_APP_ID");
    	mTencent=Tencent.createInstance("YOUR_QQ_APP_ID", cx);
    	baselistener=new BaseUiListener();
        // 加载弹窗
        showShareWindow();
    }
    
    
    public ShareModel getModel() {
		return model;
	}


	/**
	 * Returns the listener of the most recently created popup.
	 */
	public static BaseUiListener getBaselistener() {
		return baselistener;
	}

	/**
	 * The WeChat, QQ and Qzone paths all call methods on model, so it must be set before an item
	 * is tapped.
	 */
	public void setModel(ShareModel model) {
		this.model = model;
	}


	private void showShareWindow() {
    	View view = LayoutInflater.from(context).inflate(R.layout.share_layout, null);
		GridView gridView = (GridView) view.findViewById(R.id.share_gridview);
		ShareAdapter adapter = new ShareAdapter(context);
		gridView.setAdapter (adapter);
		
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {
               dismiss();
            }
        });
        
        this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params=((Activity)context).getWindow().getAttributes();
				params.alpha=1f;
		        ((Activity)context).getWindow().setAttributes(params);
			}
		});
		// The AnimBottom style set later in this method replaces this one.
		this.setAnimationStyle(R.style.popwin_anim_style);
        
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        // Passing this popup lets the listener dismiss it after sharing.
        gridView.setOnItemClickListener(new ShareItemClickListener(this));

    }
    
    /**
     * Dims the activity window and adds FLAG_DIM_BEHIND; the dismiss listener resets only alpha,
     * not this flag.
     */
    public void setDialogWindowBackground(float alpha) {
		final WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.alpha = alpha;

		((Activity) context).getWindow().setAttributes(lp);
		((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
    
    /**
     * Positions must follow the order of the grid's adapter items: 0 WeChat chat, 1 WeChat
     * timeline, 2 QQ, 3 Qzone, 4 Weibo; any other position does nothing.
     */
    private void share(int position) {

		if (0 == position) {
			//微信好友
			wechat();
		} else if (1 == position) {
			//微信朋友圈
			wechatfriend();
		} else if (2 == position) {
			//QQ好友
			qq();
		} else if (3 == position) {
			//QQ空间
			qzone();
		} else if (4 == position) {
			Intent intent=new Intent(context,ShareWeiBoActivity.class);
			// This putExtra overload compiles only because ShareModel is Serializable or
			// Parcelable.
			intent.putExtra("model", model);
			context.startActivity(intent);
		}

	}
    
    /**
     * 微信好友分享
     */
    private void wechat() {
		// 检查是否安装微信
		if (!api.isWXAppInstalled()) {
			ToastUtils.showShort(context,"您还未安装微信客户端");
		}else{
			WXWebpageObject obj = new WXWebpageObject();
			obj.webpageUrl=model.getUrl();
			
			WXMediaMessage message = new WXMediaMessage(obj);
			message.title=model.getTitle();
			message.description=model.getText();
			
			// The thumbnail is always the bundled share icon, whatever is being shared.
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
			message.setThumbImage(bmp);
			 
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// A timestamp gives each chat share request its own transaction id.
			req.transaction=System.currentTimeMillis()+"";
			req.message=message;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			
			api.sendReq(req);
			
			
			
		}
		
    }
    
    /**
     * 微信朋友圈分享
     */
    private void wechatfriend() {
    	
    	// 检查是否安装微信
    	if (!api.isWXAppInstalled()) {
    		ToastUtils.showShort(context,"您还未安装微信客户端");
    	}else{
    		WXWebpageObject obj = new WXWebpageObject();
			obj.webpageUrl=model.getUrl();
			
			WXMediaMessage message = new WXMediaMessage(obj);
			// Timeline shares carry the model's text as the title and set no description.
			message.title=model.getText();
			
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
			message.setThumbImage(bmp);
			 
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Every timeline request uses the same fixed transaction id.
			req.transaction="webpage";
			req.message=message;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			
			api.sendReq(req);
    	}
    }
    
    /**
     * QQ空间分享
     */
    private void qzone() {
    	 final Bundle params = new Bundle();  
    	 
         params.putInt("req_type", 1);//分享的类型
         params.putString("title",model.getTitle());  //标题
         params.putString("summary",model.getText());      //摘要
         params.putString("targetUrl",model.getUrl());   //点击后跳转的URL
         ArrayList<String> list=new ArrayList<String>();
         // Qzone takes a list of image paths, while QQ below takes a single path string.
         list.add(MyFileUtils.getLogoPath(context));
         params.putStringArrayList("imageUrl", list);//分享时显示的图片
         // The result goes to the static listener, which toasts with the context of the newest
         // popup.
         mTencent.shareToQzone((Activity) context, params, baselistener);  
         
    }
    /**
     * QQ好友分享
     * 
     */
    private void qq() {
    	final Bundle params = new Bundle();  
    	params.putInt("req_type", 1);//分享的类型
    	params.putString("title",model.getTitle());  //标题
    	params.putString("summary",model.getText());      //摘要
    	params.putString("targetUrl",model.getUrl());   //点击后跳转的URL
    	params.putString("imageUrl", MyFileUtils.getLogoPath(context)); //分享时显示的图片
    	
    	mTencent.shareToQQ((Activity) context, params, baselistener);
    }
    
    /**
     * 取消未完成的微信分享异步加载
     */
    private void weixinCancle(){
    	// Cancels only a task that exists and hasn't finished; with both fields null it does
    	// nothing.
    	if(wechat_as!=null&&wechat_as.getStatus()!=AsyncTask.Status.FINISHED)
				wechat_as.cancel(true);
    	if(wechatfriend_as!=null&&wechatfriend_as.getStatus()!=AsyncTask.Status.FINISHED)
    				wechatfriend_as.cancel(true);
    }
    //QQ回调接口
    public class BaseUiListener implements IUiListener { 
        BaseUiListener() {
        }

        public void onComplete(Object arg0) {
        	ToastUtils.showShort(context, "成功");
        }
     
        public void onCancel() {
        	ToastUtils.showShort(context, "取消");
        }
     
        public void onError(UiError arg0) {
        	ToastUtils.showShort(context, "错误");
        }
     
    } 

  //分享项点击监听
  private class ShareItemClickListener implements AdapterView.OnItemClickListener {
      private PopupWindow pop;

      public ShareItemClickListener(PopupWindow pop) {
          this.pop = pop;
      }
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          //关闭微信异步处理
          weixinCancle();
          // Pending WeChat tasks are cancelled before the new share starts, and dismissal comes
          // after, which also restores the window alpha.
          share(position);
          pop.dismiss();
      }
  }
  
  /**
   * Only this show method dims the activity, to 0.8; onDismiss brings it back to 1.
   */
  public void showAtLocation(View parent, int gravity, int x, int y) {
	  WindowManager.LayoutParams params=((Activity) context).getWindow().getAttributes();
	  params.alpha=0.8f;
	  ((Activity) context).getWindow().setAttributes(params);
	  super.showAtLocation(parent, gravity, x, y);
  }


}
