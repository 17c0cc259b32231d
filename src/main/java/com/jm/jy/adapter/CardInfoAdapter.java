/*
 * Backs a contact-card list, reusing inflated rows through a ViewHolder stored in each row's tag.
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

import java.util.List;

/**
 * The rows of a contact card, each an icon, a
 * label and its value (title, icons and strings are parallel).
 */
public class CardInfoAdapter extends BaseAdapter {
    private Context context;
    private String[] title;
    private int[] icons;
    private List<String> strings;

    public CardInfoAdapter(Context context, String[] title, int[] icons, List<String> strings) {
        this.context = context;
        this.title = title;
        this.icons = icons;
        this.strings = strings;
    }

    @Override
    public int getCount() {
        // The row count comes from strings alone. title and icons need at least as many entries,
        // or getView throws an index exception.
        return strings.size();
    }

    @Override
    public Object getItem(int position) {
        return strings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and looks up child views only for a new row. A recycled row reuses the holder
        // in its tag, and every field is overwritten below so that no old values show.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_card_info, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = convertView.findViewById(R.id.iv_card_icon);
            viewHolder.title = convertView.findViewById(R.id.tv_card_title);
            viewHolder.value = convertView.findViewById(R.id.tv_card_value);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.icon.setImageResource(icons[position]);
        viewHolder.title.setText(title[position]);
        viewHolder.value.setText(strings.get(position));
        return convertView;
    }

    /**
     * Caches the three child views so that recycled rows skip findViewById.
     */
    public class ViewHolder {
        ImageView icon;
        TextView title;
        TextView value;
    }
}
