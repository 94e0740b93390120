/*
 * Confirmation screen shown after a payment, with two links: one returns to MainActivity, the
 * other opens NewPropertyDetailActivity with "from" set to "success". The back key and the left
 * title button are disabled, so the user leaves only through these links. Both links share one
 * Handler, whose pending navigation onDestroy cancels.
 */
package com.ralnotia.uhome.payment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.main.MainActivity;
import com.ralnotia.uhome.util.Tool;

public class PlaySuccess extends CommonActivity {
	private TextView continu,gotomain;
	private Dialog dialog;
	/**
	 * Posts the delayed navigations, on the thread that created the activity.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paysuccess);
		findtop("支付成功");
		initViews();
		initEvents();
	}
	private void initEvents() {
		// Created before any click can show it and before onDestroy dismisses it.
		dialog = Tool.createLoadingDialog(mcontext);
		continu.setOnClickListener(onclick);
		gotomain.setOnClickListener(onclick);
	}
	
	private void initViews() {
		btn_left.setVisibility(View.GONE);
		continu = (TextView) findViewById(R.id.continu);
		gotomain = (TextView) findViewById(R.id.gotomain);
	}
	
	@Override
	public void onMyClick(View v) {
		// Both links show the loading dialog for 2 seconds before navigating, unless the screen
		// is destroyed first.
		if (v == gotomain) {
			dialog.show();
			handler.postDelayed(new Runnable(){

				@Override
				public void run() {
					dialog.dismiss();
					Intent intent = new Intent(mcontext, MainActivity.class);
					// CLEAR_TOP with SINGLE_TOP closes the activities above an existing
					// MainActivity and hands it the intent instead of creating a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);

				}}, 2000);

		} else if (v == continu) {
			dialog.show();
			handler.postDelayed(new Runnable(){

				@Override
				public void run() {
					dialog.dismiss();
					Intent intent = new Intent(mcontext, NewPropertyDetailActivity.class);
					intent.putExtra("from", "success");
					startActivity(intent);
				
				}}, 2000);

		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key so the screen cannot be left that way.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// A link's wait ends with the screen: its navigation is dropped and its dialog closed.
		handler.removeCallbacksAndMessages(null);
		dialog.dismiss();
		super.onDestroy();
	}

}
