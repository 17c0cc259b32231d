/*
 * Feeds a grid of menu tiles, pairing each drawable in images with the string resource at the same
 * index in sailsStr. Each cell is sized to a quarter of the grid's current height, and its icon is
 * forced to 60 by 60. The holder is created once per view and kept in the view tag for reuse.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jm.jy.R;

public class SailsAdapter extends BaseAdapter {

	private Context context;
	private GridView gVm;

	public SailsAdapter(Context context,GridView g) {
		this.context = context;
		this.gVm = g;
	}

	/**
	 * Must stay the same length as sailsStr, because getView indexes both arrays with the same
	 * position and the count comes from this one.
	 */
	private int[] images = {
			R.drawable.sails_user_manager, R.drawable.sails_info, R.drawable.sails_allsend, 
			R.drawable.sails_querylist, R.drawable.sails_querylist, R.drawable.sails_cardpsw,
			R.drawable.sails_cardpay, R.drawable.sails_addproxy, R.drawable.sails_cardpsw,
			R.drawable.sails_cardcall, R.drawable.sails_calllog, R.drawable.sails_editpsw
			};
	
	public static int[] sailsStr = {
		R.string.user_manager, R.string.sails_edit_info, R.string.sails_all_send, 
		R.string.sails_query_list, R.string.sails_query_card, R.string.sails_card_psw,
		R.string.sails_card_pay, R.string.sails_add_porxy, R.string.sails_porxy_list,
		R.string.sails_card_call, R.string.sails_call_log, R.string.sails_edit_psw
	};

	@Override
	public int getCount() {
		return images.length > 0 ? images.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sails_grid_item, parent, false);
		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (holder == null) {
			holder = new ViewHolder();
			holder.sailsImg = convertView
					.findViewById(R.id.img_sails_manager);
			holder.sailsTv = convertView
					.findViewById(R.id.tv_sails_manager);
			convertView.setTag(holder);
		}
		
		// Cell height is a quarter of the grid height, so an 800 px grid gives 200 px cells and
		// four rows fill it. Before the grid is laid out, getHeight returns 0 and the cells get
		// zero height.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, gVm.getHeight() / 4);// 高度和宽度
		
	
		RelativeLayout.LayoutParams Myparam = (RelativeLayout.LayoutParams) holder.sailsImg.getLayoutParams();
		// These sizes are raw pixels, not density-independent units. The cast above requires the
		// icon's parent to be a RelativeLayout.
		Myparam.height = 60;
		Myparam.width = 60;
		holder.sailsImg.setLayoutParams(Myparam);
		
		convertView.setLayoutParams(param);
		
		holder.sailsImg.setImageResource(images[position]);
		holder.sailsTv.setText(sailsStr[position]);

		return convertView;
	}

	private static class ViewHolder {
		ImageView sailsImg;
		TextView sailsTv;
	}

}
