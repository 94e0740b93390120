/*
 * Base activity that opens two private SharedPreferences files, routes clicks from one shared
 * listener into onMyClick, wires the standard title bar through findtop, and cancels up to two
 * xUtils requests when the screen finishes. Subclasses call findtop after setContentView, override
 * onMyClick for their own buttons, and keep running requests in httphandler1 and httphandler2 so
 * finish can stop them.
 */
package com.ralnotia.uhome.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrelin.frame.activity.BaseActivity;
import com.lidroid.xutils.http.HttpHandler;
import com.ralnotia.uhome.R;

public class CommonActivity extends BaseActivity {

	protected ImageButton btn_left;
	protected TextView top_title, btn_right;
	protected NoDoubleOnClickListener onclick;
	protected SharedPreferences sharedPreferences = null;// 偏好设置文件
	protected SharedPreferences sharedPreferencesOne = null;// 偏好设置文件
	protected Context mcontext;
	protected String communityId = "";
	protected HttpHandler<String> httphandler1 ;
	protected HttpHandler<String> httphandler2 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		sharedPreferences = getSharedPreferences("tiancheng_intelligentcommunity",
				MODE_PRIVATE);// 第一个参数是文件名，第二个参数是操作模式
		sharedPreferencesOne = getSharedPreferences(
				"tiancheng_intelligentcommunityOne", MODE_PRIVATE);// 第一个参数是文件名，第二个参数是操作模式

		mcontext = this;
		// Every view given onclick ends up in onMyClick, so a subclass handles all of its clicks
		// in one override.
		onclick = new NoDoubleOnClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				onMyClick(v);
			}
		};
		
	}
	
	public void findtop(String title) {
		btn_left = (ImageButton) findViewById(R.id.ibtn_left);
		btn_left.setOnClickListener(onclick);
		top_title = (TextView) findViewById(R.id.tv_top_title);
		top_title.setText(title);
		
		// The right button is optional in layouts; when it is absent findViewById returns null and
		// it is simply left unwired.
		btn_right =( TextView)findViewById(R.id.btn_right);
		if(btn_right!=null)
		btn_right.setOnClickListener(onclick);
	}

	public void onMyClick(View v) {
		// Default back behaviour for the title bar; an override has to call super or handle
		// btn_left itself to keep it.
		if (v == btn_left) {
			finish();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Cancels only requests still in flight; a handler that already succeeded, failed or was
		// cancelled is left alone.
		if(httphandler1!=null&&httphandler1.getState()!=HttpHandler.State.FAILURE&&httphandler1.getState()!=HttpHandler.State.SUCCESS&&httphandler1.getState()!=HttpHandler.State.CANCELLED){
			httphandler1.cancel();
		}
		
		if(httphandler2!=null&&httphandler2.getState()!=HttpHandler.State.FAILURE&&httphandler2.getState()!=HttpHandler.State.SUCCESS&&httphandler2.getState()!=HttpHandler.State.CANCELLED){
			httphandler2.cancel();
		}
	}

}
