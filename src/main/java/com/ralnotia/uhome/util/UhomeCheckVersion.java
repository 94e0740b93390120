/*
 * Asks the server whether a newer app version exists and, if so, offers to download it through
 * DownLoadService. checkVersion sends an asynchronous GET with HttpUtils, keeps the optional
 * dialog visible until either callback runs, then parses the JSON reply. It compares the reply's
 * version with the installed version name using compareVersion and either shows an update alert or
 * falls back to showNewVersion. The ishow flag decides whether the user is told about failures or
 * an up-to-date result, so a check with ishow false stays silent.
 */
package com.ralnotia.uhome.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.components.CustomAlertView;
import com.ralnotia.uhome.service.DownLoadService;
import com.ralnotia.uhome.util.model.VersionModel;

import org.json.JSONObject;

public class UhomeCheckVersion {

	public static void checkVersion(final boolean ishow,final String attention,final Context mContext,final Dialog dialog )
	{
		
		HttpUtils http = new HttpUtils();
		// The URL comes from URLWebApi for the version path with its apptype query; the dialog is
		// shown before sending so it covers the whole round trip.
		String url = new URLWebApi(mContext).getParam("/1.0/version?apptype=czy-android");
		
		if(dialog!=null)
		{
			
			dialog.show();
		}
		
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Both callbacks dismiss the dialog first, so it never outlives the request.
				if(dialog!=null)
				{
					dialog.dismiss();
				}
				if(ishow)
				{
					// The error toast appears only when ishow is true.
					ToastUtils.HttpToast(error.getExceptionCode(), mContext, 0);
				}
				
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(dialog!=null)
				{
					dialog.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);

					// optJSONObject returns null when "result" is missing; the
					// NullPointerException that follows is caught below and reported like any
					// parse error, as no update.
					if (jsonObject.optJSONObject("result").optString("resultCode").equals("0")) {

							JSONObject obj = jsonObject.optJSONObject("obj");
							if(obj!=null)
							{
								final VersionModel model = new VersionModel();
								model.setDatas(obj);
								// Only a strictly greater server version shows the alert; equal or
								// older versions go to showNewVersion.
								if (compareVersion(model.getVersion(), DeviceUtil.getAppVesionName(mContext))>0) {
								
								// When optional is "1" the alert gets no cancel button; any other
								// value adds one. A null optional throws and ends in the catch.
								if(model.getOptional().equals("1"))
								{
									CustomAlertView.showAlertView(mContext, "提示", attention, "确定", new CustomAlertView.OnAlertViewWithTagClickListener() {
										
										@Override
										public void OnAlertViewClick(Object object) {
											// The model was passed as the alert's tag and comes
											// back here, so the download uses the app_url from
											// this response.
											VersionModel tag = (VersionModel) object;
											//执行跟新
											
											
											updataServiceDownload(tag.getApp_url(),mContext);
											
										}
									}, null, null, false, model);
									
								}else
								{
									CustomAlertView.showAlertView(mContext, "提示", attention, "确定", new CustomAlertView.OnAlertViewWithTagClickListener() {
										
										@Override
										public void OnAlertViewClick(Object object) {
											VersionModel tag = (VersionModel) object;
											//执行跟新
											
											
											updataServiceDownload(tag.getApp_url(),mContext);
											
										}
									}, new String[]{"取消"}, null, true, model);
								}
								
								}
								else {
									showNewVersion(ishow,mContext);
								}

							}else {
								
								showNewVersion(ishow,mContext);
							}
	
					} else {
						showNewVersion(ishow,mContext);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					showNewVersion(ishow,mContext);
					
				}
			}
		});
	
	}
	
	
	
	
	/**
	 * 逐段按数字比较版本号，如"1.10.0"大于"1.9.0"
	 */
	static int compareVersion(String version1, String version2) {
		// split takes a regex, so the dot is escaped; a null argument throws.
		String[] v1 = version1.split("\\.");
		String[] v2 = version2.split("\\.");
		for (int i = 0; i < Math.max(v1.length, v2.length); i++) {
			// Missing segments count as 0, so "1.2" equals "1.2.0"; e.g. "2.0" against "1.9.9"
			// returns 1 at the first segment.
			int n1 = i < v1.length ? StringUtil.toInt(v1[i]) : 0;
			int n2 = i < v2.length ? StringUtil.toInt(v2[i]) : 0;
			if (n1 != n2) {
				return n1 > n2 ? 1 : -1;
			}
		}
		return 0;
	}

	/**
	 * 已是最新版本
	 * @param isshow
	 * @param context 
	 */
	static void showNewVersion(boolean isshow,Context context)
	{
		// Only this toast is shown, so with isshow false an up-to-date result produces no
		// feedback.
		if(isshow)
		{
			ToastUtils.showShort(context, "已是最新版本");
		}
	
	}
	
	static void updataServiceDownload(String url,Context mContext) {
		// The target path comes from MyFileUtils, and both values reach DownLoadService as the
		// "url" and "path" intent extras.
		String path = MyFileUtils.getDownLoadPaht(mContext);

		startService(url, path,mContext);

	}
	
	

	/**
	 * 开启下载服务
	 * 
	 * @param url
	 * @param path
	 */
	private static void startService(String url, String path,Context mContext) {
		Intent intent = new Intent(mContext, DownLoadService.class);
		intent.putExtra("url", url);
		intent.putExtra("path", path);
		// startService returns immediately; the download work itself runs in DownLoadService.
		mContext.startService(intent);
	}
	
}
