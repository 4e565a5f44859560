/*
 * Builds a ViewPager and a dot row in code, fills the pager from a private copy of the banner
 * list, and drives auto-advance with one Runnable posted on the view itself. Every page change,
 * manual or automatic, passes through onPageSelected, which moves the selected dot and re-arms the
 * timer, so a swipe postpones the next automatic move by a full cycle. The adapter reads mInfoList
 * live, which is why setImageResources replaces both the list and the adapter together.
 */
package com.galsatix.gctc.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galsatix.gctc.R;
import com.galsatix.gctc.bean.BannerAdInfo;
import com.galsatix.gctc.util.StringUtils;
import com.galsatix.jsjklibrary.connective.HttpPostRequestCommon;

import java.util.ArrayList;

/**
 * 首页 banner 轮播：ViewPager 的虚拟页数为 banner 数×200，第 position 页显示第 position % 数 张，从中间的
 * 数×100 页开始可向两边滑动；下方圆点指示当前一张，每 3 秒自动翻到下一页；点击图片回调 ImageCycleViewListener，
 * 带 banner 在列表中的位置。
 */
public class ImageCycleView extends FrameLayout {

    /**
     * Delay between automatic page advances, in milliseconds.
     */
    private static final long CYCLE_TIME = 3000L;

    private final ViewPager mViewPager;
    private final LinearLayout mDotLayout;
    /**
     * Loads network banner images with disk caching, using this view's context.
     */
    private final HttpPostRequestCommon mHttpPostRequestCommon;
    /**
     * Starts empty, so the pager has no pages until setImageResources replaces it.
     */
    private ArrayList<BannerAdInfo> mInfoList = new ArrayList<>();
    private ImageCycleViewListener mListener;

    /**
     * Advances one virtual page and re-arms itself; restartCycle removes any pending copy before
     * posting, so at most one advance is queued even though onPageSelected re-arms it too.
     */
    private final Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            restartCycle();
        }
    };

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHttpPostRequestCommon = new HttpPostRequestCommon(context);
        mViewPager = new ViewPager(context);
        // The dot row is added after the pager so it is drawn on top of the images, bottom-centred
        // with a 12-pixel margin.
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDotLayout = new LinearLayout(context);
        LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotParams.bottomMargin = 12;
        addView(mDotLayout, dotParams);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps the virtual page to a banner index, e.g. with 3 banners page 301 is banner
                // 1.
                selectDot(position % mInfoList.size());
                restartCycle();
            }
        });
    }

    /**
     * 设置要轮播的 banner（复制一份，调用方之后改自己的列表不影响这里）和点击回调
     */
    public void setImageResources(ArrayList<BannerAdInfo> infoList, ImageCycleViewListener listener) {
        mInfoList = new ArrayList<>(infoList);
        mListener = listener;
        mDotLayout.removeAllViews();
        // The size check in the loop condition gives a single banner no dots, so selectDot then
        // has nothing to mark.
        for (int i = 0; i < mInfoList.size() && mInfoList.size() > 1; i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
            params.leftMargin = 12;
            mDotLayout.addView(dot, params);
        }
        // A new adapter makes the pager rebuild its pages from the new list and puts it back on
        // page 0, so starting in the middle of the range is left to setCurrentItem.
        mViewPager.setAdapter(new CycleAdapter());
        // Marks the first dot here because setting the adapter does not report the initial page
        // through onPageSelected.
        selectDot(0);
        // With one banner, restartCycle only cancels, so a single image stays still.
        restartCycle();
    }

    public void setCurrentItem(int item) {
        // Jumps without animation, e.g. 3 banners and item 300 land on banner 0 in the middle of
        // the 600 virtual pages; the guard skips the dot when no banners are set.
        mViewPager.setCurrentItem(item, false);
        if (!mInfoList.isEmpty()) {
            selectDot(item % mInfoList.size());
        }
    }

    /**
     * Gives the dot at index the selected drawable and every other dot the unselected one; an
     * index with no matching child leaves all dots unselected.
     */
    private void selectDot(int index) {
        for (int i = 0; i < mDotLayout.getChildCount(); i++) {
            mDotLayout.getChildAt(i).setBackgroundResource(i == index ? R.drawable.ic_inparking_dot_select : R.drawable.ic_inparking_dot_unselect);
        }
    }

    private void restartCycle() {
        // Always cancels first, so repeated calls never stack advances; a list of 0 or 1 banners
        // posts nothing.
        removeCallbacks(mCycleTask);
        if (mInfoList.size() > 1) {
            postDelayed(mCycleTask, CYCLE_TIME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending advance so it no longer fires after the view leaves the window.
        removeCallbacks(mCycleTask);
        super.onDetachedFromWindow();
    }

    private class CycleAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // 200 virtual pages per banner leave room to swipe in both directions, e.g. 3 banners
            // give 600 pages; an empty list gives 0.
            return mInfoList.size() * 200;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The final index lets the click report the banner's position in the list, not the
            // virtual page number.
            final int index = position % mInfoList.size();
            final BannerAdInfo info = mInfoList.get(index);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // 没有图片地址的是本地占位图
            if (StringUtils.isEmpty(info.getBannerImageUrl())) {
                imageView.setImageResource(info.getResourceId());
            } else {
                // The URL doubles as cache key with an empty version, so each URL is downloaded
                // once and then read from disk; one drawable serves as both placeholder and error
                // image.
                mHttpPostRequestCommon.loadImageForSingleWithCache(imageView, info.getBannerImageUrl(), R.drawable.ic_menu_banner_1,
                        R.drawable.ic_menu_banner_1, "", info.getBannerImageUrl());
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onImageClick(info, index, v);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes page views the pager no longer keeps, so only pages near the current one
            // stay attached.
            container.removeView((View) object);
        }
    }

    public interface ImageCycleViewListener {
        /**
         * @param position banner 在列表中的位置
         */
        void onImageClick(BannerAdInfo info, int position, View imageView);
    }
}
