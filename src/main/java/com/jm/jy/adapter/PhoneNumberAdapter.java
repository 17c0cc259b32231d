/*
 * Backs the dial-pad grid with a fixed twelve-label array, one cell per key.
 */
package com.jm.jy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jm.jy.R;

/**
 * The 12 keys of the dial pad in keypad order,
 * 1 to 9, then *, 0 and #.
 */
public class PhoneNumberAdapter extends BaseAdapter {
    private Context context;
    private String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};

    public PhoneNumberAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return keys.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the key's label, so position 9 gives "*" and position 10 gives "0".
        return keys[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is no holder, so the key's text view is found again on each call, and recycled
        // cells are only relabelled.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_phone_number, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_phone_key)).setText(keys[position]);
        return convertView;
    }
}
