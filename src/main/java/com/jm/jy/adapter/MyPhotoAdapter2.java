/*
 * Shows the picked photos as a grid with one extra add cell after them. The add cell is hidden
 * once nine photos are held. Each photo cell has a delete icon that removes that photo and
 * refreshes the grid.
 */
package com.jm.jy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.packagelib.base.MyBaseAdapter;
import com.jm.jy.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;

/**
 * @类描述：自定义的适配器
 *
 */
public class MyPhotoAdapter2<T> extends MyBaseAdapter<T> {
    TextView textView;
    ImageView item_photo_image,delet_img_delete;

    public MyPhotoAdapter2(Context context) {
        super(context);
    }

    /**
     * One more cell than there are photos, for the add button, e.g. 3 photos give 4 cells and an
     * empty list gives 1.
     */
    @Override
    public int getCount() {
        if (list != null && list.size() > 0) {
            return list.size() + 1;
        } else {
            if (list.size() == 0 || list == null) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.photo_item, parent, false);
        }
        textView = ViewHolder.getViewID(convertView, R.id.drawer_text);
        item_photo_image = ViewHolder.getViewID(convertView, R.id.item_photo_image);
        delet_img_delete = ViewHolder.getViewID(convertView, R.id.delet_img_delete);
        // The cell after the last photo is the add button; its delete icon is hidden.
        if (position == list.size()) {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.photo_add, item_photo_image);
            delet_img_delete.setVisibility(View.GONE);
            // At 9 or more photos the add image is hidden but the cell still counts.
            if (list.size() >= 9) {
                item_photo_image.setVisibility(View.GONE);
            } else {
                item_photo_image.setVisibility(View.VISIBLE);
            }
        } else {
            delet_img_delete.setVisibility(View.VISIBLE);
            item_photo_image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("file://"+((PhotoModel) list.get(position)).getOriginalPath(),item_photo_image);
        }
        // The click removes the item at the position captured at bind; after a removal the list
        // rebinds so positions match again.
        delet_img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
