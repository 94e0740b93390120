/*
 * Hosts two ComAndOutFragment instances, type 0 and type 1, and switches between them with two
 * radio buttons. Both stay added once created, and the inactive one is only hidden.
 * setTabSelection creates a fragment on first use and hands it to switchFragment, which hides the
 * previous fragment and adds or shows the next one under a fixed tag. nowindex is saved with the
 * instance state. On restore, the fragments are found again by tag, both are hidden, and the saved
 * tab is selected again.
 */
package com.ralnotia.uhome.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.NoDoubleOnClickListener;

/**
 * 功能：访客管理和收件管理
 */
public class ComAndOutManagerActivity extends FragmentActivity {

	// 界面UI组件
	private ImageButton btn_left;// 左上角返回键
	private RadioButton fangkema;// 访客码按钮
	private RadioButton fangxingtiao;// 收件按钮
	/**
	 * The fragment now shown; null before the first selection and set back to null on restore.
	 */
	private Fragment nowFragment; // 当前Fragment
	private ComAndOutFragment out_fargment;// 访客管理模块
	private ComAndOutFragment com_fragment;// 快递管理模块
	private NoDoubleOnClickListener onclick;
	private int nowindex = 0;// 为0是快递，为1是访客管理

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comandoutmanager);
		initViews();
		initEvents();
		// 添加显示第一个Fragment
		if (savedInstanceState == null) {
			setTabSelection(nowindex);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		FragmentManager fragmentmanager = getSupportFragmentManager();
		// Tag "fangke" holds the type 0 fragment and "fangxin" the type 1 fragment, matching the
		// tags used in setTabSelection.
		com_fragment = (ComAndOutFragment) fragmentmanager.findFragmentByTag("fangke");
		out_fargment = (ComAndOutFragment) fragmentmanager.findFragmentByTag("fangxin");
		nowindex = savedInstanceState.getInt("nowindex");
		// With nowFragment null, setTabSelection sees the saved tab as a change and shows it
		// without hiding anything.
		nowFragment = null;
		FragmentTransaction fragmentTransaction = fragmentmanager.beginTransaction();
		// Both fragments are hidden in their own committed transaction first; setTabSelection then
		// shows only the saved one.
		hideFragment(fragmentTransaction);
		setTabSelection(nowindex);
	}

	// 获取实例控件实例
	private void initViews() {
		btn_left = (ImageButton) findViewById(R.id.ibtn_left);
		fangxingtiao = (RadioButton) findViewById(R.id.fangxingtiao);
		fangkema = (RadioButton) findViewById(R.id.fangkema);
	}

	private void setTabSelection(int index) {

		switch (index) {
		case 0:
			if (com_fragment == null) {
				com_fragment = ComAndOutFragment.newinstance(0);
			}
			// Choosing the tab already shown does nothing and leaves nowindex as it is.
			if (nowFragment != com_fragment) {
				switchFragment(nowFragment, com_fragment, "fangke");
				nowindex = 0;
			}
			break;
		case 1:
			if (out_fargment == null) {
				out_fargment = ComAndOutFragment.newinstance(1);
			}
			if (nowFragment != out_fargment) {
				switchFragment(nowFragment, out_fargment, "fangxin");
				nowindex = 1;
			}
			break;
		default:
			break;
		}

	}

	private void switchFragment(Fragment from, Fragment to, String tag) {
		this.nowFragment = to;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (from != null) {
			transaction.hide(from);
		}
		// A fragment is added only the first time and shown after that, so it keeps its view and
		// loaded list.
		if (!to.isAdded()) {
			transaction.add(R.id.container, to, tag).commit();
		} else {
			transaction.show(to).commit();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("nowindex", nowindex);
		super.onSaveInstanceState(outState);
	}

	private void hideFragment(FragmentTransaction transaction) {
		if (out_fargment != null) {
			transaction.hide(out_fargment);
		}
		if (com_fragment != null) {
			transaction.hide(com_fragment);
		}
		transaction.commit();
	}

	private void initEvents() {
		onclick = new NoDoubleOnClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// fangxingtiao selects tab 0 and fangkema tab 1; the back button closes the
				// activity.
				if (v == fangxingtiao) {
					setTabSelection(0);
				} else if (v == fangkema) {
					setTabSelection(1);
				}else if(v==btn_left){
					finish();
				}
			}
		};
		onclick.setMin_click_delay_time(10);
		// 设置点击事件监听
		btn_left.setOnClickListener(onclick);
		fangkema.setOnClickListener(onclick);
		fangxingtiao.setOnClickListener(onclick);
	}
}
