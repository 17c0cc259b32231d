/*
 * Backs the settings grid, reusing inflated cells through a ViewHolder kept in each cell's tag.
 * The cell layout comes from itemLayout, and a subclass replaces it.
 */
package com.jm.jy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jm.jy.R;

/**
 * The settings grid, an icon over its
 * label per cell.
 */
public class MoreSettingGridViewAdapter extends BaseAdapter {
    private Context context;
    private String[] strings;
    private int[] icons;
    /**
     * Layout of one cell; MoreSettingListViewAdapter swaps in its row layout.
     */
    protected int itemLayout = R.layout.item_more_setting_grid;

    public MoreSettingGridViewAdapter(Context context, String[] strings, int[] icons) {
        this.context = context;
        this.strings = strings;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // The count follows strings, so icons must be at least as long.
        return strings.length;
    }

    @Override
    public Object getItem(int position) {
        return strings[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflates itemLayout, which is read only here, so a subclass may set it in its
            // constructor after super. Any layout used must contain both view ids looked up below.
            convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = convertView.findViewById(R.id.iv_setting_icon);
            viewHolder.text = convertView.findViewById(R.id.tv_setting_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.icon.setImageResource(icons[position]);
        viewHolder.text.setText(strings[position]);
        return convertView;
    }

    /**
     * Caches the icon and text views so that recycled cells skip findViewById.
     */
    public class ViewHolder {
        ImageView icon;
        TextView text;
    }
}
