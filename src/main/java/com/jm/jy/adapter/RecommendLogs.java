/*
 * Backs the referral log list on top of MyBaseAdapter's list and context, caching row views
 * through a ViewHolder in each tag.
 */
package com.jm.jy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.packagelib.base.MyBaseAdapter;
import com.jm.jy.R;
import com.jm.jy.bean.RecommendLogsBean;
import com.jm.jy.utils.DateUtils;

import java.util.List;

/**
 * The referral log, the referred account and
 * when it registered per row.
 */
public class RecommendLogs extends MyBaseAdapter<RecommendLogsBean.RecommendData> {

    public RecommendLogs(Context context, List<RecommendLogsBean.RecommendData> list) {
        super(context);
        // Holds the given list by reference in the base class's field.
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_log, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.account = convertView.findViewById(R.id.tv_recommend_account);
            viewHolder.time = convertView.findViewById(R.id.tv_recommend_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.account.setText(list.get(position).acctname);
        // created goes through DateUtils.getTime to become the displayed time.
        viewHolder.time.setText(DateUtils.getTime(list.get(position).created));
        return convertView;
    }

    /**
     * Caches the account and time views so that recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView account;
        TextView time;
    }
}
