/*
 * A counter widget with minus and plus buttons around a number that starts at 1. The minus button
 * never takes it below 1, and the plus button has no upper limit.
 */
package com.ralnotia.uhome.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnotia.uhome.R;

public class PayMentAddAndSubView extends LinearLayout implements View.OnClickListener {

	private int num = 1;
	private TextView num_tv;
	public PayMentAddAndSubView(Context context,AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public int getNum() {
		return num;
	}

	/**
	 * Only the field changes; num_tv keeps its old text until the next button press, which shows
	 * and builds on the new value.
	 */
	public void setNum(int num) {
		this.num = num;
	}

	private void initViews(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.paymentaddandsubview, this);
		ImageButton subiamge = (ImageButton) view.findViewById(R.id.sub);
		subiamge.setOnClickListener(this);
		ImageButton addiamge = (ImageButton) view.findViewById(R.id.add);
		addiamge.setOnClickListener(this);
		num_tv = (TextView) view.findViewById(R.id.num_tv);
		num_tv.setText(String.valueOf(num));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sub:
			// At 1 a minus press does nothing.
			if(num>1){
				num--;
				num_tv.setText(String.valueOf(num));
			}
			break;
		case R.id.add:
			num++;
			num_tv.setText(String.valueOf(num));
			break;
		}

	}


}
