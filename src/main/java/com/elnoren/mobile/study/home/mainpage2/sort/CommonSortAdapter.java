/*
 * Base adapter for reorderable lists: subclasses implement onItemMove for a position change, and
 * the adapter holds an OnItemSortListener to report drag starts and order changes.
 */
package com.elnoren.mobile.study.home.mainpage2.sort;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CommonSortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public OnItemSortListener sortListener;

    public void setSortListener(OnItemSortListener sortListener) {
        this.sortListener = sortListener;
    }

    public abstract boolean onItemMove(int from, int to);

    public interface OnItemSortListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);

        void onOrderChanged();
    }
}
