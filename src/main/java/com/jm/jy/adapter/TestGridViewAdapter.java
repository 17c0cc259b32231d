/*
 * Backs a post's image grid with square cells, sized once from the screen width and loaded through
 * Universal Image Loader.
 */
package com.jm.jy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.android.packagelib.base.MyBaseAdapter;
import com.jm.jy.R;
import com.jm.jy.bean.FriendDynicBean;
import com.jm.jy.utils.SysUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The thumbnails of a post's images. Each
 * cell is a square of the width the post list sizes its grid by: (screen width - 99dp) / 3.
 */
public class TestGridViewAdapter extends MyBaseAdapter<FriendDynicBean.files> {
    private int wh;

    public TestGridViewAdapter(Context context, List<FriendDynicBean.files> list) {
        super(context);
        this.list = list;
        // Computed once: on a 1080-pixel-wide screen at density 3, 99dp is 297 pixels, so (1080 -
        // 297) / 3 = 261 pixels per side, with integer division dropping any remainder.
        this.wh = (SysUtils.getScreenWidth(context) - SysUtils.Dp2Px(context, 99)) / 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_post_image, parent, false);
            // The size is set only when a cell is first inflated, and recycled cells keep it.
            convertView.setLayoutParams(new AbsListView.LayoutParams(wh, wh));
        }
        // The root of item_post_image is cast to ImageView, so that layout must have an ImageView
        // as its root.
        ImageLoader.getInstance().displayImage(list.get(position).thumbnails_phone, (ImageView) convertView);
        return convertView;
    }
}
