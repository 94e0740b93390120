/*
 * Supplies a fixed list of share targets to an AdapterView, each shown as a centred TextView with
 * its icon above the label, taken from two parallel arrays indexed by position.
 */
package com.ralnotia.uhome.components.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.ralnotia.uhome.R;

/**
 * 分享面板的 5 个分享目标, 顺序与 SharePopupWindow.share 的位置一致.
 */
public class ShareAdapter extends BaseAdapter {

	/**
	 * Parallel to ICONS: the same index must name the same target, and getCount uses only this
	 * array's length, so both arrays must stay the same size.
	 */
	private static final String[] NAMES = {"微信好友", "微信朋友圈", "QQ好友", "QQ空间", "新浪微博"};
	private static final int[] ICONS = {R.drawable.share_wechat, R.drawable.share_wechat_moments,
			R.drawable.share_qq, R.drawable.share_qzone, R.drawable.share_weibo};

	private Context context;

	public ShareAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return NAMES.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the label string, while getItemId returns the position itself.
		return NAMES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		// Styling is applied only when a new TextView is created; a recycled one keeps it, so only
		// the text and icon are reset below.
		if (convertView == null) {
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(12);
			tv.setTextColor(Color.parseColor("#333333"));
			int padding = DeviceUtil.dip2px(context, 8);
			tv.setPadding(0, padding, 0, padding);
			tv.setCompoundDrawablePadding(DeviceUtil.dip2px(context, 4));
		} else {
			tv = (TextView) convertView;
		}
		tv.setText(NAMES[position]);
		// The icon goes in the top slot at its intrinsic size, so it is drawn above the label.
		tv.setCompoundDrawablesWithIntrinsicBounds(0, ICONS[position], 0, 0);
		return tv;
	}
}
