/*
 * Shows a swipeable full-screen gallery, one page per image URL. The URL list and the starting
 * index come from intent extras. Each page is an ImageDetailFragment created by a
 * FragmentStatePagerAdapter. An indicator shows the current page number and the total, and it is
 * refreshed whenever a page is selected. initView first installs an adapter over the still-empty
 * list; onCreate then sets a second adapter over the intent's list, and that second one decides
 * the page count.
 */
package com.ralnotia.uhome.photoview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import com.ralnotia.uhome.R;

import java.util.ArrayList;

public class ViewPagerActivity extends FragmentActivity {

	/**
	 * Intent extra keys that callers use to pass the URLs and the start page.
	 */
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private TextView tvIndicator;
	private ViewPager mPager;
	private int pagerPosition;

	private ArrayList<String> imageurl = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_view_pager);

		initView();
		initEvent();

		// Defaults to the first page when no index is given.
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		// This is null if the extra is absent; the adapter then reports zero pages.
		imageurl = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);

		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(), imageurl);
		mPager.setAdapter(mAdapter);

		// Pages are numbered from 1 for display: a start index of 2 out of 5 URLs passes 3 and 5
		// to the format string.
		CharSequence text = getString(R.string.viewpager_indicator,
				pagerPosition + 1, mPager.getAdapter().getCount());
		tvIndicator.setText(text);
		// Called after the adapter is set, so the page exists to move to.
		mPager.setCurrentItem(pagerPosition);
	}

	private void initView() {
		tvIndicator = (TextView) findViewById(R.id.tvIndicator);
		mPager = (ViewPager) findViewById(R.id.pager);

		// Converts 15dp to pixels: at density 2.0 the gap between pages is 30px.
		int pageMargin = (int) (15 * getResources().getDisplayMetrics().density);
		mPager.setPageMargin(pageMargin);

		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(), imageurl);
		mPager.setAdapter(mAdapter);

	}

	public void initEvent() {
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the indicator in step with swipes, using the same format as onCreate.
				CharSequence text = getString(R.string.viewpager_indicator,
						position + 1, mPager.getAdapter().getCount());
				tvIndicator.setText(text);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Off-screen fragments are destroyed and only their saved state is kept, so memory does not
	 * grow with the number of images.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<String> imageLists;

		public ImagePagerAdapter(FragmentManager fm,
				ArrayList<String> imageurls) {
			super(fm);
			imageLists = imageurls;

		}

		@Override
		public int getCount() {
			// A null list means no pages.
			return imageLists == null ? 0 : imageLists.size();
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is built each time the pager asks for a page.
			String url = imageLists.get(position);
			return ImageDetailFragment.newInstance(url);
		}

	}

}
