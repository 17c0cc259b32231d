/*
 * Binds each friend post to a list row: avatar, nickname, formatted time, location, message,
 * praise count, and a picture area. The picture area shows either one sized image or a grid of two
 * or three columns. Every getView call points the shared view fields at the row being bound, then
 * builds a MyListener for that position. The listener opens a popup for praising or commenting,
 * deletes the user's own post through a server request, and opens the image browser. Praise
 * changes the bean first and is put back if the server returns a nonzero errcode. A successful
 * delete removes the bean; both paths call notifyDataSetChanged to rebind the rows.
 */
package com.jm.jy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.packagelib.base.MyBaseAdapter;
import com.android.packagelib.customview.CircleImageView;
import com.android.packagelib.http.HttpCallBackListener;
import com.android.packagelib.http.HttpResult;
import com.android.packagelib.http.NtsHttpRequest;
import com.android.packagelib.utils.MyToast;
import com.jm.jy.R;
import com.jm.jy.actvity.FriendDetailsActivity;
import com.jm.jy.actvity.ImageBrowserActivity;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.bean.FriendDynicBean;
import com.jm.jy.myview.ActionItem;
import com.jm.jy.myview.MyGridView;
import com.jm.jy.myview.TitlePopup;
import com.jm.jy.utils.AppConfig;
import com.jm.jy.utils.DateUtils;
import com.jm.jy.utils.SysUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 好友动态列表的adapter
 *
 */
public class MyFriednDynicAdapter<T> extends MyBaseAdapter<T> {
    /**
     * Kept as an Activity rather than a plain Context because it is used to start
     * FriendDetailsActivity and ImageBrowserActivity and to build the popup.
     */
    private Activity context;
    /**
     * These view fields are not a holder per row: each getView call overwrites them, so between
     * calls they point at the most recently bound row.
     */
    private MyGridView myGridView;
    private ImageView only_one_image;
    private ImageView iv_parise;
    private TestGridViewAdapter nearByInfoImgsAdapter;
    private LinearLayout lin_pop;
    public CircleImageView imageView_icon;

    public TextView tv_name;
    public TextView tv_time;
    public TextView tv_location;
    public TextView tv_msg;
    private RelativeLayout rl_info;
    private RelativeLayout rl1, rl2, rl3, rl4;
    /**
     * Side of one grid picture cell in pixels, computed once from the screen width.
     */
    private int wh;
    private TextView friend_delete;
    private LinearLayout linear_location;
    private TextView friend_parise;

    public MyFriednDynicAdapter(Activity context) {
        super(context);
        this.context = context;
        // Takes 99dp of margins from the screen width and splits the rest into three cells, e.g. a
        // 1080 px screen with 99dp = 297 px gives (1080 - 297) / 3 = 261.
        this.wh = (SysUtils.getScreenWidth(context) - SysUtils.Dp2Px(context, 99)) / 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; all visibility and text below is set again on
        // every bind, so no state leaks from the previous post.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.friend_dynamic_list_item, parent, false);
        }
        // A fresh listener per bind captures this position and the post's praise_status as it is
        // now, which is what lets the rebind after a praise pick up the new state.
        MyListener myListener = new MyListener(position);
        lin_pop = ViewHolder.getViewID(convertView, R.id.lin_pop);
        friend_delete = ViewHolder.getViewID(convertView, R.id.friend_delete);
        iv_parise = ViewHolder.getViewID(convertView, R.id.iv_parise);
        friend_parise = ViewHolder.getViewID(convertView, R.id.friend_parise);
        only_one_image = ViewHolder.getViewID(convertView, R.id.only_one_image);
        //头像
        imageView_icon = ViewHolder.getViewID(convertView, R.id.friend_headericons);
        //昵称
        tv_name = ViewHolder.getViewID(convertView, R.id.friend_name);
        //发表时间
        tv_time = ViewHolder.getViewID(convertView, R.id.friend_time);
        //地址
        tv_location = ViewHolder.getViewID(convertView, R.id.friend_location);
        //心情
        tv_msg = ViewHolder.getViewID(convertView, R.id.friend_msg);
        rl_info = ViewHolder.getViewID(convertView, R.id.rl_info);
        linear_location = ViewHolder.getViewID(convertView, R.id.linear_location);
        rl4 = ViewHolder.getViewID(convertView, R.id.rl4);
        rl2 = ViewHolder.getViewID(convertView, R.id.rl2);
        rl3 = ViewHolder.getViewID(convertView, R.id.rl3);
        myGridView = ViewHolder.getViewID(convertView, R.id.gv_images);
        myGridView.setOnTouchInvalidPositionListener(new MyGridView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int action) {
                return false;
            }
        });
        //点赞数量
        friend_parise.setText( ((FriendDynicBean) list.get(position)).praise_num+"人赞");
        tv_name.setText(((FriendDynicBean) list.get(position)).nickname);
        tv_time.setText(DateUtils.getTime(((FriendDynicBean) list.get(position)).created));
        tv_location.setText(((FriendDynicBean) list.get(position)).location);
        tv_msg.setText(((FriendDynicBean) list.get(position)).msg);
        ImageLoader.getInstance().displayImage(((FriendDynicBean) list.get(position)).avatar, imageView_icon);
        //判断是否有图片
        if (((FriendDynicBean) list.get(position)).files.size() > 0) {
            rl4.setVisibility(View.VISIBLE);
            initInfoImages(position);
        } else {
            rl4.setVisibility(View.GONE);
        }
        //判断是否有心情的选项   如果表示内容没有则 不显示
        if (((FriendDynicBean) list.get(position)).msg.equals("")) {
            rl3.setVisibility(View.GONE);
        } else {
            rl3.setVisibility(View.VISIBLE);
        }
        //判断是否有地址的选项   如果 地址内容 没有则 不显示
        if (((FriendDynicBean) list.get(position)).location.equals("")) {
            linear_location.setVisibility(View.GONE);
        } else {
            linear_location.setVisibility(View.VISIBLE);
        }
        //判断是否是自己发布——(如果是则显示删除)
        if (NtsApplication.getInstance().getLoginStep1Code0().iminfo.imid.equals(((FriendDynicBean) list.get(position)).user_id)) {
            friend_delete.setVisibility(View.VISIBLE);
        } else {
            friend_delete.setVisibility(View.GONE);
        }
        // One listener serves all three targets and tells them apart in onClick by view id.
        only_one_image.setOnClickListener(myListener);
        lin_pop.setOnClickListener(myListener);
        friend_delete.setOnClickListener(myListener);
        return convertView;
    }

    /**
     * Per-row click handler: holds the row position, the praise state read at bind time, and a
     * two-item popup whose index 0 is praise/unpraise and index 1 is comment.
     */
    private class MyListener implements View.OnClickListener {
        private TitlePopup titlePopup;
        int listview_postion;

        /**
         * "0" means the current user has not praised the post; any other value is treated as
         * already praised.
         */
        private String ispraise = "0";

        public MyListener(int position) {
            listview_postion = position;
            // Popup is sized 165dp by 40dp, converted to pixels.
            titlePopup = new TitlePopup(context, SysUtils.Dp2Px(context, 165), SysUtils.Dp2Px(context, 40));
            ispraise = ((FriendDynicBean) list.get(listview_postion)).praise_status;
            // The first action's label follows the stored state, so the popup offers to undo a
            // praise already given.
            if (ispraise.equals("0")) {
                titlePopup.addAction(new ActionItem(context, "点赞", R.drawable.circle_praise));
            } else {
                titlePopup.addAction(new ActionItem(context, "取消赞", R.drawable.circle_praise));
            }
            titlePopup.addAction(new ActionItem(context, "评论", R.drawable.circle_comment));
            titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
                @Override
                public void onItemClick(ActionItem item, int position) {
                    Log.e("个数", listview_postion + "");
                    // position here is the popup item index, not the list row; the row comes from
                    // listview_postion.
                    switch (position) {
                        case 0://点赞
                            // praise_num must parse as an int, or parseInt throws
                            // NumberFormatException before any state changes; the parsed value is
                            // kept as praisen for a possible rollback.
                            int praisen = Integer.parseInt(((FriendDynicBean) list.get(listview_postion)).praise_num);
                            // 之前没有点赞过
                            if (ispraise.equals("0")) {
                                titlePopup.getAction(0).setItemTv("取消赞");
                                ((FriendDynicBean) list.get(listview_postion)).praise_status = "1";
                                ((FriendDynicBean) list.get(listview_postion)).praise_num = String.valueOf(praisen + 1);
                            } else {//之前已经点赞过
                                ((FriendDynicBean) list.get(listview_postion)).praise_status = "0";
                                ((FriendDynicBean) list.get(listview_postion)).praise_num = String.valueOf(praisen - 1);
                                titlePopup.getAction(0).setItemTv("点赞");
                            }
                            // The local state changes before the request is sent. This listener's
                            // ispraise is not updated; the rebind builds a fresh listener that
                            // reads the new praise_status. A refused request puts both back.
                            notifyDataSetChanged();
                            NtsHttpRequest.getInstance().post(AppConfig.getInstance().getPRAISECLICK(),
                                    praiseParams(listview_postion), new HttpCallBackListener() {
                                        @Override
                                        public void onBack(HttpResult httpResult) {
                                            // On failure the bean goes back to the values from
                                            // before the tap, e.g. praise_num "5" with ispraise
                                            // "0" became "6"/"1" and returns to "5"/"0".
                                            if (httpResult.errcode != 0) {
                                                ((FriendDynicBean) list.get(listview_postion)).praise_status = ispraise;
                                                ((FriendDynicBean) list.get(listview_postion)).praise_num = String.valueOf(praisen);
                                                notifyDataSetChanged();
                                                MyToast.showShort(context, httpResult.errmsg);
                                            }
                                        }
                                    }, null);
                            break;
                        case 1://评论
                            Intent intent = new Intent(context, FriendDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            // The detail screen gets the post id under "zone_id", its author under
                            // "zone_user_id" and the whole bean under "details".
                            bundle.putString("zone_id", ((FriendDynicBean) list.get(listview_postion)).id);
                            bundle.putString("zone_user_id", ((FriendDynicBean) list.get(listview_postion)).user_id);
                            bundle.putSerializable("details", (FriendDynicBean) list.get(listview_postion));
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                            //跳到评论的那里
                            break;
                    }
                }
            });
        }

        /**
         * Body for the praise request: stored username, post id as zoneid and post author as
         * zone_userid; the server decides praise or unpraise from its own state.
         */
        private Map<String, String> praiseParams(int listview_postion) {
            Map<String, String> ps = new HashMap<String, String>();
            ps.put("username", NtsApplication.getInstance().getSpUtil().getString("username"));
            ps.put("zoneid", ((FriendDynicBean) list.get(listview_postion)).id);
            ps.put("zone_userid", ((FriendDynicBean) list.get(listview_postion)).user_id);
            return ps;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.only_one_image://只有一张图片的时候的展示大图的入口
                    // The single visible image is index 0 of files.
                    LookBigImage(listview_postion, 0);
                    break;
                case R.id.friend_delete://删除
                    final T post = list.get(listview_postion);
                    // Request parameters are read from the list at click time, using the position
                    // captured at bind.
                    NtsHttpRequest.getInstance().post(AppConfig.getInstance().getQZONEDELETE(),
                            DeleteParams(listview_postion), new HttpCallBackListener() {
                                @Override
                                public void onBack(HttpResult httpResult) {
                                    if (httpResult.errcode == 0) {
                                        MyToast.showShort(context, "删除成功");
                                        // The post clicked is removed, wherever the list holds it
                                        // when the answer comes.
                                        list.remove(post);
                                        notifyDataSetChanged();
                                    } else {
                                        MyToast.showShort(context, httpResult.errmsg);
                                    }
                                }
                            }, null);
                    break;
                case R.id.lin_pop://弹出的pop
                    // The animation style is set before show so the popup opens with it.
                    titlePopup.setAnimationStyle(R.style.cricleBottomAnimation);
                    titlePopup.show(v);
                    break;
            }
        }
    }

    /**
     * Chooses the picture layout from the file count: 1 uses only_one_image, 2 or 4 use a
     * two-column grid, any other count a three-column grid. The grid adapter and item click are
     * set in every case, even when the grid is hidden.
     */
    private void initInfoImages(final int position) {
        // Stays 0 for a single image, so the hidden grid gets width 0.
        int w = 0;
        int gv_size = ((FriendDynicBean) list.get(position)).files.size();
        //只有一张图片的时候
        if (gv_size == 1) {
            myGridView.setVisibility(View.GONE);
            only_one_image.setVisibility(View.VISIBLE);
            // This row's view: the field moves on to each row bound before the picture comes.
            final ImageView oneImage = only_one_image;
            // Loads the first file's thumbnails_phone asynchronously; the size is set only once
            // the bitmap arrives.
            ImageLoader.getInstance().loadImage(((FriendDynicBean) list.get(position)).files.get(0).thumbnails_phone, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Log.e("图片的宽高", position + " " + loadedImage.getWidth() + "----" + loadedImage.getHeight());
                    //显示图片
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) oneImage.getLayoutParams();
                    // The bitmap's pixel width and height are passed through Dp2Px as if they were
                    // dp values.
                    layoutParams.width = SysUtils.Dp2Px(context, loadedImage.getWidth());
                    layoutParams.height = SysUtils.Dp2Px(context, loadedImage.getHeight());
                    oneImage.setLayoutParams(layoutParams);
                    oneImage.setImageBitmap(loadedImage);
                    // Rebinds the visible rows once the single image has its size.
                    notifyDataSetChanged();
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                }
            });
        }
        else if (gv_size == 2 || gv_size == 4) {
            // Two cells plus one 2dp gap, e.g. wh 261 and 2dp = 6 px gives 528 px.
            w = wh * 2 + SysUtils.Dp2Px(context, 2);
            myGridView.setNumColumns(2);
            myGridView.setVisibility(View.VISIBLE);
            only_one_image.setVisibility(View.GONE);
        } else {
            // Three cells plus two 2dp gaps, e.g. 261 * 3 + 12 = 795 px.
            w = wh * 3 + SysUtils.Dp2Px(context, 2) * 2;
            myGridView.setNumColumns(3);
            myGridView.setVisibility(View.VISIBLE);
            only_one_image.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);
        myGridView.setLayoutParams(lp);
        // A new TestGridViewAdapter is made on every bind over this post's files list.
        nearByInfoImgsAdapter = new TestGridViewAdapter(context, ((FriendDynicBean) list.get(position)).files);
        myGridView.setAdapter(nearByInfoImgsAdapter);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int gv_postion, long id) {
                // Opens the browser on the tapped cell, whose grid index matches its index in
                // files.
                LookBigImage(position, gv_postion);
            }
        });
    }

    //gridview中所有图片集合的查看大图
    private void LookBigImage(int position, int gv_postion) {
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("image_index", gv_postion);    //  用来标识，查看第几张图
        // files is cast to Serializable to go into the Bundle; the cast throws ClassCastException
        // if the list's runtime type is not Serializable.
        bundle.putSerializable("image_urls", (Serializable) ((FriendDynicBean) list.get(position)).files);  //这里放图片的url
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Body for the delete request: stored username and the post id as zoneid, without the author
     * id that praiseParams sends.
     */
    private Map<String, String> DeleteParams(int listview_postion) {
        Map<String, String> ps = new HashMap<String, String>();
        ps.put("username", NtsApplication.getInstance().getSpUtil().getString("username"));
        ps.put("zoneid", ((FriendDynicBean) list.get(listview_postion)).id);
        return ps;
    }

}
