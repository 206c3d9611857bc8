/*
 * Callback receiving a RecyclerView view holder and its new checked state.
 */
package com.elnoren.files;

import androidx.recyclerview.widget.RecyclerView;

public interface CheckChangeListener {

    void onCheckChanged(RecyclerView.ViewHolder viewHolder, boolean newState);
}
