/*
 * Shares a web page described by a ShareModel extra to the Sina Weibo client, then closes once the
 * client answers. onCreate registers with the Weibo SDK, reads the "model" extra and, on a first
 * launch, builds and sends a share request. The client's reply comes back through onNewIntent, or
 * through onCreate when the screen is recreated, and is handed to onResponse. onResponse shows a
 * toast for the result and finishes the screen.
 */
package com.ralnotia.uhome.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.components.model.ShareModel;
import com.ralnotia.uhome.util.ToastUtils;

public class ShareWeiBoActivity extends Activity implements IWeiboHandler.Response {

	private IWeiboShareAPI weiboApi;
	private ShareModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建微博 SDK 接口实例
		weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		weiboApi.registerApp();
		// Activity 被重新创建时，接收微博客户端返回的数据
		if (savedInstanceState != null) {
			weiboApi.handleWeiboResponse(getIntent(), this);
		}
		// Every field of the outgoing request is read from this model, so without the extra the
		// screen finishes at once.
		model = (ShareModel) getIntent().getSerializableExtra("model");
		if (model != null) {
			// A recreated screen sent its request before; only the reply above is awaited.
			if (savedInstanceState == null) {
				sinaweibo();
			}
		} else {
			finish();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replies from the Weibo client arrive here while the activity still exists, and
		// handleWeiboResponse passes them to onResponse.
		weiboApi.handleWeiboResponse(intent, this);
	}

	private void sinaweibo() {
		if (weiboApi.isWeiboAppInstalled()) {
			// The request is only built when the client is installed, so the model is read just on
			// this path.
			weiboApi.sendRequest(this, sinacreateRequest());
		} else {
			// Only a toast is shown here, and no request is sent; nothing answers, so the screen closes.
			ToastUtils.showShort(this, "你没有安装新浪微博客户端");
			finish();

		}
	}

	private BaseRequest sinacreateRequest() {
		BaseRequest req;
		// 根据微博客户端支持的 API 版本选择多消息或单消息请求
		if (weiboApi.getWeiboAppSupportAPI() > 10351 ) {
			WeiboMultiMessage multiMessage = new WeiboMultiMessage();

			// 初始化从第三方到微博的消息请求
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// 用transaction唯一标识一个请求
			request.transaction = String.valueOf(System.currentTimeMillis());
			// 要分享的内容为网页
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = model.getTitle();
			mediaObject.description = model.getText();

			// 设置缩略图
			Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.share_icon);
			// The thumbnail is decoded from the share_icon drawable anew for each request.
			mediaObject.setThumbImage(bmp);
			mediaObject.actionUrl = model.getUrl();
			multiMessage.mediaObject = mediaObject;
			// req holds the typed request, and the message is attached through a cast, so both
			// branches return the same variable.
			req = request;
			((SendMultiMessageToWeiboRequest) req).multiMessage = multiMessage;
		} else {
			// Clients whose supported API version is 10351 or lower get the single-message
			// request, with its WebpageObject filled the same way as in the multi-message branch.
			WeiboMessage weiboMessage = new WeiboMessage();
			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			// 用transaction唯一标识一个请求
			request.transaction = String.valueOf(System.currentTimeMillis());
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = model.getTitle();
			mediaObject.description = model.getText();

			// 设置缩略图
			Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.share_icon);
			mediaObject.setThumbImage(bmp);
			mediaObject.actionUrl = model.getUrl();
			weiboMessage.mediaObject = mediaObject;
			req = request;
			((SendMessageToWeiboRequest) req).message = weiboMessage;
		}
		return req;
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Error codes other than these three show no toast, but the screen still finishes below.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			ToastUtils.showShort(this, "分享成功");
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			ToastUtils.showShort(this, "取消");
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			// For a failure, the client's own errMsg is shown rather than a fixed text.
			ToastUtils.showShort(this, baseResp.errMsg);
			break;
		}
		finish();
	}

}
