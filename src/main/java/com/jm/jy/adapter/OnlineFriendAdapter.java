/*
 * Binds each entry of the inherited list, cast to FriendsOnLineBean, to a friends_online_item row
 * showing avatar, nickname, age, signature and a sex icon. A row passed back by the list is
 * reused, and the avatar is loaded by the universal image loader.
 */
package com.jm.jy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.packagelib.base.MyBaseAdapter;
import com.android.packagelib.customview.CircleImageView;
import com.jm.jy.R;
import com.jm.jy.bean.FriendsOnLineBean;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OnlineFriendAdapter<T> extends MyBaseAdapter<T> {

	public OnlineFriendAdapter(Context context) {
		super(context);
	}

	/**
	 * These view fields are reassigned on every getView call, so they only point at the row bound
	 * most recently.
	 */
	public CircleImageView civAvator ;
	public TextView tvNickname,tvAge,tvSign;
	public ImageView imgSex;
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(
					R.layout.friends_online_item, parent, false);

		civAvator =ViewHolder.getViewID(convertView, R.id.civ_firends_avator);
		tvNickname = ViewHolder.getViewID(convertView, R.id.tv_friends_nickname);
		imgSex = ViewHolder.getViewID(convertView, R.id.img_friends_sex);
		tvAge = ViewHolder.getViewID(convertView, R.id.tv_friends_age);
		tvSign = ViewHolder.getViewID(convertView, R.id.tv_friends_sign);

		tvNickname.setText(((FriendsOnLineBean)list.get(position)).name);
		// Age is shown with a suffix appended, for example 25 becomes "25岁".
		tvAge.setText(((FriendsOnLineBean)list.get(position)).age+"岁");
		tvSign.setText(((FriendsOnLineBean)list.get(position)).sign);

		// A sex of "0" selects the man icon, any other value selects the girl icon, and a null sex
		// throws.
		if(((FriendsOnLineBean)list.get(position)).sex.equals("0")){
			imgSex.setImageResource(R.drawable.man);
		}else{
			imgSex.setImageResource(R.drawable.girl);
		}
		ImageLoader.getInstance().displayImage(((FriendsOnLineBean)list.get(position)).head_ico, civAvator);
		return convertView;
	}
}
