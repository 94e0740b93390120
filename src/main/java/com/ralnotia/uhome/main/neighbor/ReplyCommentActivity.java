/*
 * Lets the user write a reply to a comment on a neighbourhood topic and post it to the server.
 * onCreate reads the topic and comment ids from the launching intent. initViews shows a right-hand
 * send button, and initEvents gives it the shared click listener, whose clicks reach onMyClick.
 * onMyClick checks the text and the network before sendReplyComment sends a POST. The POST
 * callbacks show and dismiss one loading dialog, and on success they set result code 1 and close
 * the screen.
 */
package com.ralnotia.uhome.main.neighbor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.util.ToastUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.URLWebApi;

public class ReplyCommentActivity extends CommonActivity {

	private String topicpid = "";
    private String commentid = "";
    private EditText etReplyCommentContent;
    private String content;
    private URLWebApi webApi;
    private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_comment);
		
		Intent intent = getIntent();
		if(intent != null){
			// If either extra is absent, getStringExtra returns null and replaces the empty
			// default.
			topicpid = intent.getStringExtra("topicpid");
			commentid = intent.getStringExtra("comment_pid");
		}
		
		findtop("回复评论");
		initViews();
		initEvents();
	}
	
	private void initViews(){
		dialog = Tool.createLoadingDialog(this); 
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("发送");
		etReplyCommentContent = (EditText) findViewById(R.id.etReplyCommentContent);
		webApi = new URLWebApi(this);
		
	}
	
	private void initEvents(){
		btn_right.setOnClickListener(onclick);
		
		
	}

	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		if (v == btn_right) {
			// Trimming makes input of only spaces count as empty, so it is refused below. The
			// trimmed text is kept in the field for sendReplyComment to read.
			content = etReplyCommentContent.getText().toString().trim();
			if (StringUtil.isEmpty(content)) {
				Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
			} else {
				boolean net_status = DeviceUtil.isNetworkAvailable(this);
				if (net_status) {
					sendReplyComment();//发送评论
				} else {
					ToastUtils.showShort(this, "请检查网络");
				}
			}
		}
	}
	
	/**发送评论**/
	private void sendReplyComment(){
		 HttpUtils http = new HttpUtils();
	     RequestParams params = new RequestParams();
    	 params.addBodyParameter("topic_id", this.topicpid);
    	 params.addBodyParameter("comment_pid", commentid);
    	 params.addBodyParameter("content", content);
    	 String url = webApi.postParam("/1.0/topic/comment");
    	 
    	 http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {		 
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Toast.makeText(ReplyCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
				setResult(1);
				dialog.dismiss(); 
				finish();
			}
			@Override
			public void onStart() {
				// The dialog shown here is dismissed by both onSuccess and onFailure.
				dialog.show();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				ToastUtils.HttpToast(error.getExceptionCode(), ReplyCommentActivity.this, 0);
			}
		});
	}
}
