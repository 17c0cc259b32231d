/*
 * Shows call-log entries, one row per entry. Each entry is a map with the keys type, name, number
 * and date, and the type text picks the direction icon. The convertView passed in by the list is
 * ignored. Instead, rows are cached by position in lmap, so each position inflates its view once
 * and later calls reuse that view and its tagged ViewHolder. Dates go through DateUtils and fall
 * back to the raw string when that fails.
 */
package com.jm.jy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jm.jy.R;
import com.jm.jy.utils.DateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	private LayoutInflater mInflater;
	private static String incoming = "来电";
	private static String outgoing = "去电";
	private static String missed = "未接来电";

	public class ViewHolder {
		public ImageView type;
		public ImageView jiantou;
		public ImageView call_line;
		public TextView name;
		public TextView number;
		public TextView duration;
		public TextView date;

	}

	public RecordAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		

	}

	public int getCount() {
		return list.size();
	}

	
	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int id) {
		return id;
	}
	
	
	/**
	 * Maps a list position to the row view built for it. Entries are never removed, so the map
	 * holds one view for every position ever shown.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
	
		
		if (null == lmap.get(position)) {
			holder = new ViewHolder();
			// Inflated without a parent, so the root layout parameters in the XML are not applied
			// from a container.
			convertView = mInflater.inflate(R.layout.layout_item_adapter02, null);
			holder.type = convertView.findViewById(R.id.imageView1);
			holder.jiantou = convertView.findViewById(R.id.callog_image);
			holder.call_line = convertView.findViewById(R.id.layout_xian);
			
			holder.name = convertView.findViewById(R.id.nickname);
			holder.number = convertView.findViewById(R.id.phone);
			holder.date = convertView.findViewById(R.id.time);
			lmap.put(position, convertView);
			convertView.setTag(holder);
			
		}else {
			convertView = lmap.get(position);
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.jiantou.setImageResource(R.drawable.callog_arrow);
		holder.call_line.setImageResource(R.drawable.call_line);
		
		// Any type other than the incoming and outgoing strings falls through to the missed icon,
		// including the missed string itself or null.
		String type = (String) list.get(position).get("type");
		if (incoming.equals(type)) {
			holder.type.setImageResource(R.drawable.call_coming);
		} else if (outgoing.equals(type)) {
			holder.type.setImageResource(R.drawable.call_ougoing);
		} else {
			holder.type.setImageResource(R.drawable.call_missing);
		}
		holder.name.setText((String) list.get(position).get("name"));
		holder.number.setText((String) list.get(position).get("number"));
		// If DateUtils.getTime throws anything, the stack trace is printed and the unformatted
		// date string is shown.
		try {
			holder.date.setText(DateUtils.getTime((String) list.get(position).get("date")));
		} catch (Exception e) {
			e.printStackTrace();
			holder.date.setText((String) list.get(position).get("date"));
		}
		return convertView;
	}


}
