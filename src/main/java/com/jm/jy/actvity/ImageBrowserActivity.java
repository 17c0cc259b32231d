/*
 * Pages through a post's images full-screen with a ViewPager. Its adapter builds one ImageView per
 * page on demand and removes that view when the pager releases the page. The list arrives as a
 * serializable extra, and the pager then jumps to the starting index.
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.packagelib.base.MyBaseActivity;
import com.android.packagelib.utils.ImageLoaderManager;
import com.jm.jy.R;
import com.jm.jy.bean.FriendDynicBean;

import java.util.List;

/**
 * 大图浏览："image_urls"为动态的图片列表，从第"image_index"张开始翻页
 */
public class ImageBrowserActivity extends MyBaseActivity {

    private List<FriendDynicBean.files> images;
    private ImageLoaderManager imageLoaderManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browser);
        // Unchecked cast of the serialized list. Its elements are read as FriendDynicBean.files
        // only when pages are built.
        images = (List<FriendDynicBean.files>) getIntent().getSerializableExtra("image_urls");
        imageLoaderManager = new ImageLoaderManager(this);
        ViewPager viewPager = findViewById(R.id.image_browser_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, so an identity test is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageBrowserActivity.this);
                // Loads the thumbnails_phone address, the only image address the element carries.
                imageLoaderManager.setViewImage(imageView, images.get(position).thumbnails_phone);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing each view the pager releases keeps only pages near the current one
                // attached.
                container.removeView((View) object);
            }
        });
        // Falls back to the first image when the extra is absent. ViewPager clamps an out-of-range
        // index into 0 to count - 1.
        viewPager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
    }
}
