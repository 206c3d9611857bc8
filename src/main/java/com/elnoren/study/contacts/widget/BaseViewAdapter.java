/*
 * Generic list adapter that keeps rows in a List, inflates one layout per row and leaves filling
 * each row to a subclass through bindView. getView reuses a recycled row by reading the ViewHolder
 * stored in its tag, and the holder caches child views by id, so each id is looked up once per
 * row. Every mutator calls notifyDataSetChanged so the list redraws after the change.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseViewAdapter<T> extends BaseAdapter {

    public Context context;
    public final int layoutResId;
    /**
     * Held by reference: the three-argument constructor and setItems keep the caller's list, so
     * outside changes to that list change what this adapter shows.
     */
    public List<T> items;
    /**
     * Holds the holder most recently passed to bindView; it is overwritten on every getView call.
     */
    public ViewHolder viewHolder;

    public BaseViewAdapter(Context context, int layoutResId) {
        this.context = context;
        items = new ArrayList<T>();
        this.layoutResId = layoutResId;
    }

    public BaseViewAdapter(Context context,
                           int layoutResId,
                           List<T> items) {
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
    }

    public void addItem(T item) {
        // An item already present by equals is ignored and triggers no redraw.
        if (!items.contains(item)) {
            items.add(item);
            notifyDataSetChanged();
        }
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public abstract void bindView(T item, int position, ViewHolder holder);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids shift when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        bindView(items.get(position), position, viewHolder);
        return convertView;
    }

    public class ViewHolder {

        public Map<Integer, View> viewCache = new HashMap<Integer, View>();
        public View layoutView;

        public ViewHolder(View layoutView) {
            this.layoutView = layoutView;
        }

        public View findView(int id) {
            View view;
            // A null from a failed lookup is cached too and returned as-is, since containsKey is
            // true for it.
            if (viewCache.containsKey(id)) {
                view = viewCache.get(id);
            } else {
                view = layoutView.findViewById(id);
                viewCache.put(id, view);
            }
            return view;
        }

    }
}
