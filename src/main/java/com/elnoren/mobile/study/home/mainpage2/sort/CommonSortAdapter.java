package com.elnoren.mobile.study.home.mainpage2.sort;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CommonSortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public OnItemSortListener sortListener;

    public void setOnItemSortListener(OnItemSortListener sortListener) {
        this.sortListener = sortListener;
    }

    public abstract boolean move(int from, int to);

    public interface OnItemSortListener {
        void onItemSelected(RecyclerView.ViewHolder viewHolder);

        void onItemCleared();
    }
}
