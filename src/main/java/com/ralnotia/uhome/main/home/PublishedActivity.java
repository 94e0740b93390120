/*
 * Posts a topic with text and pictures to a category chosen in a spinner. Categories come from the
 * cached JSON list under "topc_category_list" in UserPreferences or, when that is empty, from the
 * topicCategory request. Both paths end in initSpinnerData, which gives the send button its
 * listener, so sending stays off until categories load. onMyClick checks content, network and
 * category, then uploadCommentContent compresses each picture and posts it with the text as
 * multipart fields. onActivityResult updates mSelectPath from the camera or the picker and hands
 * it to the image grid.
 */
package com.ralnotia.uhome.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.complainandrepair.adapter.PainImageAdapter;
import com.ralnotia.uhome.components.CircleScheduleDialog;
import com.ralnotia.uhome.components.CustomAlertView;
import com.ralnotia.uhome.main.neighbor.model.CommunityTopicType;
import com.ralnotia.uhome.util.ApplicationSetting;
import com.ralnotia.uhome.util.Bimp;
import com.ralnotia.uhome.util.BitmapUtil;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;
import com.ralnotia.uhome.util.UserPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布页
 *
 */
public class PublishedActivity extends CommonActivity {

	private GridView gvPublishpic;
	private PainImageAdapter adapter = null;
	/**
	 * Picked picture paths. Entries equal to "delete" are skipped on upload, and more than one
	 * entry switches the upload to the progress dialog.
	 */
	private List<String> mSelectPath = new ArrayList<String>();// 多张图片
	private URLWebApi webApis;
	private CircleScheduleDialog circle_dialog;
	private Dialog loadingDialog;
	public File uploadimgfile = null;
	private EditText etPublicContent;  // 发布内容
	private Spinner spinner_topic_category; // 发布类型
	private String category_id; // 类型编号
	/**
	 * Parallel to the spinner items: spinner position i maps to top_category.get(i), because both
	 * lists are built in the same loop.
	 */
	private List<CommunityTopicType> top_category; // 类型对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg);
		findtop("发布");
		initViews();
		initEvents();
	}

	private void  initEvents(){
		spinner_topic_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(top_category!=null&&top_category.size()>0){
					// The position indexes top_category directly; the guard only covers a missing
					// or empty list.
					category_id=top_category.get(position).getId();				
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}
	/**
	 * 初始化
	 */
	private void initViews() {
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("发送");
		// The listener stays cleared until initSpinnerData runs, so a tap before categories load
		// does nothing.
		btn_right.setOnClickListener(null);
		
		loadingDialog = Tool.createLoadingDialog(this);
		circle_dialog = new CircleScheduleDialog(mcontext);
		etPublicContent = (EditText) findViewById(R.id.etPublicContent);
		spinner_topic_category = (Spinner) findViewById(R.id.spinner_topic_category);
		webApis = new URLWebApi(this);
		gvPublishpic = (GridView) findViewById(R.id.gvPublishpic);
		adapter = new PainImageAdapter(this);
		// The grid accepts at most nine pictures per post.
		adapter.setTotalsize(9); // 一次最多上传9张图片
		gvPublishpic.setAdapter(adapter);
		adapter.changeDatas(mSelectPath);
		String topic_category= new UserPreferences(this).getString("topc_category_list", "");
	   // An empty cache falls back to the network; otherwise the cached JSON array fills the
	   // spinner with no request.
	   if(topic_category==null||topic_category.equals("")){
		   loadTopCategory();
	   }else{
		   try {
			   top_category= new ArrayList<CommunityTopicType>();
			   List<String> category_name= new ArrayList<String>();
			JSONArray array= new JSONArray(topic_category);
			  for(int i=0;i<array.length();i++){
			   CommunityTopicType model=new CommunityTopicType();
				   model.setDatas(array.getJSONObject(i));
				   top_category.add(model);
				   category_name.add(model.getName());
				 }
			   initSpinnerData(category_name);
		   } catch (JSONException e) {
			e.printStackTrace();
		}
	  }
	}
/**
 * 初始化主题
 */
	private void loadTopCategory() {
		HttpUtils http = new HttpUtils();
		// Asks for top-level categories (empty parent_id) of the stored community, with "-1" when
		// none is stored.
		String url = webApis.getParam("/1.0/topicCategory?parent_id=&community_id="+new UserPreferences(this).loadCommunity_id("-1")+"&newsLimit=5");
		loadingDialog.show();
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						loadingDialog.dismiss();
						// Without categories nothing can be sent; opening the screen again retries.
						ToastUtils.HttpToast(error.getExceptionCode(), mcontext, 0);
						finish();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadingDialog.dismiss();
						try {
							JSONObject obj=new JSONObject(responseInfo.result);
							// Only resultCode "0" with a categoryLists array fills the spinner.
							// This path does not write the loaded list back to the cache.
							if(obj.optJSONObject("result").optString("resultCode").equals("0")){
							JSONArray array=obj.optJSONObject("obj").optJSONArray("categoryLists");
							  if(array!=null){
							   top_category= new ArrayList<CommunityTopicType>();
						       List<String> category_name= new ArrayList<String>();
								  for(int i=0;i<array.length();i++){
									   CommunityTopicType model=new CommunityTopicType();
										   model.setDatas(array.getJSONObject(i));
										   top_category.add(model);
										   category_name.add(model.getName());
								  }
								  initSpinnerData(category_name);
								  }
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initSpinnerData(List<String> data) {
		// Sending becomes possible from this point.
		btn_right.setOnClickListener(onclick);
		if(top_category!=null&&top_category.size()>0){
			// Defaults to the first category, so a send works even if the user never touches the
			// spinner.
			category_id=top_category.get(0).getId();				
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.code_simple_spinner_item,data);
		adapter.setDropDownViewResource(R.layout.my_select_dialog_singlechoice);
		spinner_topic_category.setAdapter(adapter);
	}
	
	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		if (v == btn_right) {
			// Treats empty text with at most one path entry as nothing to post.
			if (etPublicContent.getText().toString().equals("")
					&& mSelectPath.size() <=1) {
				ToastUtils.showShort(this, "请添加文字或图片");
				return;
			}
			if (!DeviceUtil.isNetworkAvailable(this)) {
				ToastUtils.showShort(this, "请检查网络");
				return;
			}
			// A null category triggers a new category load and a toast instead of posting.
			if(category_id!=null)
				uploadCommentContent();
			else{
				loadTopCategory();
				ToastUtils.showShort(this, "暂无分类");
			}
		}
	}

	/**
	 * 发布内容
	 */
	private void uploadCommentContent() {
		// More than one path entry shows the percentage dialog; otherwise the plain loading dialog
		// is shown.
		if(mSelectPath.size()>1)
			circle_dialog.show();
		else
		  loadingDialog.show();
		// A timeout of 0 is set both in the constructor and through configTimeout.
		HttpUtils http = new HttpUtils(0);// no timeout
		http.configTimeout(0);
		String url = webApis.postParam("/1.0/topic");
		RequestParams params = new RequestParams();
		// Falls back to ApplicationSetting.defaultcommunity_id when no community is stored.
		String communtyid= new UserPreferences(this).loadCommunity_id(ApplicationSetting.defaultcommunity_id); // 社区ID
		params.addBodyParameter("community_id", communtyid); 
		params.addBodyParameter("category_id", category_id); 
		if (etPublicContent != null) {
			params.addBodyParameter("subject", etPublicContent.getText()
					.toString());
		}
		LogUtil.e("uploadCommentContent", mSelectPath.size() + "");
		String compresspath = "";
		int total = 0;
		for (int i = 0; i < mSelectPath.size(); i++) {
			LogUtil.e("uploadCommentContent", mSelectPath.get(i) + "");
			if (!mSelectPath.get(i).equals("delete")) {
				compresspath = "";
				try {
					// An empty result from checkcache means no ready file. The picture is then
					// shrunk, rotated by reviewPicRotate and saved under a name built from the
					// current seconds and the index i.
					compresspath = Bimp.checkcache(mSelectPath.get(i),this);
					if ("".equals(compresspath)) {
						Bitmap bitmap = Bimp.getSmallBitmap(mSelectPath.get(i));
						bitmap = BitmapUtil.reviewPicRotate(bitmap, mSelectPath.get(i));
						compresspath = BitmapUtil.saveBitmapFile(bitmap, this, "published",
								String.valueOf(System.currentTimeMillis() / 1000), i,mSelectPath.get(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (compresspath != null && !compresspath.equals("")) {
					uploadimgfile = new File(compresspath);
					// Field numbers follow the count of files actually added. With paths [a,
					// "delete", b], the files go as upload_file1 and upload_file2, and total
					// becomes 2.
					params.addBodyParameter("upload_file" + (total + 1),uploadimgfile);
					total++;
				}
			}
		}
		// Tells the server how many upload_fileN fields to expect.
		params.addBodyParameter("total", total + "");
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						if (isUploading)
							if(circle_dialog.isShowing())
								circle_dialog.setProgress((int) (current * 100 / total));
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(loadingDialog.isShowing())
							loadingDialog.dismiss();
						if(circle_dialog.isShowing())
							circle_dialog.dismiss();
						String result = responseInfo.result.toString();
						try {
							JSONObject value = new JSONObject(result);
							JSONObject resultobject = value.optJSONObject("result");
							// Code 0 confirms and closes the screen after the alert. Code 1 shows
							// the server message. Any other code only closes the dialogs and keeps
							// the screen open.
							int code = resultobject.optInt("resultCode");
							if (code == 0) {
								CustomAlertView.showAlertView(PublishedActivity.this, "提示", "发表成功",
										"确定", new CustomAlertView.OnAlertViewClickListener() {
											@Override
											public void OnAlertViewClick() {
												// 发表成功
												finish();
											}
										}, null, null, false);
							} else if (code == 1) {
								// Code 1 carries a message and a start/end time window in "obj".
								// The window is saved under lan_start_time and lan_end_time before
								// the alert.
								JSONObject obj = value.optJSONObject("obj");
								String lan = obj.optString("lan");
								String lan_start_time = obj.optString("start_time");
								String lan_end_time = obj.optString("end_time");
								String time = "开始时间 " + lan_start_time
										+ "\n结束时间" + lan_end_time;
								// 将开始时间和结束时间保存
								sharedPreferences.edit()
										.putString("lan_start_time",
												lan_start_time)
										.putString("lan_end_time", lan_end_time)
										.commit();
								
								CustomAlertView.showAlertView(PublishedActivity.this, "提示",
										lan + "\n" + time, "确定",
										new CustomAlertView.OnAlertViewClickListener() {
											@Override
											public void OnAlertViewClick() {
												finish();
											}
										}, null, null, false);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if(loadingDialog.isShowing())
							loadingDialog.dismiss();
						if(circle_dialog.isShowing())
							circle_dialog.dismiss();
						// Both dialogs are closed before the toast, which is chosen from the
						// exception code.
						ToastUtils.HttpToast(error.getExceptionCode(), PublishedActivity.this,0);
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed results leave mSelectPath unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1: // 拍照
				String carmeraPath = adapter.getCarmeraPath();
				// The camera path from the adapter is appended, and a media-scan broadcast
				// announces the new file.
				mSelectPath.add(carmeraPath);
				Uri uri = Uri.fromFile(new File(carmeraPath));
				Intent intentScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intentScan.setData(uri);
				sendBroadcast(intentScan);
				break;
			case 2: // 多图是返回
				// The picker returns the whole selection, which replaces the list instead of
				// adding to it.
				mSelectPath = data.getStringArrayListExtra("select_result");
				break;
			}
			// Refreshes the grid after either case, so it always shows the current mSelectPath.
			adapter.changeDatas(mSelectPath);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
