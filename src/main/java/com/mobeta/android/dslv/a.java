package com.mobeta.android.dslv;

import android.widget.BaseAdapter;

/**
 * The app's base for adapters of a DragSortListView (it sits in the library's package but is not
 * in the served drag-sort-listview): a BaseAdapter that tells which rows may be dragged.
 */
public abstract class a extends BaseAdapter {

    /** Whether the row at position may be picked up and moved; every row by default. */
    public boolean b(int position) {
        return true;
    }
}
