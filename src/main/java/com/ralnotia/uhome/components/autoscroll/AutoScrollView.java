/*
 * Combines an AutoScrollViewPager and a row of indicator dots into one banner that pages through
 * advert images. A caller sets the AdvertModel list with setImageUrls and then calls
 * startAutoScroll. That call rebuilds the image views, the dots and a fresh pager adapter, then
 * restarts the timer, so setting the list alone changes nothing on screen. The page-change
 * listener from initUi highlights the dot whose index equals the selected page, so dots and pages
 * must stay in one-to-one order. Tapping an image opens AdActivity for http or https advert links.
 */
package com.ralnotia.uhome.components.autoscroll;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.NoDoubleOnClickListener;
import com.ralnotia.uhome.main.home.AdActivity;
import com.ralnotia.uhome.main.home.model.AdvertModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动滚动布局
 */
public class AutoScrollView extends FrameLayout {

    private Context context;

    private AutoScrollViewPager viewPager;
    private LinearLayout dotLayout;
    /**
     * Advert source list, read only when initDate runs, so later changes need another
     * startAutoScroll before they show.
     */
    private List<AdvertModel> imageUrls = null;
    private MyAutoPagerAdapter pageradapter;

    /**
     * Page views and dot views built by initDate; when dots are shown, index i in each list
     * belongs to advert i.
     */
    private List<ImageView> imageViewsList = new ArrayList<ImageView>();
    private List<ImageView> dotViewsList = new ArrayList<ImageView>();

    /**
     * Read both when initDate creates dots and when a page is selected; turning it off after
     * startAutoScroll stops highlight updates but leaves the existing dots on screen.
     */
    private Boolean isshowDot = true;

    public AutoScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initUi(context);
    }

    public AutoScrollView(Context context) {
        this(context, null);
    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化必要数据
     */
    private void initUi(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_autoscroll, this, true);
        viewPager = (AutoScrollViewPager) findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (isshowDot) {
                    // Walks every dot so the previously selected one is reset too: with three
                    // adverts and position 2, dots 0 and 1 get point_normal and dot 2 gets
                    // point_selected.
                    for (int i = 0; i < dotViewsList.size(); i++) {
                        if (i == position) {
                            dotViewsList.get(i).setBackgroundResource(R.drawable.point_selected);
                        } else {
                            dotViewsList.get(i).setBackgroundResource(R.drawable.point_normal);
                        }
                    }

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
    }


    public List<AdvertModel> getImageUrls() {
        return imageUrls;
    }


    /**
     * 图片url数据
     *
     * @param imageUrls
     */
    public void setImageUrls(List<AdvertModel> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public Boolean getIsshowDot() {
        return isshowDot;
    }

    /**
     * 设置小圆点显示
     */
    public void setIsshowDot(Boolean isshowDot) {
        this.isshowDot = isshowDot;
    }

    /**
     * @description 开始自动滚动
     */
    public void startAutoScroll() {

        // Starting is a full rebuild rather than a resume, so it also applies the current
        // imageUrls and isshowDot.
        initDate();
    }

    /**
     * @description 停止自动滚动
     */
    public void stopAutoScroll() {
        viewPager.stopAutoScroll();
    }

    /**
     * @param interval 时间毫秒
     * @description 设置滚动间距时间
     */
    public void setInterva(long interval) {
        viewPager.setInterval(interval);
    }

    /**
     * @param isCycle true 循环播放
     * @description 设置是否循环播放
     */
    public void setCycle(boolean isCycle) {
        viewPager.setCycle(isCycle);
    }

    /**
     * @param slideBorderMode 边界模式
     * @description 设置页面滚动至边界时，是否允许拖动。
     */
    public void setSlideBorderMode(int slideBorderMode) {
        viewPager.setSlideBorderMode(slideBorderMode);
    }

    /**
     * @param stopScrollWhenTouch true 触摸停止滚动
     * @description 设置 滚动内容区域时 是否 滚动停止。
     */
    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        viewPager.setStopScrollWhenTouch(stopScrollWhenTouch);
    }

    /**
     * 初始化必要参数，生成点的对象并添加到布局
     */
    private void initDate() {
        // Clearing both lists and the dot row first lets initDate run repeatedly without
        // duplicating pages or dots.
        imageViewsList.clear();
        dotViewsList.clear();
        dotLayout.removeAllViews();
        // With no adverts, a single blank ImageView is used, so the pager still has one page but
        // no dots or click handler.
        if (imageUrls == null || imageUrls.size() == 0) {
            ImageView icon = new ImageView(context);
            imageViewsList.add(icon);
        } else {
            for (int i = 0; i < imageUrls.size(); i++) {
                LogUtil.e("TGA", imageUrls.size() + "");
                ImageView icon = new ImageView(context);
                icon.setScaleType(ImageView.ScaleType.FIT_XY);

                Glide.with(context).load(imageUrls.get(i).getAd_img()).into(icon);
                icon.setOnClickListener(new MyOnClickListener(imageUrls.get(i)));
                imageViewsList.add(icon);

                if (isshowDot) {
                    ImageView dot = new ImageView(context);
                    // The first dot starts selected because a new adapter shows page 0 first.
                    if (i == 0) {
                        dot.setBackgroundResource(R.drawable.point_selected);
                    } else {
                        dot.setBackgroundResource(R.drawable.point_normal);
                    }
                    LinearLayout.LayoutParams mLayoutParams1 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    // The bottom margin scales with screen width: on a 1080px-wide screen it is
                    // 1080 / 1.5 / 8 = 90px. The left and right margins are fixed pixel values.
                    mLayoutParams1.setMargins(18, 0, 12, (int) (DeviceUtil.getScreenWidth(getContext())/1.5f/8));
                    dotLayout.addView(dot, mLayoutParams1);

                    dotViewsList.add(dot);
                }
            }

        }
        pageradapter = new MyAutoPagerAdapter();
        viewPager.setAdapter(pageradapter);
        // Stopping before starting resets the pager's auto scroll, whatever state a previous call
        // left it in.
        viewPager.stopAutoScroll();
        viewPager.startAutoScroll();
    }

    /**
     * @param reverseDrawingOrder
     * @param transformer
     * @description 设置页面切换动画效果
     */
    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(reverseDrawingOrder, transformer);
    }

    private class MyOnClickListener extends NoDoubleOnClickListener {

        private AdvertModel model;

        public MyOnClickListener(AdvertModel model) {
            this.model = model;
        }

        @Override
        public void onNoDoubleClick(View v) {
            if (model.getAd_link().startsWith("www.")) {
                model.setAd_link("http://" + model.getAd_link());
            }


                // A link that still has no http or https scheme after that step is ignored, and
                // the tap does nothing.
                if (model.getAd_link().startsWith("https://") || model.getAd_link().startsWith("http://")) {
                    Intent intent = new Intent(context, AdActivity.class);
                    intent.putExtra("url", model.getAd_link());
                    intent.putExtra("title", model.getAdv_title());
                    context.startActivity(intent);

                }
        }

    }

    class MyAutoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViewsList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        /**
         * Pages reuse the ImageViews prebuilt in initDate. destroyItem only detaches them, so the
         * same view can be added again when the user pages back.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViewsList.get(position));
            return imageViewsList.get(position);

        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
