/*
 * List adapter that renders one comment per row, casting each item of the base class's list to
 * LoadQzoneDataBean.comment whatever T is. getView copies the item's fields into public instance
 * fields and looks up the row's views through ViewHolder.getViewID. Those fields therefore hold
 * only the values of the most recently bound row. A comment with a target nickname is shown as a
 * reply prefixed with that name.
 */
package com.jm.jy.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.packagelib.base.MyBaseAdapter;
import com.android.packagelib.customview.CircleImageView;
import com.android.packagelib.utils.ImageLoaderManager;
import com.jm.jy.R;
import com.jm.jy.bean.LoadQzoneDataBean;
import com.jm.jy.utils.DateUtils;

public class FriendDetailsAdapter<T> extends MyBaseAdapter<T> {

    /**
     * Scratch fields overwritten on every getView call. They reflect whichever row was bound last,
     * not any fixed position.
     */
    public String comment_create;
    public String comment_nickname;
    public String comment_target_nickname;
    public String comment_target_user_id;
    public String comment_user_id;
    public String id;
    public String msg;
    public TextView details_create;
    public TextView details_msg;
    public TextView details_name;
    public TextView details_targetid;
    public TextView details_targetname;
    public CircleImageView circleImageView;


    public FriendDetailsAdapter(Context context) {
        super(context);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent with attachToRoot false, so the row gets layout params
            // from the list while the list itself adds the view.
            convertView = LayoutInflater.from(context).inflate(R.layout.details_listview_item, parent, false);
        }
        comment_create = ((LoadQzoneDataBean.comment) list.get(position)).created;
        comment_nickname = ((LoadQzoneDataBean.comment) list.get(position)).comment_nickname;
        comment_target_nickname = ((LoadQzoneDataBean.comment) list.get(position)).comment_target_nickname;
        comment_user_id = ((LoadQzoneDataBean.comment) list.get(position)).comment_user_id;
        id = ((LoadQzoneDataBean.comment) list.get(position)).id;
        msg = ((LoadQzoneDataBean.comment) list.get(position)).msg;
        comment_target_user_id = ((LoadQzoneDataBean.comment) list.get(position)).comment_target_user_id;

        details_targetname = ViewHolder.getViewID(convertView, R.id.comment_target_nickname);
        details_targetid = ViewHolder.getViewID(convertView, R.id.comment_targeuser_id);
        circleImageView = ViewHolder.getViewID(convertView, R.id.details_circle_imageview);
        details_create = ViewHolder.getViewID(convertView, R.id.comment_create);
        details_name = ViewHolder.getViewID(convertView, R.id.comment_nickname);
        details_msg = ViewHolder.getViewID(convertView, R.id.comment_msg);

        // The target nickname must not be null. An empty string gives a plain message; for
        // example, target "A" with msg "hi" shows "回复@A:hi".
        if (!comment_target_nickname.equals("")) {
            details_msg.setText("回复@" + comment_target_nickname + ":" + msg);
        } else {
            details_msg.setText(msg);
        }
        details_targetname.setText(comment_target_nickname);

        details_targetid.setText(comment_user_id);
        details_name.setText(comment_nickname);
        details_create.setText(DateUtils.getTime(comment_create));
        // A new ImageLoaderManager is created for every bound row to load the commenter's avatar.
        new ImageLoaderManager(context).setViewImage(circleImageView, ((LoadQzoneDataBean.comment) list.get(position)).head_ico);
        Log.e("发送者", ((LoadQzoneDataBean.comment) list.get(position)).comment_nickname + position);
        return convertView;
    }
}
