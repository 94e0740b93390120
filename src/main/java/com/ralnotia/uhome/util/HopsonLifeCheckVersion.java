/*
 * Checks the server for a newer Android release and drives the update download. checkVersion and
 * getVersion both send a GET to "/1.0/version" with type=android and parse a JSON body that has a
 * "result" status object and an "obj" version object. From that they prompt the user, show a
 * toast, or write the version into a TextView. Confirming an update hands the app URL and a
 * download directory to DownLoadService. A second path, startDownload, downloads on a worker
 * thread and posts handler messages (show dialog, begin with size, progress, end, error), so
 * dialogs and toasts are only touched on the handler's thread; path, len and pd are shared between
 * both threads.
 */
package com.ralnotia.uhome.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.IntentUtil;
import com.renrelin.frame.utils.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.components.CustomAlertView;
import com.ralnotia.uhome.main.neighbor.model.ResultModel;
import com.ralnotia.uhome.service.DownLoadService;
import com.ralnotia.uhome.util.model.VersionModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HopsonLifeCheckVersion {

	// 变量区域
	private final String TAG = "CheckVersion";
	/**
	 * Message codes for one download, sent in the order 1, 2, then repeated 3, then 4 on success
	 * or 5 on failure.
	 */
	private final int DOWN_SHOWDIALOG = 1; // 显示下载进度框
	private final int DOWN_BEGIN = 2; // 开始下载
	private final int DOWN_PROGRESS = 3; // 下载进度
	private final int DOWN_END = 4; // 下载完成
	private final int DOWN_ERROR = 5; // 下载失败

	private Context mContext = null;
	private ProgressDialog pd = null; // 下载进度条
	/**
	 * startDownload reads the content length only while this is 0 or less, so a value left from an
	 * earlier download is kept.
	 */
	private int len = 0; // 下载文件的总大小
	/**
	 * Holds a full file path when set by VersionUpdate or the click listener, but a directory when
	 * set by updataServiceDownload.
	 */
	private String path = null;
	private String fileName = "U-Home.apk";
	private int BUFFER_SIZE = 1024;
	 
	
	/**
	 * Handler(Callback) binds to the looper of the thread that builds this object, so the object
	 * must be created on a thread with a looper for the worker thread's messages to reach the UI.
	 */
	private  Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case DOWN_SHOWDIALOG:
					initProgress();
					break;
				case DOWN_BEGIN:
					// obj is the boxed int that updateMax put in the message.
					len = (Integer)msg.obj;
					
					// An unknown content length arrives as -1; clamping it to 1 keeps setMax
					// positive and keeps the percent division in DOWN_PROGRESS from dividing by
					// zero.
					if(len < 1){
						len = 1;
					}
					
					
					// Replaces the indeterminate "connecting" dialog from initProgress with a
					// horizontal bar dialog.
					if (pd != null && pd.isShowing()) {
						DialogUtil.dismiss(pd);
					}
					pd = DialogUtil.showHoriDialog(mContext, "版本下载", "");
					pd.setCancelable(false);
					pd.setMax(len);
					
					
					break;
				case DOWN_PROGRESS:
					int percent = (Integer)msg.obj;
					// Example: 51200 bytes of len 102400 gives 51200*100/102400 = 50; the percent
					// is only logged, and the bar gets the raw byte count because its max is len.
					percent = percent * 100 / len;
					LogUtil.i(TAG, msg.obj + ";" + len + "; " + percent + "%");
					pd.setProgress((Integer)msg.obj);
					
					
					
					
					
					break;
				case DOWN_END:
					
					
					if (pd != null && pd.isShowing()) {
						DialogUtil.dismiss(pd);
					}
					// Installs the file at path, which is where a flag-1 download writes.
					IntentUtil.installApk(mContext, new File(path));
					break;
				// DOWN_ERROR and any unknown code share the failure branch: close the dialog and
				// toast a network error.
				case DOWN_ERROR:
				default:
					
					
					if (pd != null && pd.isShowing()) {
						DialogUtil.dismiss(pd);
					}
					Toast.makeText(mContext, "版本更新异常，请检测网络后重试！",
							Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				// An exception in any branch is only logged, so a failed dialog or install step
				// never reaches the caller.
				LogUtil.e(TAG, "" + e.getMessage());
			}
			
			
			
			
			
			
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
	
	
	// -------------
	// 方法区域
	// -------------

	/**
	 * 构造方法
	 * 
	 * @param mContext
	 */

	public HopsonLifeCheckVersion(Context mContext) {
		super();
		// The context is used for every dialog, toast, service start and file path in this class.
		this.mContext = mContext;
	}

	/**
	 * 检测版本更新
	 */
	public boolean checkVersion(final boolean isAlertNewest,
			final String describe, final Dialog dialog) {

		// Always returns true; the real result arrives later in the request callbacks.
		// isAlertNewest decides whether "already newest" is toasted, describe is the prompt text,
		// and the optional dialog stays shown until either callback fires.
		try {
			// If the package version can't be read, the NameNotFoundException is swallowed below
			// and no request is sent.
			String versionName = DeviceUtil.getAppVesionName(mContext);
			String url = new URLWebApi(mContext).getParamById(
					"/1.0/version", "type=android");

			HttpUtils http = new HttpUtils();
			
			if(dialog != null){
				dialog.show();
			}

			http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if(dialog != null){
								dialog.dismiss();
							}
							// Failure feedback is chosen from the HTTP exception code.
							ToastUtils.HttpToast(
									error.getExceptionCode(),mContext, Toast.LENGTH_SHORT);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if(dialog != null){
								dialog.dismiss();
							}
							try {
								String  json = responseInfo.result;
								JSONObject jJSONObject = new JSONObject( json);
								JSONObject 	data = jJSONObject
										.optJSONObject("result");
								ResultModel resultModel = new ResultModel();
								resultModel.setDatas(data);
								JSONObject obj = jJSONObject.optJSONObject("obj");
								VersionModel model = new VersionModel();
								// A resultCode of "0" means success; any other code shows the
								// server's resultMessage.
								if (resultModel.getResultCode().equals("0")) {
									if(obj != null){
										model.setDatas(obj);
										// An update is offered only when compareVersion returns a
										// positive value for the server version against the
										// installed one.
										if (UhomeCheckVersion.compareVersion(model.getVersion(), versionName) > 0) {
											final String filePath = model
													.getApp_url();
											// optional "0" gives a cancelable alert with a Cancel
											// button; "1" gives a non-cancelable alert with only
											// Confirm; any other value shows nothing.
											if (model.getOptional().equals("0")) {
												CustomAlertView
														.showAlertView(
																mContext,
																"提示",
																describe,
																"确定",
																new CustomAlertView.OnAlertViewClickListener() {
																	
																	@Override
																	public void OnAlertViewClick() {
																		updataServiceDownload(filePath);
																	}
																},
																new String[] { "取消" },
																null, true);
											} else if (model.getOptional()
													.equals("1")) {
												CustomAlertView.showAlertView(
														mContext, "提示", describe,
														"确定",
														new CustomAlertView.OnAlertViewClickListener() {
															
															@Override
															public void OnAlertViewClick() {
																updataServiceDownload(filePath);
															}
														}, null, null, false);
											}
										} else {
											// No newer version, or a missing "obj", toasts only
											// when isAlertNewest is set, so background checks stay
											// silent.
											if (isAlertNewest) {
												Toast.makeText(mContext,
														"已是最新版本",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									}else{
										if (isAlertNewest) {
											Toast.makeText(mContext,
													"已是最新版本",
													Toast.LENGTH_SHORT)
													.show();
										}
									}
								} else {
									Toast.makeText(mContext,
											resultModel.getResultMessage(),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// Malformed JSON is only printed; the user sees no message.
								e.printStackTrace();
							}
						}
					});

		} catch (PackageManager.NameNotFoundException e) {
		}
		return true;
	}

	/**
	 * 获取最新版本
	 */
	public void getVersion(final Context mContext, final TextView tvText) {
		// The mContext parameter here hides the field, so all toasts in this method use the
		// caller's context.
		try {
			String versionName = DeviceUtil.getAppVesionName(mContext);
			String url = new URLWebApi(mContext).getParamById(
					"/1.0/version", "type=android");
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtil.e(error.getExceptionCode() + "","加载版本失败");
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								String json = responseInfo.result.toString();
								JSONObject jJSONObject = new JSONObject(json);
								JSONObject data = jJSONObject.optJSONObject("result");
								ResultModel resultModel = new ResultModel();
								resultModel.setDatas(data);
								JSONObject obj = jJSONObject.optJSONObject("obj");
								VersionModel model = new VersionModel();
								if (resultModel.getResultCode().equals("0")) {
									if(obj != null){
										model.setDatas(obj);
										// Uses exact string equality instead of compareVersion, so
										// any differing server version, older or newer, is shown
										// as "<version>版本".
										if (model.getVersion().equals(versionName)) {
											tvText.setText("已是最新版本");
										} else {
											tvText.setText(model.getVersion()+ "版本");
										}
									}
								} else {
									// Reads resultMessage straight from the "result" object
									// instead of through ResultModel.
									Toast.makeText(mContext,
											data.optString("resultMessage"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(mContext,
										e.getLocalizedMessage(),
										Toast.LENGTH_SHORT).show();
							}
						}
					});

		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * 动态更新版本号
	 * 
	 * @param url
	 */
	@SuppressWarnings("unused")
	private void VersionUpdate(String url) {

		// With an SD card the file goes to the app download folder (flag 1); otherwise it goes to
		// internal files and needs more than 10*1024*1024 = 10485760 free bytes (flag 2).
		if (DeviceUtil.isSdcardEnable()) {
			path = FileUtils.getAppDownLoadFilePath(mContext)
					+ "/" + fileName;
			startDownload(url, 1);
		} else {
			// 判断内存是否够用
			StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
			// Casting to long before multiplying avoids int overflow: 3,000,000 blocks of 4096
			// bytes is 12,288,000,000, beyond the int range.
			long availableSize = (long) statFs.getAvailableBlocks()
					* statFs.getBlockSize();
			path = mContext.getFilesDir().getPath() + "/" + fileName;

			if (availableSize > 10 * 1024 * 1024) {
				startDownload(url, 2);
			} else {
				Toast.makeText(
						mContext,
						"请检查ＳＤ卡是否存在，或内存大小不足，或者是否被连上电脑被占用！",
						Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * 更新版本
	 */
	private void updataServiceDownload(String url) {
		// 判断sdcard是否存在
		path = MyFileUtils.getDownLoadPaht(mContext);
		// path now holds the download directory from MyFileUtils, not a file name, and the service
		// receives it as is.
		startService(url);
	}

	/**
	 * 创建一个service
	 */
	private void startService(String url) {
		// The "url" and "path" extra keys must match what DownLoadService reads.
		Intent intent = new Intent(mContext, DownLoadService.class);
		intent.putExtra("url", url);
		intent.putExtra("path", path);
		mContext.startService(intent);
	}

	/**
	 * 下载监听
	 */
	private class VersionUpdateListener implements
			android.content.DialogInterface.OnClickListener {
		String url = null;

		/**
		 * Same storage choice as VersionUpdate, but the internal-memory threshold is 5 MB instead
		 * of 10 MB.
		 */
		public VersionUpdateListener(String url) {
			this.url = url;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismisses the dialog first, so it closes even when low storage stops the download.
			dialog.dismiss();
			// 判断sdcard是否存在
			if (DeviceUtil.isSdcardEnable()) {
				path = FileUtils.getAppDownLoadFilePath(mContext)
						+ "/" + fileName;
				startDownload(url, 1);
			} else {
				// 判断内存是否够用
				StatFs statFs = new StatFs(Environment.getDataDirectory()
						.getPath());
				long availableSize = (long) statFs.getAvailableBlocks()
						* statFs.getBlockSize();
				path = mContext.getFilesDir().getPath() + "/"
						+ fileName;
				if (availableSize > 5 * 1024 * 1024) {
					startDownload(url, 2);
				} else {
					Toast.makeText(
							mContext,
							"请检查ＳＤ卡是否存在，或内存大小不足，或者是否被连上电脑被占用！",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * 开始下载
	 */
	private void startDownload(final String downUrl, final int flag) {
		// 启动一个线程进行下载
		new Thread(new Runnable() {
			// Runs on a new thread; flag 1 writes to path, and flag 2 writes fileName into the
			// app's files directory through openFileOutput.
			@Override
			public void run() {
				InputStream is = null;
				HttpURLConnection conn = null;
				BufferedInputStream bis = null;
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				LogUtil.i(TAG, "version update url = " + downUrl);
				try {
					// Creates the download folder before any stream opens a file in it.
					FileUtils.createAppDownLoadFile(mContext);

					// Only posts DOWN_SHOWDIALOG, because the dialog has to be created on the
					// handler's thread.
					showProgressDialog();
					int count = 0;
					URL url = new URL(downUrl);
					conn = (HttpURLConnection) url.openConnection();
					// 100 * 1000 ms is a 100-second connect timeout; no read timeout is set.
					conn.setConnectTimeout(100 * 1000);

					conn.setRequestProperty("Connection", "close");
					conn.connect();

					is = conn.getInputStream();
					// HttpURLConnection.getInputStream throws on error statuses such as 404, so
					// those go to the catch; a non-200 status without an exception sends neither
					// DOWN_END nor DOWN_ERROR.
					int status = conn.getResponseCode();
					
					if (len <= 0) {
						len  = conn.getContentLength();
					}
					// Posted before the status check, so the bar dialog appears even when the body
					// is not saved.
					updateMax(len);
					
					if (status == 200) {
						int progress = 0;
						bis = new BufferedInputStream(is, BUFFER_SIZE);
						if (flag == 1) {
							fos = new FileOutputStream(path); // 将文件保存在ＳＤ卡
						} else {
							if (flag == 2) {
								fos = mContext.openFileOutput(fileName, 1); // 将文件保存在手机内存中
							}
						}
						bos = new BufferedOutputStream(fos, BUFFER_SIZE);
						// The read buffer is a fixed 1024 bytes, separate from the BUFFER_SIZE
						// used for the buffered streams.
						byte data[] = new byte[1024];
						int current = 0;
						// 每读取5次刷新一次进度
						while ((current = bis.read(data)) != -1) {
							count++;
							bos.write(data, 0, current);
							progress += current;
							// Progress is posted every fifth read; with full 1024-byte reads that
							// is at 5120, 10240 bytes and so on, and bytes after the last multiple
							// are never posted.
							if (count % 5 == 0) {
								updateProgress(progress);
							}
						}
						// Flushing bos first pushes its buffer into fos, so the file is complete
						// before DOWN_END starts the install.
						bos.flush();
						fos.flush();
						handler.sendEmptyMessage(DOWN_END);
					}

				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.i(TAG, e.getMessage());
					// Any failure, including bad URL, I/O or disk errors, turns into a DOWN_ERROR
					// toast.
					handler.sendEmptyMessage(DOWN_ERROR);
				} finally {
					// 释放所有资源
					try {
						// All closes share one try, so an exception in an early close skips the
						// later ones and is only logged.
						if (is != null)
							is.close();
						if (bis != null)
							bis.close();
						if (fos != null)
							fos.close();
						if (bos != null)
							bos.close();
						if (conn != null) {
							conn.disconnect();
						}
					} catch (Exception ex) {
						LogUtil.w(TAG, "close catch Exception", ex);
					}
				}
			}
		}).start();
	}

	/**
	 * 显示下载进度框
	 */
	private void showProgressDialog() {
		// 显示下载进度框
		handler.sendEmptyMessage(DOWN_SHOWDIALOG);
	}

	/**
	 * 初始化下载进度框
	 */
	private void initProgress() {
		// Indeterminate "connecting" dialog, replaced by the bar dialog when DOWN_BEGIN arrives.
		pd = DialogUtil.showDialog(mContext, "版本下载",
				"正在连接...");
		pd.setCancelable(false);
	}

	/**
	 * 下载文件大小始化
	 */
	private void updateMax(int max) {
		Message msg = new Message();
		msg.what = DOWN_BEGIN;
		// The int is boxed into obj; the handler unboxes it with an (Integer) cast.
		msg.obj = max;
		handler.sendMessage(msg);
	}

	/**
	 * 更新下载进度
	 */
	private void updateProgress(int progress) {

		Message msg = new Message();
		msg.what = DOWN_PROGRESS;
		// progress is the running total of bytes written, not a percent.
		msg.obj = progress;
		handler.sendMessage(msg);
	}
}
