/*
 * Keeps one set of Universal Image Loader display options and uses the shared ImageLoader to show
 * a URL in an ImageView, with memory and disk caching and platform placeholder drawables. The
 * library requires ImageLoader to be initialized with a configuration before setViewImage is
 * called.
 */
package com.android.packagelib.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片显示（Universal Image Loader，加载中/空地址/失败时显示占位图）.
 */
public class ImageLoaderManager {

    private DisplayImageOptions options;

    public ImageLoaderManager(Context context) {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.drawable.ic_menu_gallery)
                .showImageForEmptyUri(android.R.drawable.ic_menu_gallery)
                .showImageOnFail(android.R.drawable.ic_menu_report_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void setViewImage(ImageView imageView, String url) {
        // Loading runs asynchronously; the view shows the loading placeholder until the image
        // arrives.
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
