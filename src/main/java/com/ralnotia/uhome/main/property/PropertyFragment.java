/*
 * Fragment that inflates fragment_property, looks up its top bar views and sets the title text.
 * onCreateView must inflate rootview before initViews, which finds its views inside it.
 */
package com.ralnotia.uhome.main.property;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnotia.uhome.R;

public class PropertyFragment extends Fragment implements View.OnClickListener {

	private View rootview;
	private ImageButton ibtn_left;
	private TextView top_title;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.fragment_property, container,false);
		initViews();
		initEvents();
		return rootview;
	}

	private void initEvents() {
		
	}

	private void initViews() {
		ibtn_left = (ImageButton) rootview.findViewById(R.id.ibtn_left);
		// The layout must contain tv_top_title, or setText fails on a null view.
		top_title = (TextView) rootview.findViewById(R.id.tv_top_title);
		top_title.setText("个人中心");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

}
