/*
 * Builds each row of a notice list from a GuideModel, showing its title and creation time. Rows
 * are inflated once and then reused through a holder stored in the view tag.
 */
package com.ralnotia.uhome.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.guide.model.GuideModel;

/**
 * 公告列表：标题和发布时间
 */
public class GuideAdapter extends CommonListAdapter {

	private LayoutInflater inflater;

	public GuideAdapter(Context mContext) {
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View bindView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its two text views are looked up once. A recycled row already
		// carries its holder, which skips the findViewById calls.
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.item_guide, parent, false);
			holder.tv_title = (TextView) v.findViewById(R.id.guide_title);
			holder.tv_time = (TextView) v.findViewById(R.id.guide_time);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// list comes from CommonListAdapter and must hold GuideModel objects, or this cast throws.
		GuideModel model = (GuideModel) list.get(position);
		holder.tv_title.setText(model.getTitle());
		holder.tv_time.setText(model.getCreate_time());
		return v;
	}

	class ViewHolder {
		TextView tv_title, tv_time;
	}
}
