/*
 * Binds drawer menu rows from FoundBean.data items, showing each item's text and using its
 * drawer_icon as the icon's background resource.
 */
package com.jm.jy.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.packagelib.base.MyBaseAdapter;
import com.jm.jy.R;
import com.jm.jy.bean.FoundBean;

public class MyLeftDrawerAdapter<T> extends MyBaseAdapter<T> {
    /**
     * Re-pointed at the current row's views on every getView call.
     */
    public TextView textView;
    public ImageView imageIcon;
    public MyLeftDrawerAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        }
        textView = ViewHolder.getViewID(convertView, R.id.drawer_text);
        imageIcon= ViewHolder.getViewID(convertView, R.id.drawer_image_icon);
		textView.setText(((FoundBean.data) list.get(position)).text);
        // drawer_icon must be a drawable resource id; it is set as the background, not as the
        // image content.
        imageIcon.setBackgroundResource(((FoundBean.data) list.get(position)).drawer_icon);
        // Logs each bound item's text at error level.
        Log.e("2222", ((FoundBean.data) list.get(position)).text);
        return convertView;
    }
}
