package com.jm.jy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jm.jy.R;
import com.jm.jy.bean.ContractBean;

import java.util.List;

/**
 * The contacts that match the typed
 * digits, name and number per row. updateListView swaps in a new list and refreshes.
 */
public class MySerachContactAdapter extends BaseAdapter {
    private Context context;
    private List<ContractBean> list;

    public MySerachContactAdapter(Context context, List<ContractBean> list) {
        this.context = context;
        this.list = list;
    }

    public void updateListView(List<ContractBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_contact, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_contact_name);
            viewHolder.phone = (TextView) convertView.findViewById(R.id.tv_contact_phone);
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
