/*
 * Fills one grid page with a cell for each BottomTool in the given list, each cell an
 * OperationItemView bound to its tool. The list is held as given and is read on every call.
 */
package com.elnoren.mobile.webapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * One page of the editor panel's tool grid: each BottomTool shown as an OperationItemView (its icon and title).
 */
public class MultipleUnitsTable extends BaseAdapter {

    public final Context context;
    public final int type;
    public final List<BottomTool> tools;

    public MultipleUnitsTable(Context context, int type, List<BottomTool> tools) {
        this.context = context;
        this.type = type;
        this.tools = tools;
    }

    @Override
    public int getCount() {
        // A null list gives an empty page, so getItem and getView, which use the list directly,
        // are only asked for positions below a positive count.
        return tools == null ? 0 : tools.size();
    }

    @Override
    public Object getItem(int position) {
        return tools.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused only when it is an OperationItemView, and otherwise a new one
        // is made; either way it is rebound to the tool at this position.
        OperationItemView itemView = convertView instanceof OperationItemView
                ? (OperationItemView) convertView : new OperationItemView(context);
        itemView.setOperationItem(tools.get(position));
        return itemView;
    }
}
