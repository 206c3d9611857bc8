/*
 * Wraps a RecyclerView item view and gives it default layout params when the view has no size yet.
 */
package com.elnoren.study.mine;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
        // A view that has not been laid out is 0×0, so any layout params it already has are
        // replaced with match-parent width and wrap-content height.
        if (itemView.getWidth() == 0 && itemView.getHeight() == 0) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(params);
        }
    }
}
