/* Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.github.CymChad, not served; 3.x is a different API). Only what the code calls. */
package com.chad.library.adapter.base.provider;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/** One row type of a MultipleItemRvAdapter: its layout and how it binds and handles clicks. */
public abstract class BaseItemProvider<T, V extends BaseViewHolder> {
    public Context context;
    public List<T> data;

    public abstract int getItemViewType();

    public abstract int getLayoutId();

    public abstract void convert(V helper, T data, int position);

    public void onItemClick(V helper, T data, int position) {
    }

    public boolean onItemLongClick(V helper, T data, int position) {
        return false;
    }
}
