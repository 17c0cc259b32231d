/*
 * Backs the dial-pad search results list on top of MyBaseAdapter's list and context, with a
 * ViewHolder cached in each row's tag.
 */
package com.jm.jy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.packagelib.base.MyBaseAdapter;
import com.jm.jy.R;
import com.jm.jy.bean.ContractBean;

import java.util.List;

/**
 * The contacts that match the typed
 * digits, name and number per row. updateListView swaps in a new list and refreshes.
 */
public class MySerachContactAdapter extends MyBaseAdapter<ContractBean> {

    public MySerachContactAdapter(Context context, List<ContractBean> list) {
        super(context);
        // Keeps the caller's list by reference, so later changes to that list appear on the next
        // refresh.
        this.list = list;
    }

    /**
     * Replaces the list. notifyDataSetChanged makes the bound view read the count and rows again.
     */
    public void updateListView(List<ContractBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its views cached. A recycled row takes its holder from the
        // tag, and both texts are reset.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_contact, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = convertView.findViewById(R.id.tv_contact_name);
            viewHolder.phone = convertView.findViewById(R.id.tv_contact_phone);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(list.get(position).getName());
        viewHolder.phone.setText(list.get(position).getPhone());
        return convertView;
    }

    public class ViewHolder {
        TextView name;
        TextView phone;
    }
}
