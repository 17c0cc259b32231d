package com.jm.jy.adapter;

import android.content.Context;

import com.jm.jy.R;

/**
 * The settings list, an icon and its
 * label per row; the same adapter as the settings grid with a row layout.
 */
public class MoreSettingListViewAdapter extends MoreSettingGridViewAdapter {

    public MoreSettingListViewAdapter(Context context, String[] strings, int[] icons) {
        super(context, strings, icons);
        itemLayout = R.layout.item_more_setting_list;
    }
}
