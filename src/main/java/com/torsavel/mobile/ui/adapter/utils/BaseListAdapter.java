/*
 * Keeps a list of items and renders each row through ViewHolder.get, which reuses a recycled row
 * view and its cached children. It then calls the subclass's bindItem to fill the row. A null list
 * is replaced with an empty one both at construction and in setData, so getCount never sees null.
 */
package com.torsavel.mobile.ui.adapter.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over one item layout: each row is a ViewHolder that bindItem fills from its item. */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    public Context context;
    public List<T> items;
    public int layoutId;

    public BaseListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items == null ? new ArrayList<T>() : items;
        this.layoutId = layoutId;
    }

    public abstract void bindItem(ViewHolder holder, T item);

    public void setData(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row's position serves as its id, so ids follow positions rather than items when the
        // data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position is passed so that a reused holder reports the row it now shows.
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId, position);
        bindItem(holder, getItem(position));
        return holder.getConvertView();
    }
}
