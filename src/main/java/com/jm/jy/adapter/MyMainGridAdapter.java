/*
 * Builds the main menu grid from parallel arrays of labels and icon ids. Each cell is sized to
 * half the grid's current height. Cells 3, 5 and 6 take their labels from the logged-in app tips
 * instead of the strings array.
 */
package com.jm.jy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;

public class MyMainGridAdapter extends BaseAdapter {
    private Context context;
    private String[] strings = null;
    private int[] icons = null;
    private GridView gridView;

    public MyMainGridAdapter(Context context, String[] strings,
                             int[] drawer_icons, GridView gridView) {
        this.context = context;
        this.strings = strings;
        this.icons = drawer_icons;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        // Gives strings.length in every case; icons must have at least that many entries or
        // icons[position] throws.
        return strings.length > 0 ? strings.length : 0;
    }

    @Override
    public Object getItem(int postion) {
        // getItem and getItemId return the position itself, not array content.
        return postion;
    }

    @Override
    public long getItemId(int postion) {
        return postion;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Standard holder pattern: views are looked up once at inflation and kept in the tag for
        // recycled cells.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.main_gridview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.image_icons = convertView
                    .findViewById(R.id.grid_icon);
            viewHolder.textView = convertView
                    .findViewById(R.id.grid_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Height is half of the grid's height when the cell is bound, e.g. a 600 px grid gives 300
        // px cells; if the grid has not been laid out yet this is 0.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, gridView.getHeight() / 2);
        viewHolder.image_icons.setImageResource(icons[position]);

        // These three positions need the login data's app object to be loaded, or the chained
        // getters fail.
        if (position == 3) {
            viewHolder.textView.setText(NtsApplication.getInstance()
                    .getLoginStep1Code0().app.client_shop_tip);
        } else if (position == 5) {
            viewHolder.textView.setText(NtsApplication.getInstance()
                    .getLoginStep1Code0().app.hotcall_tip);
        } else if (position == 6) {
            viewHolder.textView.setText(NtsApplication.getInstance()
                    .getLoginStep1Code0().app.client_find_tip);
        } else {
            viewHolder.textView.setText(strings[position]);
        }
        convertView.setLayoutParams(params);
        return convertView;
    }

    /**
     * Caches the icon and label views of one cell.
     */
    public class ViewHolder {
        ImageView image_icons;
        TextView textView;
    }
}
