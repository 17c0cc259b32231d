/*
 * Binds ranking rows from FriendRankingBean: avatar, sex icon, name, age, sign, gift index and a
 * rank button numbered from the list position. The first three positions get red styling.
 */
package com.jm.jy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.packagelib.base.MyBaseAdapter;
import com.android.packagelib.utils.ImageLoaderManager;
import com.jm.jy.R;
import com.jm.jy.bean.FriendRankingBean;

/**
 * @类描述：礼物的adapter
 */
public class MyFriendRankingAdapter<T> extends MyBaseAdapter<T> {
    /**
     * Shared view fields that each getView call re-points at the row being bound.
     */
    public ImageView imageView, image_sex;
    public TextView name, giftcode, age, sign;
    public Button button;
    /**
     * One loader made from the constructor's context serves every row's avatar.
     */
    private ImageLoaderManager imageLoaderManager;

    public MyFriendRankingAdapter(Context context) {
        super(context);
        imageLoaderManager = new ImageLoaderManager(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.giftlist_item, parent, false);
        }
        button = ViewHolder.getViewID(convertView, R.id.button);
        imageView = ViewHolder.getViewID(convertView, R.id.image_acatar);
        image_sex = ViewHolder.getViewID(convertView, R.id.image_sex);
        name = ViewHolder.getViewID(convertView, R.id.name);
        age = ViewHolder.getViewID(convertView, R.id.age);
        sign = ViewHolder.getViewID(convertView, R.id.sign);
        // The top three positions get a red name and a red-cornered rank button. Every other
        // position (also in a recycled top-three row) gets the plain name colour and background.
        if (position == 0 || position == 1 || position == 2) {
            name.setTextColor(Color.RED);
            button.setBackgroundResource(R.drawable.shape_redcorners);
        } else {
            name.setTextColor(0xFF212121);
            button.setBackgroundResource(R.drawable.shape_corners);
        }
        // sex "0" shows the man icon; every other value, including an unexpected one, shows the
        // girl icon.
        if (((FriendRankingBean) list.get(position)).sex.equals("0")) {
            image_sex.setImageResource(R.drawable.man);
        } else {
            image_sex.setImageResource(R.drawable.girl);
        }
        // The rank shown is the list position plus one, so the list must already be sorted by
        // rank.
        button.setText("" + (position + 1));
        giftcode = ViewHolder.getViewID(convertView, R.id.text_code);
        name.setText(((FriendRankingBean) list.get(position)).name);
        age.setText(((FriendRankingBean) list.get(position)).age + "岁");
        sign.setText(((FriendRankingBean) list.get(position)).sign);
        // num is appended after the "收礼指数:" label.
        giftcode.setText("收礼指数:" + ((FriendRankingBean) list.get(position)).num);
        imageLoaderManager.setViewImage(imageView, ((FriendRankingBean) list.get(position)).head_ico);
        return convertView;
    }
}
