/*
 * Contract for binding content into a given RecyclerView view holder.
 */
package com.elnoren.bookshelf;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderBinder {

    void bindViewHolder(RecyclerView.ViewHolder viewHolder);
}
