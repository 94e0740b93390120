package com.renrelin.frame.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录所有存活的页面，finishOther()可关闭除自己以外的页面
 */
public class BaseActivity extends Activity {

	private static final List<Activity> activities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	/**
	 * 关闭其他页面
	 */
	public void finishOther() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity != this && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
