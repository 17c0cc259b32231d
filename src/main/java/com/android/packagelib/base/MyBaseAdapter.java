/*
 * Base list adapter that keeps its rows in a non-null list and answers count, item and id from it,
 * refreshing the bound view after each append or prepend. ViewHolder caches child view lookups in
 * a SparseArray stored as the row view's tag.
 */
package com.android.packagelib.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：list 从不为 null；子类只需实现 getView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    /**
     * Created empty and never reassigned here, so getList callers can clear or edit it in place;
     * they must call notifyDataSetChanged after such edits.
     */
    protected List<T> list = new ArrayList<T>();

    public MyBaseAdapter(Context context) {
        this.context = context;
    }

    public List<T> getList() {
        return list;
    }

    /**
     * 追加到列表末尾并刷新（需要替换时先 getList().clear()）.
     */
    public void setList(List<T> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 逐个插到列表最前面并刷新：传入 [c, b, a] 后列表以 a, b, c 开头.
     */
    public void setListTop(List<T> list) {
        for (T item : list) {
            // Inserting each item at index 0 reverses the input order at the front.
            this.list.add(0, item);
        }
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
        // The id is the position, so every id shifts when items are prepended.
        return position;
    }

    /**
     * 行内控件缓存：按 id 查找一次后存在 convertView 的 tag 中.
     */
    public static class ViewHolder {

        @SuppressWarnings("unchecked")
        public static <V extends View> V getViewID(View convertView, int id) {
            // The tag must be unset or this SparseArray; any other tag object makes this cast
            // fail.
            SparseArray<View> views = (SparseArray<View>) convertView.getTag();
            if (views == null) {
                views = new SparseArray<View>();
                convertView.setTag(views);
            }
            View child = views.get(id);
            // A stored null counts as missing, so a failed lookup is retried on the next call.
            if (child == null) {
                child = convertView.findViewById(id);
                views.put(id, child);
            }
            return (V) child;
        }
    }
}
