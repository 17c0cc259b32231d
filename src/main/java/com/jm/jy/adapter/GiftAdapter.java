/*
 * Grid adapter for gifts that shows each gift's image, name and price, with at most one cell
 * highlighted. setSeclection stores a position, and getView paints that cell light grey and every
 * other cell white, so the change appears once the grid redraws. Cell views are reused through a
 * ViewHolder kept as the view's tag.
 */
package com.jm.jy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jm.jy.R;
import com.jm.jy.bean.LoadGiftsBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 礼物详情的适配器
 */
@SuppressLint("InflateParams")
public class GiftAdapter extends BaseAdapter {

	private Context context;
	/**
	 * -1 never equals a position, so no cell is highlighted until setSeclection is called.
	 */
	private int selectid = -1;

	private List<LoadGiftsBean> list;
	private GridView gridView;

	public GiftAdapter(Context context, GridView gridView,
			List<LoadGiftsBean> list) {
		this.context = context;
		this.gridView = gridView;
		this.list = list;


	}

	public void setSeclection(int position) {
		selectid = position;
	}


	@Override
	public int getCount() {
		// The list must not be null. An empty list gives 0, the same as list.size().
		return (list.size() >0 ? list.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean, so a caller needing the gift must read it
		// from the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gift_gridview_item, null);
			holder = new ViewHolder();
			holder.image_gift_item = convertView
					.findViewById(R.id.image_gift_item);
			holder.rel = convertView.findViewById(R.id.rel);

			holder.text_gift = convertView
					.findViewById(R.id.text_gift);
			holder.text_gold = convertView
					.findViewById(R.id.text_gold);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set a background on every bind, so a reused view that was grey never
		// carries the highlight to another position.
		if (selectid == position) {
			holder.rel.setBackgroundColor(0xFFF2F2F2);
		} else {
			holder.rel.setBackgroundColor(Color.WHITE);
		}
		ImageLoader.getInstance().displayImage(list.get(position).imgurl, holder.image_gift_item);
		holder.text_gift.setText(list.get(position).name);
		holder.text_gold.setText(list.get(position).price);
		return convertView;
	}

	/**
	 * Holds a cell's child views so findViewById runs only when a cell is first inflated.
	 */
	public class ViewHolder {
		public ImageView image_gift_item;
		private TextView text_gift;
		private TextView text_gold;
		private RelativeLayout rel;
	}
}
