/*
 * Hosts two collection tabs, goods and sellers, as fragments in one container. Tabs switch by
 * hiding and showing, so each fragment keeps its state. setTabSelection is the one path that
 * creates a fragment when first needed, swaps it in, records nowindex and moves the indicator bar.
 * A fresh start selects tab 0. After recreation, onRestoreInstanceState finds the fragments by
 * tag, hides both and reselects the saved index.
 */
package com.ralnotia.uhome.me;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.ralnotia.uhome.R;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView tv_first, tv_second;
	private ImageButton ibtnLeft;
	private SellerCollectFragment sellercollectFragment;
	private GoodCollectFragment goodcollectFragment;
	/**
	 * Null means no tab is shown yet; setTabSelection compares against it to skip reselecting the
	 * visible tab.
	 */
	private Fragment nowFragment;
	private View fengge_animation;
	/**
	 * Saved in onSaveInstanceState so the same tab comes back after recreation.
	 */
	private int nowindex = 0; // 当前tab索引

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycollection);
		initView();
		initEvent();
		// On recreation the fragment manager already holds the added fragments, and
		// onRestoreInstanceState does the selection, so none is added twice.
		if (savedInstanceState == null) {
			setTabSelection(0);
		}
	}

	/**
	 * 恢复销毁时的状态
	 * 
	 * @param savedInstanceState
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		FragmentManager fragmentmanager = getSupportFragmentManager();
		goodcollectFragment = (GoodCollectFragment) fragmentmanager
				.findFragmentByTag("goodcollect");
		sellercollectFragment = (SellerCollectFragment) fragmentmanager
				.findFragmentByTag("sellercollect");
		nowindex = savedInstanceState.getInt("nowindex");
		// Clearing nowFragment makes setTabSelection treat the restored tab as not shown, so it
		// always calls switchFragment and setBackground.
		nowFragment = null;
		FragmentTransaction transaction = fragmentmanager.beginTransaction();
		// Hides whichever restored fragments exist, so only the selected one becomes visible
		// again.
		hideFragment(transaction);
		setTabSelection(nowindex);
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		tv_first.setOnClickListener(this);
		tv_second.setOnClickListener(this);
		ibtnLeft.setOnClickListener(this);

	}

	/**
	 * 初始化数据
	 */
	private void initView() {
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title
				.setText(getResources().getString(R.string.mycollecttitle));
		tv_first = (TextView) findViewById(R.id.text_one);
		tv_second = (TextView) findViewById(R.id.text_two);
		ibtnLeft = (ImageButton) findViewById(R.id.ibtn_left);
		fengge_animation = findViewById(R.id.fengge_animation);
		// 设置动画条的长度
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fengge_animation
				.getLayoutParams();
		// Half the screen width, one segment per tab; setBackground moves the bar by the same half
		// width.
		params.width = DeviceUtil.getScreenWidth(this) / 2;
		fengge_animation.setLayoutParams(params);
	}

	/**
	 * 设置选中后的背景及字体颜色
	 * 
	 * @param position
	 *            0，1
	 */
	private void setBackground(int position) {
		tv_first.setTextColor(Color.parseColor("#333333"));
		tv_second.setTextColor(Color.parseColor("#333333"));
		switch (position) {
		case 0:
			tv_first.setTextColor(Color.parseColor("#F9B90A"));
			// 滚动条的移动动画
			ObjectAnimator.ofFloat(fengge_animation, "translationX",
					fengge_animation.getX(), 0).setDuration(300)
					.start();
			break;
		case 1:
			ObjectAnimator
					.ofFloat(
							fengge_animation,
							"translationX",
							fengge_animation.getX(),
							DeviceUtil.getScreenWidth(MyCollectionActivity.this)
									/ 2).setDuration(300).start();
			tv_second.setTextColor(Color.parseColor("#F9B90A"));
			break;
		}
	}

	/**
	 * 用fragment代替tab切换
	 * 
	 * @param from
	 *            要被隐藏的fragment
	 * @param to
	 *            要被展示的fragmente
	 * @param tag
	 *            切换标记
	 */
	private void switchFragment(Fragment from, Fragment to, String tag) {
		nowFragment = to;
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		if (null != from) {
			transaction.hide(from);
		}
		// The tag given on add is what onRestoreInstanceState passes to findFragmentByTag, so
		// "goodcollect" and "sellercollect" must match there.
		if (!to.isAdded()) {// 先判断是否被add过
			transaction.add(R.id.container, to, tag).commit();
		} else {
			transaction.show(to).commit();
		}
	}

	/**
	 * 根据点击的tab 切换不同的fragment
	 * 
	 * @param index
	 *            当前点击的位置
	 */
	private void setTabSelection(int index) {
		switch (index) {
		case 0:
			if (null == goodcollectFragment) {
				goodcollectFragment = new GoodCollectFragment();
			}
			if (nowFragment != goodcollectFragment) {
				switchFragment(nowFragment, goodcollectFragment, "goodcollect");
				nowindex = 0;
				setBackground(0);
			}
			break;
		case 1:
			if (null == sellercollectFragment) {
				sellercollectFragment = new SellerCollectFragment();
			}
			if (sellercollectFragment != nowFragment) {
				switchFragment(nowFragment, sellercollectFragment,
						"sellercollect");
				nowindex = 1;
				setBackground(1);
			}
			break;
		}
	}

	/**
	 * 按钮的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_left:
			finish();
			break;
		case R.id.text_one:
			setTabSelection(0);
			break;
		case R.id.text_two:
			setTabSelection(1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Written before super so the index is part of the saved state.
		outState.putInt("nowindex", nowindex);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 隐藏fragment
	 * 
	 * @param transaction
	 */
	private void hideFragment(FragmentTransaction transaction) {
		if (null != sellercollectFragment)

			transaction.hide(sellercollectFragment);
		if (null != goodcollectFragment)
			transaction.hide(goodcollectFragment);
		transaction.commit();
	}

}
