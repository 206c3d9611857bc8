/*
 * RecyclerView holder that only wraps its item view and binds no data.
 */
package com.elnoren.study.mine;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderEmpty extends RecyclerView.ViewHolder {
    public ViewHolderEmpty(View itemView) {
        super(itemView);
    }
}
