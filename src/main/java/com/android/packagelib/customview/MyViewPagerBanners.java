/*
 * Image carousel built on a ViewPager that fills this frame. setImageResources copies the URLs and
 * installs an adapter that creates one center-cropped ImageView per page and hands it to the
 * listener for loading and clicks, then starts the cycle. A main-thread Handler runs cycleTask
 * every CYCLE_DELAY ms to advance one page, wrapping from the last page to the first.
 * startImageCycle restarts the cycle and pushImageCycle stops it.
 */
package com.android.packagelib.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：每页一张网络图片（由 PagerBannersListener.ShowImage 加载），自动翻页，点击回调 onImageClick.
 */
public class MyViewPagerBanners extends FrameLayout {

    /**
     * 自动翻页间隔（毫秒）.
     */
    private static final long CYCLE_DELAY = 4000;

    /**
     * Protected so that subclasses can set a page transformer on it.
     */
    protected ViewPager viewPager;
    /**
     * Copied in setImageResources, so later changes to the caller's list do not reach the pager.
     */
    private List<String> imageUrls = new ArrayList<String>();
    private PagerBannersListener listener;
    /**
     * Bound to the main looper so that cycleTask touches the ViewPager on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            if (imageUrls.size() > 1) {
                // Wraps around: with 3 images, item 2 goes to (2+1)%3 = 0. With zero or one image
                // the page stays put, but the task still reschedules.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageUrls.size(), true);
            }
            // The task reposts itself, so the cycle runs until removeCallbacks is called in
            // startImageCycle or pushImageCycle.
            handler.postDelayed(this, CYCLE_DELAY);
        }
    };

    public interface PagerBannersListener {
        /**
         * 把 imageURL 的图片显示到 imageView.
         */
        void ShowImage(String imageURL, ImageView imageView);

        /**
         * 点击第 position 张图片.
         */
        void onImageClick(int position, View imageView);
    }

    public MyViewPagerBanners(Context context) {
        this(context, null);
    }

    public MyViewPagerBanners(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置图片地址并开始自动翻页.
     */
    public void setImageResources(List<String> urls, PagerBannersListener listener) {
        this.imageUrls = new ArrayList<String>(urls);
        this.listener = listener;
        // A new adapter on each call rebuilds the pages from the new list.
        viewPager.setAdapter(new BannerAdapter());
        startImageCycle();
    }

    /**
     * 开始（或重新开始）自动翻页.
     */
    public void startImageCycle() {
        // Removing first keeps repeated calls from stacking several cycles, which would advance
        // pages faster.
        handler.removeCallbacks(cycleTask);
        handler.postDelayed(cycleTask, CYCLE_DELAY);
    }

    /**
     * 停止自动翻页.
     */
    public void pushImageCycle() {
        handler.removeCallbacks(cycleTask);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by the ImageView that instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page is a fresh view, and destroyItem removes it from the container again.
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the adapter position captured when this page was created.
                    listener.onImageClick(position, v);
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The listener is read while pages are built; setImageResources assigns it before
            // setting the adapter.
            listener.ShowImage(imageUrls.get(position), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
