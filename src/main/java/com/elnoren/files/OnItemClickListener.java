/*
 * Callback receiving the RecyclerView view holder of a clicked item.
 */
package com.elnoren.files;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemClickListener {
    void onItemClick(RecyclerView.ViewHolder viewHolder);
}
