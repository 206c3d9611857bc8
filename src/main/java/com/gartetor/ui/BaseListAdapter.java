/*
 * Base for list adapters that serve rows from dataList, which holds the caller's list itself.
 * Count, item and id come straight from that list, and subclasses build the row views in getView,
 * using inflater.
 */
package com.gartetor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over dataList (the caller's list, not a copy); subclasses make the rows in getView. */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    public final Context context;
    public final LayoutInflater inflater;
    public List<T> dataList;

    public BaseListAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.dataList = dataList == null ? new ArrayList<T>() : dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list makes List.get throw.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when items before it are added or
        // removed.
        return position;
    }
}
